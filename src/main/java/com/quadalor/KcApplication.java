/*
 * Application that stores itself in a static field on create, publishes itself as
 * ActionConstants.APP_CONTEXT, and collects the activities passed to addActivity.
 */
package com.quadalor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gl.dialer.ActionConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，保存全局Context及已打开的界面
 */
public class KcApplication extends Application {

	private static KcApplication instance;

	/**
	 * The list is only appended to, through addActivity.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ActionConstants.APP_CONTEXT = this;
	}

	public static KcApplication getInstance() {
		return instance;
	}

	/**
	 * Returns the same object as getInstance, typed as Context; both return null before onCreate
	 * has run.
	 */
	public static Context getContext() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
