/*
 * Shows toasts with the context given at construction, creating a new Toast on every show call.
 */
package com.quadalor.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class CustomToast {

	private final Context context;

	public CustomToast(Context context) {
		this.context = context;
	}

	public void show(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
