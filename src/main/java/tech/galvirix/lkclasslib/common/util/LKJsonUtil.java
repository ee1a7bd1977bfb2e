/*
 * Turns JSON text into an object of the given class with one shared Gson instance.
 */
package tech.galvirix.lkclasslib.common.util;

import com.google.gson.Gson;

/**
 * Json转对象(公有字段的bean), 交给Gson
 */
public class LKJsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析失败返回null
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            LKLogUtils.e("json解析失败: " + e.getMessage());
            return null;
        }
    }
}
