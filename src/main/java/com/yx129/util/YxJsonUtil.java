/*
 * Reads a string or int field from a JSONObject and returns the caller's default for any field it
 * cannot read.
 */
package com.yx129.util;

import org.json.JSONObject;

/**
 * JSON读取工具，字段不存在或类型不符时返回默认值
 */
public class YxJsonUtil {

    public static String getString(JSONObject json, String key, String defValue) {
        // A null object, an absent key and a JSON null all return defValue before optString runs.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        // A numeric string such as "12" gives 12. A value that cannot be read as a number gives
        // defValue.
        return json.optInt(key, defValue);
    }
}
