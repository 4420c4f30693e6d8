/*
 * Builds request signatures, and throws if the algorithm or UTF-8 encoding is unavailable.
 */
package com.sohu.kzpush.utils;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 推送服务器请求的签名: 以 accessKey 为密钥, 对 "accessId:timestamp" 做 HMAC-SHA256, 十六进制小写.
 */
public class KeyUtil {
    public static String generateSign(long accessId, String accessKey, long timestamp) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(accessKey.getBytes("UTF-8"), "HmacSHA256"));
        byte[] hash = mac.doFinal((accessId + ":" + timestamp).getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff makes each byte unsigned, so it prints as two hex digits: byte -1
            // gives "ff" and 10 gives "0a". The 32 bytes give 64 characters.
            sign.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sign.toString();
    }
}
