/*
 * Encrypts and decrypts raw bytes with single DES in ECB mode without padding, both through
 * doFinal, which builds a fresh key and Cipher on every call.
 */
package cn.jaltevex.smartSealForHS10.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具类（ECB模式，无填充，数据按8字节分组，密钥8字节）
 */
public class DesUtil {

    private static final String TRANSFORMATION = "DES/ECB/NoPadding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey);
        // With NoPadding the input length must be a multiple of 8, so 16 bytes form two blocks
        // while 10 bytes make doFinal throw.
        return cipher.doFinal(data);
    }
}
