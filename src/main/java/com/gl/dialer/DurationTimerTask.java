/*
 * Timer task that adds one second to the callback screen's call duration on each run and asks the
 * screen's handler to refresh the display.
 */
package com.gl.dialer;

import com.quadalor.activity.phone.KcCallScreenActivity;

import java.util.TimerTask;

/**
 * 每秒把通话时长加一秒并通知界面刷新；界面关闭后停止
 */
public class DurationTimerTask extends TimerTask {
    /** KcCallScreenActivity的msgRefreshDuration */
    private static final int MSG_REFRESH_DURATION = 6;

    private final KcCallScreenActivity activity;

    public DurationTimerTask(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once the screen is finishing, cancel stops further runs of this task and the count is
        // left as it is.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        KcCallScreenActivity.setDurationSeconds(activity, KcCallScreenActivity.getDurationSeconds(activity) + 1);
        // The refresh goes through the handler because the task runs on the Timer's thread, not
        // the UI thread.
        KcCallScreenActivity.getBaseHandler(activity).sendEmptyMessage(MSG_REFRESH_DURATION);
    }
}
