/*
 * Register button on the welcome screen. It takes the phone number from the input field or, when
 * that field is hidden, from the device. Whether the code field is shown decides between the voice
 * and the plain register request. Before sending, it swaps in a fresh broadcast receiver for that
 * request's action and shows a wait dialog.
 */
package com.gl.dialer;

import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalor.activity.KcBaseLibActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import java.util.Hashtable;

/**
 * 立即注册按钮。界面所示的模式决定请求：语音注册带号码和验证码，免费注册带输入的号码，一键注册带本机号码
 */
public class ManualRegisterClickListener implements View.OnClickListener {
    private final KcWelcomeNewRegisterActivity activity;

    public ManualRegisterClickListener(KcWelcomeNewRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText phoneField = KcWelcomeNewRegisterActivity.getPhoneInputField(activity);
        // 号码输入框隐藏时为一键注册
        String phone = phoneField.getVisibility() == View.VISIBLE
                ? phoneField.getText().toString().trim() : activity.readLocalPhoneNumber();
        // Only emptiness is checked here, not the number's format.
        if (phone.length() == 0) {
            KcWelcomeNewRegisterActivity.getToast(activity).show("手机号码不能为空", Toast.LENGTH_SHORT);
            // 一键注册读不到本机号码时改为免费注册，让用户输入号码
            if (phoneField.getVisibility() != View.VISIBLE) {
                activity.switchToMtMode();
            }
            return;
        }
        // The number is stored on the activity for later steps; YesDialogListener reads it for the
        // login screen.
        KcWelcomeNewRegisterActivity.setPhoneNumber(activity, phone);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("phone", phone);
        String action = "com.kc.logic.register";
        String path = "account/register";
        // A visible code layout means voice registration: the typed code is added, and the action
        // and path switch to the voice_reg variants.
        if (activity.findViewById(R.id.reg_verification_code_layout).getVisibility() == View.VISIBLE) {
            params.put("code", ((EditText) activity.findViewById(R.id.reg_verification_code_et))
                    .getText().toString().trim());
            action = "com.kc.voice.reg";
            path = "account/voice_reg";
        }
        KcWelcomeNewRegisterActivity.setRegisterFailed(activity, false);
        // The previous receiver is unregistered first so only one is registered. The new one is
        // registered before the request, on the same action string that is passed to
        // requestServiceMethod.
        KcWelcomeNewRegisterActivity.unregisterBroadcast(activity);
        KcBaseLibActivity.KcBroadcastReceiver receiver = activity.new KcBroadcastReceiver(activity);
        KcWelcomeNewRegisterActivity.setKcBroadcastReceiver(activity, receiver);
        activity.registerReceiver(receiver, new IntentFilter(action));
        KcWelcomeNewRegisterActivity.showWaitDialog(activity, "注册中，请稍候...");
        KcCoreService.requstServiceMethod(KcWelcomeNewRegisterActivity.getAppContext(activity),
                path, params, action, "key");
    }
}
