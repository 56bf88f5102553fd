/*
 * Gives two names for the same check; isAvailable and isConnected both delegate to
 * KcNetWorkTools.isNetworkAvailable.
 */
package com.quadalor.base;

import android.content.Context;

/**
 * 网络连接状态，与KcNetWorkTools.isNetworkAvailable同义
 */
public class Network {

	public static boolean isAvailable(Context context) {
		return KcNetWorkTools.isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return KcNetWorkTools.isNetworkAvailable(context);
	}
}
