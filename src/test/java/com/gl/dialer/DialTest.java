/*
 * Drives DialUtils.dial from a KC2011 host activity and checks which prompt or screen each
 * network, account and setting state leads to. Each test builds the host with host() and calls
 * dial. It then takes the dialog Robolectric recorded last through ShadowDialog, clicks one of its
 * buttons and pops the next intent the host started. Tests that need a logged-in user call
 * storeAccount first, and the dial-type test also writes FirstCallState and userDialValue before
 * dialing.
 */
package com.gl.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.gl.softphone.IncallActivity;
import com.quadalor.KC2011;
import com.quadalor.KcTestBase;
import com.quadalor.activity.phone.KcCallScreenActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewLoginActivity;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialTest extends KcTestBase {

    /**
     * Uses an explicit intent without ACTION_MAIN, so the host is built directly rather than
     * through the launcher path StartTest covers.
     */
    private KC2011 host() {
        return start(KC2011.class, new Intent(app, KC2011.class));
    }

    /**
     * A missing id gives findViewById null and a NullPointerException, which fails the test
     * instead of skipping the click.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Only works for dialogs whose layout contains dialog_text_tv.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_text_tv)).getText().toString();
    }

    @Test
    public void withoutNetworkThePromptOpensWirelessSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        KC2011 host = host();
        // dial returns false here, and the prompt it shows instead of a call is checked next.
        assertFalse(DialUtils.dial("", "13912345678", "", host));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(message(prompt).startsWith("当前网络不支持"));
        click(prompt, R.id.dialog_positive_btn);
        // next() removes the intent it returns, so each started activity can be read only once.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(host).getAction());
    }

    @Test
    public void withoutAccountThePromptOpensLogin() {
        // No storeAccount here, so no account id or password is saved before dialing.
        KC2011 host = host();
        assertFalse(DialUtils.dial("", "13912345678", "", host));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive_btn);
        assertEquals(KcWelcomeNewLoginActivity.class.getName(), next(host).getComponent().getClassName());
    }

    @Test
    public void firstCallShowsTheChargeNoticeWhoseOkDials() {
        storeAccount("13800138000");
        KC2011 host = host();
        // On the first call dial returns false and shows the charge notice; the call only starts
        // from its positive button.
        assertFalse(DialUtils.dial("", "0755 8888-1234", "", host));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(message(notice).startsWith("话费从"));
        click(notice, R.id.dialog_positive_btn);
        Intent call = next(host);
        assertEquals(KcCallScreenActivity.class.getName(), call.getComponent().getClassName());
        // The space and the hyphen are dropped, so 0755 8888-1234 reaches the call screen as
        // 075588881234.
        assertEquals("075588881234", call.getStringExtra("called_num"));
        // a number typed with a Chinese IME's full-width digits
        assertTrue(DialUtils.dial("", "１３３１２３４５６７８", "", host));
        // Full-width digits arrive as plain ASCII 13312345678, and this time dial returns true
        // because no notice is shown again.
        Intent halfWidth = next(host);
        assertEquals("13312345678", halfWidth.getStringExtra("called_num"));
        KcCallScreenActivity screen = start(KcCallScreenActivity.class, halfWidth);
        TextView place = (TextView) KcCallScreenActivity.getSpecialView(screen).findViewById(R.id.calling_local);
        // The location label is filled in later, so the test polls for it rather than asserting
        // once.
        waitFor(() -> place.getText().toString().equals("中国电信"));
    }

    @Test
    public void dialTypeThreeOffersCallbackAndSoftwareCall() {
        storeAccount("13800138000");
        // FirstCallState false skips the charge notice, and userDialValue 3 makes dial offer
        // callback or software call.
        KcUserConfig.setData(app, "FirstCallState", false);
        KcUserConfig.setData(app, "userDialValue", "3");
        KC2011 host = host();
        DialUtils.dial("张三", "13912345678", "", host);
        Dialog options = ShadowDialog.getLatestDialog();
        click(options, R.id.dial_type_first_btn);
        assertEquals(KcCallScreenActivity.class.getName(), next(host).getComponent().getClassName());
        // Picking an option dismisses the dialog, so the second dial opens a fresh one to click.
        assertFalse(options.isShowing());
        DialUtils.dial("张三", "13912345678", "", host);
        click(ShadowDialog.getLatestDialog(), R.id.dial_type_second_btn);
        Intent soft = next(host);
        assertEquals(IncallActivity.class.getName(), soft.getComponent().getClassName());

        // The name given to dial travels in the intent and appears on the in-call screen.
        IncallActivity incall = start(IncallActivity.class, soft);
        assertEquals("张三", ((TextView) incall.findViewById(R.id.incall_name_tv)).getText().toString());
        incall.findViewById(R.id.incall_hangup_btn).performClick();
        assertTrue(incall.isFinishing());
    }
}
