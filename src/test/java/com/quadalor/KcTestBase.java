/*
 * Before each test it starts a KcStubServer on a free port and stores its address in
 * jkey_url_port. It also clears the static state the app keeps across tests under Robolectric: the
 * cached KcHttpTools, its failure count and both call-log lists. After each test it stops
 * whichever server the field holds. Subclasses use storeAccount to register credentials, start and
 * next to drive activities, and waitFor to poll results while running the main looper.
 */
package com.quadalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.KcStubServer;

/** Runs each test against a fresh stand-in server that the app is pointed at by jkey_url_port. */
@RunWith(RobolectricTestRunner.class)
public abstract class KcTestBase {
    /**
     * Protected and non-final so a test can swap in a new server, which stopServer then stops.
     */
    protected KcStubServer server;
    protected KcApplication app;

    @Before
    public void startServer() throws Exception {
        app = (KcApplication) RuntimeEnvironment.getApplication();
        server = new KcStubServer(0);
        server.start();
        KcUserConfig.setData(app, "jkey_url_port", "http://localhost:" + server.port());
        // The app's statics outlive a test under Robolectric.
        Field tools = KcHttpTools.class.getDeclaredField("httpTools");
        tools.setAccessible(true);
        // Nulling the static field drops the cached KcHttpTools, so getInstance builds a new one
        // for this test.
        tools.set(null, null);
        // Failures counted in an earlier test would otherwise move this one to a backup host, as
        // ServerRequestTest shows after two failures.
        KcHttpTools.setConnectFailTimes(app, 0);
        KcCoreService.callLogs.clear();
        KcCoreService.callLogViewList.clear();
        // Granted up front so phone-state code runs the same way in every test.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS, android.Manifest.permission.ANSWER_PHONE_CALLS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each idle, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives other threads time to finish between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void storeAccount(String phone) {
        // The server issues the uid, and the same fixed password is stored locally so the app can
        // log in with it.
        String uid = server.addAccount(phone, "123456");
        KcUserConfig.setData(app, "PREFS_ID_OF_KC", uid);
        KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "123456");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        // Returns null when nothing was started, and removes the intent it returns.
        return shadowOf(activity).getNextStartedActivity();
    }
}
