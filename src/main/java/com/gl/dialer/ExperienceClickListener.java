/*
 * Try-it-first button on the welcome register screen: goes straight to the main screen through
 * gotoKc2011Activity, without a register request.
 */
package com.gl.dialer;

import android.view.View;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;

/**
 * “先去体验”：进入主界面
 */
public class ExperienceClickListener implements View.OnClickListener {
    private final KcWelcomeNewRegisterActivity activity;

    public ExperienceClickListener(KcWelcomeNewRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gotoKc2011Activity();
    }
}
