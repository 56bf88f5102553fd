/*
 * Listens to phone states on the register screen. Ringing sets the shared
 * CallStateListener.callbackReceived flag and answers the call when auto answer is on or unset. An
 * idle state while that flag is set sends message 1018 so the screen stops listening. Off-hook and
 * other states are ignored.
 */
package com.gl.dialer;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quadalor.KcApplication;
import com.quadalor.base.KcUserConfig;

/**
 * 注册界面的来电监听：记下验证码回拨的来电（开启自动接听时接听），回拨结束后停止监听
 */
public class PhoneStateMonitor extends PhoneStateListener {
    /** KcWelcomeNewRegisterActivity中停止监听的消息 */
    private static final int MSG_STOP_LISTEN = 1018;

    private final PhoneServiceInterface phoneService;
    private final Handler handler;

    public PhoneStateMonitor(PhoneServiceInterface phoneService, Handler handler) {
        this.phoneService = phoneService;
        this.handler = handler;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            CallStateListener.callbackReceived = true;
            if (phoneService != null && KcUserConfig.getDataBoolean(KcApplication.getContext(),
                    KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                phoneService.answerRingingCall();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && CallStateListener.callbackReceived) {
            handler.sendEmptyMessage(MSG_STOP_LISTEN);
        }
    }
}
