/*
 * Tracks phone states while the callback screen is open. Ringing marks the callback as received
 * and answers it through PhoneServiceInterface when auto answer is on or unset. Off-hook marks the
 * call as active. The first idle after a ring clears that mark and posts the auto-hangup and
 * hangup-check messages. The static flags are shared with PhoneStateMonitor, which also sets
 * callbackReceived.
 */
package com.gl.dialer;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quadalor.KcApplication;
import com.quadalor.base.KcUserConfig;

/**
 * 回拨界面的来电监听：记下服务器的回拨来电，开启自动接听时接听，通话结束时通知回拨界面
 */
public class CallStateListener extends PhoneStateListener {
    /** 回拨电话是否正在通话 */
    public static boolean inCall = false;
    /** 是否已收到回拨来电 */
    public static boolean callbackReceived = false;

    /** KcCallScreenActivity的msgCheckHangup和msgAutoHangup */
    private static final int MSG_CHECK_HANGUP = 0;
    private static final int MSG_AUTO_HANGUP = 24;

    private final PhoneServiceInterface phoneService;
    private final Handler handler;
    /** 本监听器是否已见到回拨来电；注册时收到的空闲状态不算挂断 */
    private boolean rang = false;

    public CallStateListener(PhoneServiceInterface phoneService, Handler handler) {
        this.phoneService = phoneService;
        this.handler = handler;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                callbackReceived = true;
                rang = true;
                // Auto answer defaults to true when the setting was never saved; a null
                // phoneService skips answering.
                if (phoneService != null && KcUserConfig.getDataBoolean(KcApplication.getContext(),
                        KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                    phoneService.answerRingingCall();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (rang) {
                    // Resetting rang means a later idle without a new ring sends nothing.
                    rang = false;
                    inCall = false;
                    // Both messages go through the same handler queue, so auto-hangup is handled
                    // before the hangup check.
                    handler.sendEmptyMessage(MSG_AUTO_HANGUP);
                    handler.sendEmptyMessage(MSG_CHECK_HANGUP);
                }
                break;
            default:
                break;
        }
    }
}
