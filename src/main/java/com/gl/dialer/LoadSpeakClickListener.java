/*
 * Speaker button on the callback screen. Each click flips the active flag, switches the speaker to
 * match, and sets the button layout's selected state to the same value. For example, an inactive
 * flag becomes true, enableSpeaker is called and the layout shows as selected.
 */
package com.gl.dialer;

import android.view.View;

import com.quadalor.activity.phone.KcCallScreenActivity;

/**
 * 回拨界面的免提按钮：打开或关闭扬声器，按钮选中状态与之相同
 */
public class LoadSpeakClickListener implements View.OnClickListener {
    private final KcCallScreenActivity activity;

    public LoadSpeakClickListener(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean active = !KcCallScreenActivity.isActive(activity);
        if (active) {
            activity.enableSpeaker();
        } else {
            activity.disableSpeaker();
        }
        KcCallScreenActivity.setActive(activity, active);
        KcCallScreenActivity.getLoadSpeakLayout(activity).setSelected(active);
    }
}
