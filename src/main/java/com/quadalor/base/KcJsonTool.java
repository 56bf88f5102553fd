/*
 * Reads a value from a JSONObject, returning "" or 0 for a null object, a missing key or an
 * unconvertible value, so callers cannot tell these from a stored "" or 0.
 */
package com.quadalor.base;

import com.quadalor.json.me.JSONObject;

/**
 * JSON取值，取不到时返回空值而不抛出异常
 */
public class KcJsonTool {

	public static String GetStringFromJSON(JSONObject root, String key) {
		if (root == null) {
			return "";
		}
		try {
			return root.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	public static int GetIntegerFromJSON(JSONObject root, String key) {
		if (root == null) {
			return 0;
		}
		try {
			return root.getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}
}
