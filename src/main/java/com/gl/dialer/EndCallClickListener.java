/*
 * Hang-up button on the callback screen. It turns the speaker off if it was on, ends the current
 * call through TelecomManager, and closes the screen.
 */
package com.gl.dialer;

import android.content.Context;
import android.telecom.TelecomManager;
import android.view.View;

import com.quadalor.activity.phone.KcCallScreenActivity;

/**
 * 回拨界面的挂机按钮：关闭免提，挂断通话并关闭界面
 */
public class EndCallClickListener implements View.OnClickListener {
    private final KcCallScreenActivity activity;

    public EndCallClickListener(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (KcCallScreenActivity.isActive(activity)) {
            activity.disableSpeaker();
            KcCallScreenActivity.setActive(activity, false);
        }
        // endCall needs the answer-phone-calls permission; a SecurityException is only printed,
        // and the screen still closes.
        try {
            ((TelecomManager) KcCallScreenActivity.getActivityContext(activity)
                    .getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        KcCallScreenActivity.requestEndCall(activity);
    }
}
