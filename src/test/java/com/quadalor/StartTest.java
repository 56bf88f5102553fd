/*
 * Checks the launcher's two paths. Without a stored account KC2011 starts KcCoreService, opens
 * registration and finishes itself; with one it stays open with a dial button and a call log list.
 * The same launch intent is used both times, so only storeAccount differs between the two starts.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import org.junit.Test;

public class StartTest extends KcTestBase {

    @Test
    public void launcherSendsNewUserToRegistrationAndShowsDialPadWithAccount() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, KC2011.class);
        KC2011 first = start(KC2011.class, launch);
        assertTrue(first.isFinishing());
        assertEquals(KcCoreService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Reads the started service before the activity; both are popped from their queues.
        assertEquals(KcWelcomeNewRegisterActivity.class.getName(), next(first).getComponent().getClassName());

        storeAccount("13800138000");
        KC2011 main = start(KC2011.class, launch);
        assertTrue(!main.isFinishing());
        assertNotNull(main.findViewById(R.id.dial_btn));
        assertNotNull(((ListView) main.findViewById(R.id.call_log_list)).getAdapter());
    }
}
