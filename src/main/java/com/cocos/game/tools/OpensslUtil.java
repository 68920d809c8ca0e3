/*
 * Both public methods get a fresh Cipher from cipher, so no cipher state is shared between calls
 * or threads. Each catches every exception, so a bad key, bad Base64 or a failed padding check all
 * come back as null.
 */
package com.cocos.game.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES/ECB/PKCS5 with the key's UTF-8 bytes, in one-line Base64, as `openssl enc -aes-128-ecb -base64 -A`
// makes it; null on any failure.
public class OpensslUtil {
    public static String opensslEncrypt(String content, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String opensslDecrypt(String encryptedText, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptedText, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's byte length picks AES-128, -192 or -256, so the key must be 16, 24 or 32 UTF-8
        // bytes; any other length makes init throw. For example, a 16-character ASCII key gives
        // AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
