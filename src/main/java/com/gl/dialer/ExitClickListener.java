/*
 * Exit button on the callback screen: closes it through KcCallScreenActivity.requestEndCall, and
 * unlike the hang-up button it touches neither the speaker nor TelecomManager.
 */
package com.gl.dialer;

import android.view.View;

import com.quadalor.activity.phone.KcCallScreenActivity;

/**
 * 回拨界面的退出按钮：关闭界面
 */
public class ExitClickListener implements View.OnClickListener {
    private final KcCallScreenActivity activity;

    public ExitClickListener(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        KcCallScreenActivity.requestEndCall(activity);
    }
}
