/*
 * Cancel choice in the dialog shown after a register request: ignores the dialog and the button id
 * and opens the main screen through gotoKc2011Activity.
 */
package com.gl.dialer;

import android.content.DialogInterface;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;

/**
 * 注册申请已提交后的“取消”：先去体验
 */
public class NoDialogListener implements DialogInterface.OnClickListener {
    private final KcWelcomeNewRegisterActivity activity;

    public NoDialogListener(KcWelcomeNewRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.gotoKc2011Activity();
    }
}
