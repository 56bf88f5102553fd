/*
 * Follows the app one activity at a time. Each activity is built and resumed, and any services it
 * asked for are created as KcCoreService. The main looper is then pumped for about three seconds.
 * The screen is reported as closed, or drawn and printed, and the first activity it started
 * becomes the next one. The loop ends when a screen starts nothing.
 */
package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.KcStubServer;

/**
 * Starts the app as Android would, under Robolectric (its host here): the stand-in server runs,
 * the app is pointed at it by jkey_url_port, the manifest's permissions are granted as an install
 * grants them, and the launcher activity is started. Each screen it opens is followed, drawn to
 * target/screens/ and its texts are printed. With -Dkc.phone=NUMBER the stand-in server makes an
 * account for that number first and the app holds it, as after an earlier login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class KcStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built with 0; the actual port is read back through port() when the app's address is
        // stored.
        KcStubServer server = new KcStubServer(0);
        server.start();
        try {
            // Stored before any activity starts, so it is in place before the app's first request.
            KcUserConfig.setData(app, "jkey_url_port", "http://localhost:" + server.port());
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
            String phone = System.getProperty("kc.phone", "");
            if (phone.length() > 0) {
                String uid = server.addAccount(phone, "123456");
                // These are the three keys the login screen writes, so
                // KcUserConfig.checkHasAccount is true from the start.
                KcUserConfig.setData(app, "PREFS_ID_OF_KC", uid);
                KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "123456");
                KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", phone);
                System.out.println("account " + uid + " (" + phone + ") is stored");
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Replaces the package-only target with the resolved launcher class, because the loop
            // reads the class name from the intent's component.
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; intent != null; n++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                Intent service;
                // Every queued service start is built as KcCoreService, whatever class the intent
                // named; startCommand passes flags 0 and start id 1.
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    Robolectric.buildService(KcCoreService.class, service).create().startCommand(0, 1);
                }
                // 100 rounds of idling plus a 30 ms sleep give worker threads about three seconds
                // to post results back to the main thread.
                for (int i = 0; i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(30);
                }
                if (activity.isFinishing()) {
                    System.out.println("== " + type.getSimpleName() + " closed itself");
                } else {
                    View root = activity.getWindow().getDecorView();
                    // Sized to the decor view's laid-out width and height under the w360dp-h640dp
                    // qualifier.
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    // n also counts screens that closed themselves, so if the launcher finishes at
                    // once there is no file 1 and the next screen is saved as 2-....
                    File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("== " + type.getSimpleName() + " (" + png + ")");
                    printTexts(root);
                }
                // Only the first activity this screen started is followed; null ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the text, else the hint in parentheses; a view with neither prints nothing.
            // EditText and Button are TextViews, so they are covered here.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                // Newlines become " / ", so a favourable-package row prints on one line as name /
                // desc.
                System.out.println("  " + shown.replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
