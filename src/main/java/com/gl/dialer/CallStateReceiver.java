/*
 * Handles phone state broadcasts for the callback screen. Each ringing broadcast adds one to the
 * screen's ring count and each off-hook broadcast adds one to its answer count. An idle broadcast
 * closes the screen through requestEndCall once at least one ring was counted.
 */
package com.gl.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quadalor.activity.phone.KcCallScreenActivity;

/**
 * 回拨中的电话状态：统计响铃和接听次数，响铃过的回拨电话挂断后关闭回拨界面
 */
public class CallStateReceiver extends BroadcastReceiver {
    private final KcCallScreenActivity activity;

    public CallStateReceiver(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            KcCallScreenActivity.setRingCount(activity, KcCallScreenActivity.getRingCount(activity) + 1);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            KcCallScreenActivity.setAnswerCount(activity, KcCallScreenActivity.getAnswerCount(activity) + 1);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
                && KcCallScreenActivity.getRingCount(activity) > 0) {
            KcCallScreenActivity.requestEndCall(activity);
        }
    }
}
