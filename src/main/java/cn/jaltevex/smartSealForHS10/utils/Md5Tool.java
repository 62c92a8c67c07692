/*
 * Turns a key into a 32-character lowercase hex MD5 string, falling back to the key's decimal
 * hashCode.
 */
package cn.jaltevex.smartSealForHS10.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算字符串的MD5，用作缓存文件名
 */
public class Md5Tool {

    public static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so for non-ASCII keys the result can differ from
            // MD5Util's UTF-8 hash.
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback is shorter and can start with a minus sign.
            return String.valueOf(key.hashCode());
        }
    }
}
