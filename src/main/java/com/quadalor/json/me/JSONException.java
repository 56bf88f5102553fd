/*
 * Checked exception that keeps the wrapped cause and reuses its message.
 */
package com.quadalor.json.me;

/**
 * JSON解析异常
 */
public class JSONException extends Exception {

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
