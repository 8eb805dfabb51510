package com.landaRen.support.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One shared Gson. The readers answer null for empty or malformed JSON instead of throwing.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static String toString(Object o) {
        return gson.toJson(o);
    }

    public static <T> T toBean(String json, Class<T> c) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, c);
        } catch (Exception e) {
            LogUtils.d("toBean failed: " + json, e);
            return null;
        }
    }

    /**
     * An empty list for empty or malformed JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(String json, Class<T> c) {
        List<T> list = null;
        try {
            list = (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, c).getType());
        } catch (Exception e) {
            LogUtils.d("toList failed: " + json, e);
        }
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Nested objects come back as maps and numbers as Double.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> toMaps(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return (Map<String, T>) gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.d("toMaps failed: " + json, e);
            return null;
        }
    }
}
