/*
 * Drives KcCallScreenActivity through the callback request it makes when it opens and the
 * phone-state changes that follow. call() opens the screen for a number with empty name extras,
 * and the server's reply decides what it shows. That can be the caller and location, a binding
 * dialog for an account without a phone, or an error text that closes the screen after five
 * seconds. CallStateListener.callbackReceived is a static flag the telephony listener sets, so
 * tests reset it before acting and read it after. The static KcCallScreenActivity.timer is checked
 * to be cancelled once the screen is destroyed.
 */
package com.quadalor.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gl.dialer.CallStateListener;
import com.quadalor.KcTestBase;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;
import com.quadalor.activity.ui.KcDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.TimerTask;

public class CallScreenTest extends KcTestBase {

    /**
     * Empty name extras leave the number as the only thing that varies between tests.
     */
    private KcCallScreenActivity call(String number) {
        Intent intent = new Intent(app, KcCallScreenActivity.class).putExtra("called_num", number)
                .putExtra("called_name", "").putExtra("local_name", "");
        return start(KcCallScreenActivity.class, intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void contentModeRequestsTheCallbackAndShowsTheCaller() {
        storeAccount("13800138000");
        // With auto-answer off, this test reads its views from the activity window rather than the
        // view from getSpecialView.
        KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, false);
        KcCallScreenActivity screen = call("0755-8888-1234");
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.calling_text).contains("13800138000"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_text2).getVisibility());
        assertEquals("13800138000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
        // The call log keeps the number without separators: 0755-8888-1234 becomes 075588881234.
        assertEquals("075588881234", KcCoreService.callLogViewList.get(0).number);
        // The first MobclickAgent log line shows the call was counted under dnUndirectCallTimes.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.contains("dnUndirectCallTimes"));
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.calling_local).equals("广东深圳"));
        // RINGING then IDLE, sent as broadcasts, is the sequence that makes the screen finish.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(screen::isFinishing);
    }

    @Test
    public void overlayTicksNotesTheCallbackAndClosesOnHangUp() {
        storeAccount("13800138000");
        CallStateListener.callbackReceived = true; // left by an earlier verification callback
        KcCallScreenActivity screen = call("13912345678");
        View overlay = KcCallScreenActivity.getSpecialView(screen);
        // Matching 00:01 to 00:09 proves at least one tick ran while the call is under ten
        // seconds.
        waitFor(() -> text(overlay, R.id.txt_call_state).matches("00:0[1-9]"));
        waitFor(() -> text(overlay, R.id.calling_local).equals("中国移动"));
        waitFor(() -> KcCoreService.callLogViewList.size() == 1);
        // Drains queued main-looper work so the not-finishing check sees every pending task done.
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        CallStateListener.callbackReceived = false;
        TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies registered listeners at once, so the flag is already set on the next
        // line.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "02000000000");
        assertTrue(CallStateListener.callbackReceived);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        waitFor(screen::isFinishing);
    }

    @Test
    public void closedByBackItStopsListeningAndTicking() {
        storeAccount("13800138000");
        Intent intent = new Intent(app, KcCallScreenActivity.class).putExtra("called_num", "13912345678");
        ActivityController<KcCallScreenActivity> controller = Robolectric.buildActivity(KcCallScreenActivity.class, intent).setup();
        KcCallScreenActivity screen = controller.get();
        waitFor(() -> KcCoreService.callLogViewList.size() == 1);
        shadowOf(screen.getMainLooper()).idle();
        // Back finishes the screen; after pause, stop and destroy, a RINGING state must no longer
        // reach the listener.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        CallStateListener.callbackReceived = false;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "02000000000");
        assertFalse(CallStateListener.callbackReceived);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, proving the
        // destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> KcCallScreenActivity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void unboundAccountOpensBindingDialog() {
        KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, false);
        // An account registered with an empty phone number is the unbound case.
        String uid = server.addAccount("", "123456");
        KcUserConfig.setData(app, "PREFS_ID_OF_KC", uid);
        KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "123456");
        KcCallScreenActivity unbound = call("13912345678");
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the intent that next() removed from the queue.
        waitFor(() -> (opened[0] = next(unbound)) != null);
        assertEquals(KcDialogActivity.class.getName(), opened[0].getComponent().getClassName());
        KcDialogActivity dialog = start(KcDialogActivity.class, opened[0]);
        dialog.findViewById(R.id.message_btn).performClick();
        assertEquals(KcWelcomeNewRegisterActivity.class.getName(), next(dialog).getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void otherFailureShowsReasonThenCloses() {
        KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, false);
        storeAccount("13800138000");
        KcCallScreenActivity failed = call("12");
        // The reply for the number 12 shows its reason text, and the screen stays open for now.
        waitFor(() -> text(failed.getWindow().getDecorView(), R.id.calling_text).equals("被叫号码有误"));
        assertFalse(failed.isFinishing());
        // idleFor advances the main looper's clock, so the delayed close runs without waiting in
        // real time.
        shadowOf(failed.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void speakerTogglesAndEndAndExitClose() {
        storeAccount("13800138000");
        KcCallScreenActivity screen = call("13912345678");
        View overlay = KcCallScreenActivity.getSpecialView(screen);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each click flips the AudioManager speakerphone state.
        overlay.findViewById(R.id.layout_loadspeak).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        overlay.findViewById(R.id.layout_loadspeak).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        overlay.findViewById(R.id.layout_endcall).performClick();
        assertTrue(screen.isFinishing());

        KcCallScreenActivity other = call("13912345678");
        // The exit button on a second screen closes it too.
        KcCallScreenActivity.getSpecialView(other).findViewById(R.id.call_screen_exit).performClick();
        assertTrue(other.isFinishing());
    }
}
