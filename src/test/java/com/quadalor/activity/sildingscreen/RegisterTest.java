package com.quadalor.activity.sildingscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.dialer.CallStateListener;
import com.quadalor.KC2011;
import com.quadalor.KcTestBase;
import com.quadalor.base.KcCustomDialog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends KcTestBase {

    private KcWelcomeNewRegisterActivity open(Intent intent) {
        return start(KcWelcomeNewRegisterActivity.class, intent.setClass(app, KcWelcomeNewRegisterActivity.class));
    }

    private static String title(View screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    private static void type(KcWelcomeNewRegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String opened(KcWelcomeNewRegisterActivity screen) {
        return next(screen).getComponent().getClassName();
    }

    @Test
    public void opensInEachMode() {
        KcWelcomeNewRegisterActivity oneKey = open(new Intent());
        assertEquals("一键注册", title(oneKey.getWindow().getDecorView()));
        assertEquals(View.INVISIBLE, oneKey.findViewById(R.id.welcome_manual_number_etv).getVisibility());

        KcUserConfig.setData(app, "reg_bind_type", "mt");
        KcWelcomeNewRegisterActivity free = open(new Intent());
        assertEquals("免费注册", title(free.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, free.findViewById(R.id.welcome_manual_number_etv).getVisibility());

        KcWelcomeNewRegisterActivity voice = open(new Intent().putExtra("autoType", "voice"));
        assertEquals("语音注册", title(voice.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.reg_verification_code_layout).getVisibility());

        KcWelcomeNewRegisterActivity forced = open(new Intent().putExtra("autoType", "voice").putExtra("mtRegister", true));
        assertEquals("免费注册", title(forced.getWindow().getDecorView()));
    }

    @Test
    public void voiceRegistrationWithTheCalledBackCode() {
        KcWelcomeNewRegisterActivity screen = open(new Intent().putExtra("autoType", "voice"));
        screen.findViewById(R.id.welcome_manual_register_btn).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.welcome_manual_number_etv, "1380013");
        screen.findViewById(R.id.reg_get_verification_code_btn).performClick();
        assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.welcome_manual_number_etv, "13800138000");
        screen.findViewById(R.id.reg_get_verification_code_btn).performClick();
        waitFor(() -> server.codeOf("13800138000") != null);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01000000000");
        assertTrue(CallStateListener.callbackReceived);

        type(screen, R.id.reg_verification_code_et, "0000");
        screen.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.reg_verification_code_et, server.codeOf("13800138000"));
        screen.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(screen::isFinishing);
        assertTrue(KcUserConfig.checkHasAccount(app));
        assertEquals("13800138000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
        assertEquals(KC2011.class.getName(), opened(screen));
    }

    @Test
    public void freeRegistrationShowsTheDialogWhoseCancelOpensMainAndRefusesAMalformedNumber() {
        KcUserConfig.setData(app, "reg_bind_type", "mt");
        KcWelcomeNewRegisterActivity free = open(new Intent());
        type(free, R.id.welcome_manual_number_etv, "13700137000");
        free.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof KcCustomDialog);
        assertEquals(0, ShadowToast.shownToastCount()); // the first request's 403 is not a refusal
        assertNotNull(server.passwordOf("13700137000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        assertEquals(KC2011.class.getName(), opened(free));

        type(free, R.id.welcome_manual_number_etv, "1370013700");
        free.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(() -> "手机号码有误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oneKeyRegistrationAfterTheServiceRegisteredTheSimNumberLeadsToLogin() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+8613600136000");
        KC2011 launcher = start(KC2011.class, new Intent(Intent.ACTION_MAIN).setClass(app, KC2011.class));
        Robolectric.buildService(KcCoreService.class, shadowOf(app).getNextStartedService()).create();
        // the service's own registration has been answered before the user taps
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.kc.logic.register".equals(sent.getAction())));
        KcWelcomeNewRegisterActivity oneKey = start(KcWelcomeNewRegisterActivity.class, next(launcher));
        oneKey.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof KcCustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();

        KcWelcomeNewLoginActivity login = start(KcWelcomeNewLoginActivity.class, next(oneKey));
        assertEquals("13600136000", ((TextView) login.findViewById(R.id.login_account_et)).getText().toString());
        ((EditText) login.findViewById(R.id.login_password_et)).setText(server.passwordOf("13600136000"));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals("13600136000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
    }

    @Test
    public void oneKeyWithoutTheSimNumberAsksForTheNumber() {
        KcWelcomeNewRegisterActivity oneKey = open(new Intent());
        oneKey.findViewById(R.id.welcome_manual_register_btn).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, oneKey.findViewById(R.id.welcome_manual_number_etv).getVisibility());
        type(oneKey, R.id.welcome_manual_number_etv, "13300133000");
        oneKey.findViewById(R.id.welcome_manual_register_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof KcCustomDialog);
        assertNotNull(server.passwordOf("13300133000"));
    }

    @Test
    public void termsLinkShowsTermsAndExperienceOpensMain() {
        KcWelcomeNewRegisterActivity screen = open(new Intent());
        TextView terms = (TextView) screen.findViewById(R.id.service_terms);
        Spannable text = (Spannable) terms.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务条款", shadowOf((android.app.AlertDialog) shown).getTitle().toString());
        screen.findViewById(R.id.experience_tv).performClick();
        assertEquals(KC2011.class.getName(), opened(screen));
    }

    @Test
    public void loginShowsReasonForAWrongPasswordAndOpensTheDialPad() {
        server.addAccount("13500135000", "654321");
        KcWelcomeNewLoginActivity login = start(KcWelcomeNewLoginActivity.class,
                new Intent(app, KcWelcomeNewLoginActivity.class).putExtra("PhoneNumber", "13500135000"));
        ((EditText) login.findViewById(R.id.login_password_et)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(KcUserConfig.checkHasAccount(app));

        ((EditText) login.findViewById(R.id.login_password_et)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertTrue(KcUserConfig.checkHasAccount(app));
        KC2011 main = start(KC2011.class, new Intent(Intent.ACTION_MAIN).setClass(app, KC2011.class));
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dial_btn).getVisibility());
    }
}
