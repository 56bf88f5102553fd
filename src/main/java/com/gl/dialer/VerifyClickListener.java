/*
 * Get-code button for voice registration. It accepts only an 11-digit number starting with 1,
 * stores it on the activity and triggers the code request; any other input only shows a toast.
 */
package com.gl.dialer;

import android.view.View;
import android.widget.Toast;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;

/**
 * 语音注册的获取验证码按钮：检查手机号码，保存后请求回拨验证码
 */
public class VerifyClickListener implements View.OnClickListener {
    private final KcWelcomeNewRegisterActivity activity;

    public VerifyClickListener(KcWelcomeNewRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String phone = KcWelcomeNewRegisterActivity.getPhoneInputField(activity).getText().toString().trim();
        // The pattern must match the whole trimmed text, so a +86 prefix, inner spaces or only 10
        // digits all fail.
        if (!phone.matches("1\\d{10}")) {
            KcWelcomeNewRegisterActivity.getToast(activity).show("请输入正确的11位手机号码", Toast.LENGTH_SHORT);
            return;
        }
        KcWelcomeNewRegisterActivity.setPhoneNumber(activity, phone);
        KcWelcomeNewRegisterActivity.triggerVerificationCode(activity);
    }
}
