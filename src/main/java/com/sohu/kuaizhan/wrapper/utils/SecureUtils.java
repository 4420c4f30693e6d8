/*
 * Decrypts Base64 text using AES in ECB mode with PKCS5 padding, with the key also given as
 * Base64. The decoded key must be 16, 24 or 32 bytes long, or init throws. Padding or decoding
 * failures propagate to the caller. The plaintext bytes are turned into a String with the platform
 * default charset.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

    static final String CIPHER_ALGORITHM_ECB = "AES/ECB/PKCS5Padding";

    private static final String KEY_ALGORITHM = "AES";

    public static String decrypt(String msg, String pwd) throws Exception {

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);
        SecretKey secretKey;

        secretKey = new SecretKeySpec(Base64.decode(pwd, Base64.DEFAULT), KEY_ALGORITHM);

        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] pt = cipher.doFinal(Base64.decode(msg, Base64.DEFAULT));

        String decrypted = new String(pt);
        return decrypted;
    }

}
