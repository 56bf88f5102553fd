/*
 * Keeps app settings as typed key-value pairs in one SharedPreferences file. Every getter falls
 * back to a default ("" for strings, 0 for ints, the caller's value for booleans), and every
 * setter commits at once. checkHasAccount derives the login state from two of the stored strings.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户配置，保存在SharedPreferences中
 */
public class KcUserConfig {

	/**
	 * Also opened by name in ServerRequestTask.handleAdConfig.
	 */
	private static final String PREFS_NAME = "PREFS_KC2011";

	public static final String JKEY_SETTING_AUTO_ANSWER = "JKEY_SETTING_AUTO_ANSWER";

	private static SharedPreferences prefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
		return context.getSharedPreferences(PREFS_NAME, 0);
	}

	public static String getDataString(Context context, String key) {
		return getDataString(context, key, "");
	}

	public static String getDataString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getDataBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getDataInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void setData(Context context, String key, String value) {
		// commit writes to disk synchronously and blocks the caller, which matters when it runs on
		// the main thread.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * 是否已有账号（账号和密码都已保存）
	 */
	public static boolean checkHasAccount(Context context) {
		// Both the id and the password must be non-empty, so a stored id without a password still
		// counts as no account.
		return getDataString(context, "PREFS_ID_OF_KC").length() > 0
				&& getDataString(context, "PREFS_PASSWORD_OF_KC").length() > 0;
	}
}
