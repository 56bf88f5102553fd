/*
 * A Handler bound to the main looper that hands each message, together with its owning screen, to
 * KcBaseLibActivity.dispatchBaseMessage.
 */
package com.gl.dialer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadalor.activity.KcBaseLibActivity;

/**
 * 界面消息处理，把每条消息交给所属界面的handleBaseMessage
 */
public class ActivityHandler extends Handler {
    private final KcBaseLibActivity activity;

    public ActivityHandler(KcBaseLibActivity activity) {
        // The main looper is used whatever thread builds the handler, so messages are always
        // handled on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        KcBaseLibActivity.dispatchBaseMessage(activity, msg);
    }
}
