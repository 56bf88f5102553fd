/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding and returns the UTF-8 plaintext.
 * The key is the 16-byte MD5 digest of the UTF-8 key string, which makes it an AES-128 key.
 */
package com.gl.dialer;

import com.quadalor.base.CustomLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 备份服务器列表的解密：Base64文本，AES/ECB/PKCS5Padding，密钥为共享密钥串的MD5
 */
public class Crypto {

    /**
     * 解密失败时返回空串
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // trim drops only leading and trailing whitespace; the basic decoder rejects line
            // breaks inside the text.
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            CustomLog.e("Crypto", "decrypt failed: " + e);
            return "";
        }
    }
}
