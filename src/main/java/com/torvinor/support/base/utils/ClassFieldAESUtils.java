/*
 * Encrypts or decrypts in place every String field marked with AESFiled that is declared directly
 * on the object's class, using AESUtils with its class key, and returns the same object. Inherited
 * fields are not visited, since getDeclaredFields covers only the class itself.
 */
package com.torvinor.support.base.utils;

import android.content.Context;

import com.torvinor.support.base.annotations.AESFiled;

import java.lang.reflect.Field;

/**
 * @desc 加密的字段上面加上@AESFiled
 */
public class ClassFieldAESUtils {

    public static <T> T encrypt(Context context, T t) throws Exception {
        if (t == null) {
            return null;
        }
        Field[] fields = t.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                field.setAccessible(true);
                Object fieldValue = field.get(t);
                // Null values fail the instanceof test and stay null; empty strings come back from
                // AESUtils unchanged. An exception from AESUtils stops the loop, leaving earlier
                // fields already converted.
                if (fieldValue instanceof String) {
                    String value = (String) fieldValue;
                    String encrypted = AESUtils.encrypt(context, value);
                    field.set(t, encrypted);
                }
            }
        }
        return t;
    }


    public static <T> T decrypt(Context context, T t) throws Exception {
        if (t == null) {
            return null;
        }
        Field[] fields = t.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                field.setAccessible(true);
                Object fieldValue = field.get(t);
                if (fieldValue instanceof String) {
                    String value = (String) fieldValue;
                    String decrypted = AESUtils.decrypt(context, value);
                    field.set(t, decrypted);
                }
            }
        }
        return t;
    }
}
