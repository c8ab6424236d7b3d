/*
 * Reads Gson JsonObject fields with defaults and checks whether a string parses as a JSON object
 * or array. Every typed getter first asks isNullValue and returns its default when the object or
 * key is null, or when the key is absent or holds JSON null; otherwise it converts with Gson's
 * getAs methods, whose exceptions reach the caller.
 */
package com.sollenex.android.common.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    // 判断是否是json格式数据
    public static boolean isJsonFormat(String data) {
        if (StringUtil.isEmpty(data)) {
            return false;
        }
        try {
            // The app's default Gson parses into JsonObject; any exception, whatever its cause,
            // yields false.
            Gsons.defaultGson().fromJson(data, JsonObject.class);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // 判断是否是json数组格式数据
    public static boolean isJsonArrayFormat(String data) {
        if (StringUtil.isEmpty(data)) {
            return false;
        }
        try {
            Gsons.defaultGson().fromJson(data, JsonArray.class);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isNullValue(JsonObject json, String key) {
        // has covers an absent key; the remaining checks make a stored JSON null count as missing
        // too.
        if (json == null || key == null || !json.has(key) || json.get(key) == null || json.get(key).isJsonNull()) {
            return true;
        }
        return false;
    }

    public static int getInteger(JsonObject json, String key, int default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            // Gson converts where it can, so a string "12" yields 12, while text that is not a
            // number throws NumberFormatException.
            return json.get(key).getAsInt();
        }
    }

    public static int getInteger(JsonObject json, String key) {
        // The short forms pass 0, null or "" as the default, so getStringNotNull gives "" for a
        // missing or null key.
        return getInteger(json, key, 0);
    }

    public static long getLong(JsonObject json, String key) {
        return getLong(json, key, 0);
    }

    public static long getLong(JsonObject json, String key, long default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            return json.get(key).getAsLong();
        }
    }

    public static float getFloat(JsonObject json, String key) {
        return getFloat(json, key, 0);
    }

    public static float getFloat(JsonObject json, String key, float default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            return json.get(key).getAsFloat();
        }
    }

    public static double getDouble(JsonObject json, String key) {
        return getDouble(json, key, 0);
    }

    public static double getDouble(JsonObject json, String key, double default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            return json.get(key).getAsDouble();
        }
    }

    public static String getString(JsonObject json, String key) {
        return getString(json, key, null);
    }

    public static String getStringNotNull(JsonObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JsonObject json, String key, String default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            return json.get(key).getAsString();
        }
    }

    public static boolean getBoolean(JsonObject json, String key, boolean default_ret) {
        if (isNullValue(json, key)) {
            return default_ret;
        } else {
            return json.get(key).getAsBoolean();
        }
    }

    public static List<String> getList(JsonArray array) {
        List<String> temp = new ArrayList<String>();
        // A null array gives an empty list; otherwise each element is turned into its string form
        // with getAsString.
        if (array == null) {
            return temp;
        }
        for (int i = 0; i < array.size(); i++) {
            temp.add(array.get(i).getAsString());
        }
        return temp;
    }

}
