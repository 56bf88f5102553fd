/*
 * Confirm choice in the dialog shown after a register request: opens the login screen with the
 * registered number as the PhoneNumber extra. The register screen is not finished here.
 */
package com.gl.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import com.quadalor.activity.sildingscreen.KcWelcomeNewLoginActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;

/**
 * 注册申请已提交后的“确定”：带上注册号码去登录
 */
public class YesDialogListener implements DialogInterface.OnClickListener {
    private final KcWelcomeNewRegisterActivity activity;

    public YesDialogListener(KcWelcomeNewRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, KcWelcomeNewLoginActivity.class);
        intent.putExtra("PhoneNumber", KcWelcomeNewRegisterActivity.getPhoneNumber(activity));
        activity.startActivity(intent);
    }
}
