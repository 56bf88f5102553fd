/*
 * Prepares the callback screen. It asks for whichever phone-state and answer-call permissions are
 * not yet granted, then posts the activity's startCall to the given handler.
 */
package com.gl.dialer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.quadalor.activity.phone.KcCallScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 回拨界面打开时的准备：申请监听和接听来电所需的权限，再发出回拨请求
 */
public class CallSetupHelper {
    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};

    public static void setup(Context context, Handler handler) {
        // The context must be a KcCallScreenActivity, or the cast throws ClassCastException.
        final KcCallScreenActivity activity = (KcCallScreenActivity) context;
        List<String> missing = new ArrayList<String>();
        for (String permission : CALL_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only the permissions not yet granted are requested, with request code 0; nothing is
        // requested when all are already held.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), 0);
        }
        // This is posted at once, so startCall runs on the handler's thread after the current
        // message and does not wait for the permission answer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.startCall();
            }
        });
    }
}
