/*
 * Runs on a background thread after a call screen is launched and polls KC2011.isEnterCallScreen
 * every 500 ms for about two seconds. Whether or not the flag turned true, it then resets the flag
 * to false and broadcasts ACTION_CLOSE_CALL_SCREEN.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.Intent;

import com.quadalor.KC2011;
import com.quadalor.base.CustomLog;

class CallScreenWaiter implements Runnable {
    private final Context context;

    CallScreenWaiter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        CustomLog.i("CallScreenActivity", "KC2011.isEnterCallScreen=" + KC2011.isEnterCallScreen);
        // The loop ends at the first check where the flag is true or more than 2000 ms have
        // passed.
        while (!KC2011.isEnterCallScreen && (System.currentTimeMillis() - startTime <= 2000)) {
            CustomLog.i("CallScreenActivity" ,"KC2011.isEnterCallScreen="+KC2011.isEnterCallScreen);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        KC2011.isEnterCallScreen = false;
        Intent closeCallActIntent = new Intent();
        closeCallActIntent.setAction(ActionConstants.ACTION_CLOSE_CALL_SCREEN);
        context.sendBroadcast(closeCallActIntent);
    }
}
