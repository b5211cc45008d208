/*
 * Builds random tokens and keys derived from them, all through Md5Util.md5. A token hashes a
 * millisecond timestamp followed by six random digits. A secret key runs that hashing-and-picking
 * step twice over a token, so the same token always gives the same key.
 */
package com.bratarel.whdoctor.utilnet;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * ClassName: TokenUtil <br/>
 * Function: Token生成. <br/>
 */
public class TokenUtil {
    public static String randomToken() {
        // The 17-digit timestamp plus six digits gives a 23-character string before hashing, e.g.
        // 20xx…SSS followed by 482913.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                .format(new Date());

        //随机数生成器原始
        String RandomSource = "0123456789";
        //随机数生成器数组
        char[] src = RandomSource.toCharArray();
        //随机数生成
        Random ran = new SecureRandom();
        //时间戳字符串
        StringBuffer randompart = new StringBuffer(timeStamp);
        //产生时间+六个随机数字符串
        for (int i = 0; i < 6; i++) {
            randompart.append(src[ran.nextInt(src.length)]);
        }

        return Md5Util.md5((randompart.toString()));
    }

    /**
     * 返回由token生成的密钥. <br/>
     * 
     * @param token MD5串！！！！
     * @return
     */
    public static String tokenDesSecretKey(String token) {
        if (token != null) {
            // The second pass hashes the 24-character result of the first, not the token itself.
            return createSecretKey(createSecretKey(token));
        } else {
            return null;
        }
    }

    /**
     * 创建密钥算法
     * 
     * @return
     */
    private static String createSecretKey(String Key) {
        // MD5生成此密钥
        String md5Token = Md5Util.md5(Key);

        // 选取字符串中的第2-4,MD5
        String SecretKey = md5Token.substring(1, 4);
        // 选取字符串中的第6-9,MD5
        SecretKey += md5Token.substring(5, 9);
        // 选取字符串中的第12-14,MD5
        SecretKey += md5Token.substring(11, 14);
        // 选取字符串中的第16-20,MD5
        SecretKey += md5Token.substring(15, 20);
        // 选取字符串中的第22-26,MD5
        SecretKey += md5Token.substring(21, 26);
        // 选取字符串中的第28-30,MD5
        SecretKey += md5Token.substring(27, 30);
        // 选取字符串中的第32,MD5
        SecretKey += md5Token.substring(31, 32);

        // The seven slices hold 3+4+3+5+5+3+1 = 24 characters, skipping the characters at indexes
        // 0, 4, 10, 14, 20, 26 and 30; the md5 string must be at least 32 characters long, or
        // substring throws.
        return SecretKey;
    }
}
