/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters, two per byte, looked up in HEX.
 */
package com.bratarel.whdoctor.utilnet;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回 32 位小写十六进制字符串
 */
public class Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask drops the sign bits that >> copies in. For byte 0xA5 (-91), -91 >> 4 is
                // -6 and -6 & 0x0f is 10, so the byte becomes 'a' then '5'.
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // 所有 Java/Android 平台都提供 MD5
            throw new IllegalStateException(e);
        }
    }
}
