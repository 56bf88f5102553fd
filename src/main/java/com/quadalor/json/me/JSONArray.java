/*
 * Wraps an org.json array and rethrows its index and type errors as this package's checked
 * JSONException.
 */
package com.quadalor.json.me;

/**
 * JSON数组，基于Android自带的org.json
 */
public class JSONArray {

	private final org.json.JSONArray array;

	/**
	 * Package-private, so code outside this package obtains arrays through
	 * JSONObject.getJSONArray.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int index) throws JSONException {
		try {
			return array.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
