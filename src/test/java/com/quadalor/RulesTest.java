/*
 * Pins small formatting and parsing rules: call-duration text, JSON lookups that fall back to
 * empty or zero, decryption of unreadable input, and the query string KcCoreService builds for a
 * request.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gl.dialer.Crypto;
import com.quadalor.activity.phone.KcCallScreenActivity;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;

import org.junit.Test;

import java.util.Hashtable;

public class RulesTest extends KcTestBase {

    @Test
    public void durationIsMinutesAndSecondsUntilPastAnHour() {
        // 75 s gives 01:15; 3725 s is 1 h 2 min 5 s, so an hour field appears; 36000 s shows as
        // 10:00:00.
        assertEquals("01:15", KcCallScreenActivity.formatDuration(75));
        assertEquals("01:02:05", KcCallScreenActivity.formatDuration(3725));
        assertEquals("10:00:00", KcCallScreenActivity.formatDuration(36000));
    }

    @Test
    public void jsonValuesAreEmptyWhenMissingAndUnreadableListsDecryptToNothing() throws Exception {
        assertEquals("", KcJsonTool.GetStringFromJSON(null, "result"));
        assertEquals("", KcJsonTool.GetStringFromJSON(new JSONObject("{\"a\":1}"), "result"));
        assertEquals("1", KcJsonTool.GetStringFromJSON(new JSONObject("{\"a\":1}"), "a"));
        // A non-numeric value reads as 0 rather than throwing.
        assertEquals(0, KcJsonTool.GetIntegerFromJSON(new JSONObject("{\"an\":\"x\"}"), "an"));
        assertEquals("", Crypto.decrypt("not a list", "YOUR_AGW_DATA_KEY"));
    }

    @Test
    public void queryCarriesTheAccountOnlyWhenAskedAndAlwaysTheToken() {
        storeAccount("13800138000");
        KcUserConfig.setData(app, "sign_tk", "t0");
        Hashtable<String, String> params = new Hashtable<>();
        params.put("callee", "0755 8888");
        String keyed = KcCoreService.returnParamStr(app, params, "key");
        // The space is encoded as %20, not +, and tk comes last.
        assertEquals("callee=0755%208888&tk=t0", keyed);
        assertFalse(keyed.contains("uid="));
        // With uid, the server-issued account id sits just before the token.
        assertTrue(KcCoreService.returnParamStr(app, params, "uid").contains("&uid=10000001&tk=t0"));
    }
}
