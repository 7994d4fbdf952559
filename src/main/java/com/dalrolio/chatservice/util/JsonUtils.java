package com.dalrolio.chatservice.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to objects through Gson; null for null or empty text. */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
