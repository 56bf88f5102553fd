package com.gl.dialer;

/**
 * 广播常量
 */
public class KcConstants {

	/** 注册奖励提示已更新 */
	public static final String ACTION_REG_AWARD_TIP = "com.kc.action.reg_award_tip";
}
