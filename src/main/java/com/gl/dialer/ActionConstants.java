package com.gl.dialer;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 广播动作及全局常量
 */
public class ActionConstants {

	/** 关闭回拨界面 */
	public static final String ACTION_CLOSE_CALL_SCREEN = "com.kc.action.close_call_screen";

	/** 网络不可用 */
	public static final String ACTION_NETWORK_UNAVAILABLE = "com.kc.action.network_unavailable";

	/** 回拨中的电话状态：系统的来电状态广播 */
	public static final String CALL_STATE_ACTION = TelephonyManager.ACTION_PHONE_STATE_CHANGED;

	/** 默认渠道号 */
	public static final String DEFAULT_CHANNEL = "1000";

	/** 应用Context，由KcApplication设置 */
	public static Context APP_CONTEXT;
}
