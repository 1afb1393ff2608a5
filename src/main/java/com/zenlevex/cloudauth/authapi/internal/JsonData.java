/*
 * `JSONObject` subclass whose calls used here never throw. `parse` returns an empty object for bad
 * input, `putValue` logs failures and returns `this` for chaining, and the getters return the
 * supplied default for missing keys.
 */
package com.zenlevex.cloudauth.authapi.internal;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData extends JSONObject {
	public JsonData() {
		super();
	}

	private JsonData(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	/**
	 * Null, malformed or non-object text all end up as an empty object, so callers cannot tell bad
	 * input from an empty record.
	 */
	public static JsonData parse(String src) {
		JsonData data;
		try {
			data = new JsonData(src);
		} catch (Exception e) {
			data = new JsonData();
			Log.e("JsonData", "错误的Json格式！" + e.getMessage());
		}
		return data;
	}

	public int getInt(String key, int def) {
		return optInt(key, def);
	}

	public JsonData putValue(String key, Object value) {
		try {
			// `putOpt` skips a null key or value, so a null `appKey` leaves that field out instead
			// of storing null.
			putOpt(key, value);
		} catch (JSONException e) {
			Log.e("JsonData", "exception throwed when put value to Json");
		}
		return this;
	}

	public String getString(String key, String def) {
		return optString(key, def);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return optBoolean(key, defaultValue);
	}
}
