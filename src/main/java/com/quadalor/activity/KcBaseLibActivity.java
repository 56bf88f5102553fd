/*
 * Supplies the shared plumbing for the app's screens. Lifecycle hooks keep
 * KcCoreService.isAppOnForeground current, and onDestroy tears down leftover messages, the
 * receiver and the dialog. handleBaseMessage and handleKcBroadcast are overridable hooks whose
 * base versions only log. Subclasses store any receiver they register in kcBroadcastReceiver, and
 * use the progress-dialog pair around long work. The yes/no and single-button dialog helpers build
 * through CustomDialogBuilder.
 */
package com.quadalor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.widget.EditText;

import com.gl.dialer.ActivityHandler;
import com.gl.dialer.CustomDialogBuilder;
import com.quadalor.base.CustomLog;
import com.quadalor.base.CustomToast;
import com.quadalor.base.KcCustomDialog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

/**
 * 界面基类：消息处理、广播接收、等待框及提示框
 */
public class KcBaseLibActivity extends Activity {
	protected Context mContext;
	/**
	 * Created in onCreate; onDestroy clears its queue, so anything posted to it must tolerate
	 * being dropped when the screen goes away.
	 */
	protected ActivityHandler mBaseHandler;
	protected CustomToast mToast;
	protected ProgressDialog mProgressDialog;
	/**
	 * Left null by this class; a subclass that registers a receiver must store it here so
	 * unregisterKcBroadcast can find it.
	 */
	protected KcBroadcastReceiver kcBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mBaseHandler = new ActivityHandler(this);
		mToast = new CustomToast(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is a static shared by every screen. Android pauses the old activity before
		// resuming the new one, so moving between screens leaves it true.
		KcCoreService.isAppOnForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		KcCoreService.isAppOnForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token makes the handler drop every pending message and callback, so no queued
		// result is delivered after destruction.
		mBaseHandler.removeCallbacksAndMessages(null);
		unregisterKcBroadcast();
		dismissProgressDialog();
	}

	/**
	 * 处理界面消息，子类覆盖并调用super
	 */
	protected void handleBaseMessage(Message msg) {
		CustomLog.i(getClass().getSimpleName(), "message " + msg.what);
	}

	/**
	 * 处理kcBroadcastReceiver收到的广播，子类覆盖并调用super
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		CustomLog.i(getClass().getSimpleName(), "broadcast " + intent.getAction());
	}

	/**
	 * Public and static so code outside the class hierarchy can reach the protected
	 * handleBaseMessage of a given activity.
	 */
	public static void dispatchBaseMessage(KcBaseLibActivity activity, Message msg) {
		activity.handleBaseMessage(msg);
	}

	protected void unregisterKcBroadcast() {
		// The null check and the reset make a second call a no-op; unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	protected void loadProgressDialog(String message) {
		loadProgressDialog(message, true);
	}

	protected void loadProgressDialog(String message, boolean cancelable) {
		// Any dialog already showing is closed first, since replacing the field would otherwise
		// leave it on screen with no way to dismiss it.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/**
	 * 关闭等待框，关闭后mProgressDialog为null
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showYesNoDialog(int titleId, int messageId,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		showYesNoDialog(getString(titleId), getString(messageId), yesListener, noListener);
	}

	protected void showYesNoDialog(String title, String message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		new CustomDialogBuilder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok), yesListener)
				.setNegativeButton(getString(R.string.cancel), noListener)
				.create().show();
	}

	/**
	 * 单按钮提示框，drawableId为0时不显示图片
	 */
	protected void showMessageDialog(int titleId, String message, int drawableId,
			DialogInterface.OnClickListener listener, Context context, String buttonText) {
		// Builds from the given context instead of this activity, and looks the title up in that
		// context too.
		KcCustomDialog dialog = new CustomDialogBuilder(context).setTitle(context.getString(titleId))
				.setMessage(message).setPositiveButton(buttonText, listener).create();
		if (drawableId != 0) {
			// For a nonzero drawable, the message is set again through the overload that also
			// shows the image.
			dialog.setMessage(message, drawableId);
		}
		dialog.show();
	}

	protected boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}

	/**
	 * 按屏幕宽度设置输入框字号
	 */
	protected void setEditTextTextSize(EditText editText) {
		int width = getResources().getDisplayMetrics().widthPixels;
		// Compares raw pixels, not dp: a 720-pixel-wide screen gets 20sp and a 320-pixel one gets
		// 16sp.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width < 480 ? 16 : 20);
	}

	/**
	 * 把收到的广播交给界面的handleKcBroadcast
	 */
	public class KcBroadcastReceiver extends BroadcastReceiver {
		private final KcBaseLibActivity activity;

		/**
		 * An inner class, so the no-argument form binds to the enclosing activity; the other
		 * constructor can route broadcasts to a different activity.
		 */
		public KcBroadcastReceiver() {
			this.activity = KcBaseLibActivity.this;
		}

		public KcBroadcastReceiver(KcBaseLibActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.handleKcBroadcast(context, intent);
		}
	}
}
