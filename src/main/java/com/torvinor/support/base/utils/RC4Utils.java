/*
 * Encrypts a string with the RC4 stream cipher under the given key and returns the result as
 * Base64 text.
 */
package com.torvinor.support.base.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @desc 加密方式RC4
 */
public class RC4Utils {

    /**
     * @param pwd 明文
     */
    public static String encrypt(String key, String pwd) {
        // Any failure inside the try block, such as a key the provider rejects or a null input, is
        // only printed, and the input string is returned unchanged.
        String encryPwd = pwd;//默认就是明文
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "RC4"));
            byte[] encrypted = cipher.doFinal(pwd.getBytes());
            encryPwd = Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryPwd;
    }
}
