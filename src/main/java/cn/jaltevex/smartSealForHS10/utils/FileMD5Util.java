/*
 * Streams a file through MD5 and returns the digest as 32 lowercase hex characters, or null on any
 * failure.
 */
package cn.jaltevex.smartSealForHS10.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5工具类：文件内容的MD5值（32位小写十六进制）
 */
public class FileMD5Util {

    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Reading in 1 KB chunks keeps memory use fixed whatever the file size.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file, unreadable data or a null file all end here with null.
            return null;
        } finally {
            // The stream is closed on both the success and failure paths; an error on close is
            // only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
