/*
 * Wraps org.json calls so that callers get a fallback instead of a checked exception: parsing
 * falls back to an empty array, object lookup to one parsed from "{}", and failed puts are only
 * printed.
 */
package com.zenlevex.cloud.sign.util;

import com.zenlevex.cloudauth.authapi.internal.JsonData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that do not throw: a bad input gives an empty or null result.
 */
public class JsonUtils {

    /** An empty array when text is null or not a JSON array. */
    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The object at index as JsonData, empty when there is none. */
    public static JsonData getJsonData(JSONArray array, int index) {
        JSONObject item = array.optJSONObject(index);
        // optJSONObject gives null for an index out of range or an entry that is not an object,
        // and both cases are parsed from "{}".
        return JsonData.parse(item == null ? "{}" : item.toString());
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        // Unlike the other helpers, this returns null when the key is missing or its value is not
        // an array.
        return json.optJSONArray(key);
    }

    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // put throws JSONException for a null key; the exception is only printed, and json is
            // left as it was.
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
