/*
 * Thin wrappers over android.util.Log; String.valueOf writes a null message as the text "null".
 */
package com.quadalor.base;

import android.util.Log;

/**
 * 日志输出
 */
public class CustomLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
