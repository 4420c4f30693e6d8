/*
 * Wraps one shared Gson instance and one JsonParser to serialise objects and parse JSON text.
 */
package com.sohu.kzpush.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonUtil {
    private static final Gson gson;
    private static final JsonParser parser;

    static {
        gson = new Gson();
        parser = new JsonParser();
    }

    private static class CodeMsg {
        int code;
        String msg;

        CodeMsg(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Any parse error yields null instead of an exception, so callers must check for null.
     */
    public static JsonElement parse(String jsonStr) {
        JsonElement json = null;
        try {
            json = parser.parse(jsonStr);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Serialises a CodeMsg, e.g. (1, "bad") becomes {"code":1,"msg":"bad"}; Gson omits a null msg.
     */
    public static String errJson(int code, String msg) {
        return toJson(new CodeMsg(code, msg));
    }
}
