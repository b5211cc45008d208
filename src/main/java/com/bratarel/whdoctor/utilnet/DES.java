/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, and carries the ciphertext
 * as Base64 text. Both directions build the key the same way through secretKey, and all text is
 * encoded as UTF-8. Encryption lets exceptions reach the caller, while decryption turns any
 * failure into null.
 */
package com.bratarel.whdoctor.utilnet;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding，密文为 Base64 文本），密钥取 key 的前 8 个字节
 */
public class DES {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKey secretKey(String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
        // there are fewer.
        DESKeySpec spec = new DESKeySpec(key.getBytes(UTF8));
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }

    /**
     * 加密
     *
     * @return Base64 密文
     */
    public static String encryptDES(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @return 明文，失败时返回 null
     */
    public static String decryptDES(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // trim() strips surrounding whitespace, and DEFAULT decoding also accepts line breaks,
            // so wrapped input decodes as well as the NO_WRAP output of encryptDES.
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
