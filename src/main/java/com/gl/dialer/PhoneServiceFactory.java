/*
 * Turns the phone service binder into a PhoneServiceInterface whose answerRingingCall calls
 * TelecomManager.acceptRingingCall.
 */
package com.gl.dialer;

import android.content.Context;
import android.os.IBinder;
import android.telecom.TelecomManager;

import com.quadalor.KcApplication;

/**
 * 由系统"phone"服务的IBinder取得PhoneServiceInterface，接听经由TelecomManager
 */
public class PhoneServiceFactory {

    public static PhoneServiceInterface asInterface(IBinder binder) {
        // The binder is only checked for null and otherwise unused; each call builds a new wrapper
        // over the application's TelecomManager.
        if (binder == null) {
            return null;
        }
        return new TelecomPhoneService((TelecomManager) KcApplication.getContext()
                .getSystemService(Context.TELECOM_SERVICE));
    }

    private static class TelecomPhoneService implements PhoneServiceInterface {
        private final TelecomManager telecomManager;

        TelecomPhoneService(TelecomManager telecomManager) {
            this.telecomManager = telecomManager;
        }

        @Override
        public void answerRingingCall() {
            // acceptRingingCall needs the answer-phone-calls permission; without it the
            // SecurityException is printed and the call is not answered.
            try {
                telecomManager.acceptRingingCall();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
