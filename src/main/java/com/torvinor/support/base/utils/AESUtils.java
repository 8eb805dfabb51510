/*
 * Encrypts and decrypts strings with AES in CFB mode, producing and accepting Base64 text. The
 * Context overloads return null or empty input as is and otherwise use the class key. The key
 * overloads do the cipher work and need a key whose bytes form a valid AES length of 16, 24 or 32,
 * or init throws.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @desc 对称加密 AES
 */
public class AESUtils {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String CIPHER_MODE = "AES/CFB/NoPadding";

    /**
     * @param pwd     加密的密码
     */
    public static String encrypt(Context context, String pwd) throws Exception {
        if (TextUtils.isEmpty(pwd)) {
            return pwd;
        }
        return encrypt(KEY, pwd);
    }

    public static String encrypt(String key, String pwd) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_MODE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        // Both directions build the IV the same way, a fresh array of block length, so decrypt
        // reproduces the IV that encrypt used; with NoPadding the ciphertext is as long as the
        // plaintext, so 5 bytes in give 5 bytes out and 8 Base64 characters.
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] encrypted = cipher.doFinal(pwd.getBytes());
        // DEFAULT flags wrap long output and end it with a newline; the Base64.decode in decrypt
        // skips that whitespace.
        return Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
    }

    /**
     * @param pwd     解密的密码
     */
    public static String decrypt(Context context, String pwd) throws Exception {
        if (TextUtils.isEmpty(pwd)) {
            return pwd;
        }
        return decrypt(KEY, pwd);
    }

    public static String decrypt(String key, String pwd) throws Exception {
        byte[] pwdBytes = Base64.decode(pwd.getBytes(), android.util.Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(CIPHER_MODE);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        byte[] decrypted = cipher.doFinal(pwdBytes);

        return new String(decrypted, "UTF-8");
    }
}
