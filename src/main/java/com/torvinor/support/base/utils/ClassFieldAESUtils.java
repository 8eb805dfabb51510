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
                if (fieldValue instanceof String) {
                    String pwd = (String) fieldValue;
                    String encryptPwd = AESUtils.encrypt(context, pwd);
                    field.set(t, encryptPwd);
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
                    String pwd = (String) fieldValue;
                    String decryptPwd = AESUtils.decrypt(context, pwd);
                    field.set(t, decryptPwd);
                }
            }
        }
        return t;
    }
}
