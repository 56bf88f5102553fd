/*
 * Exercises requests from KcCoreService.requstServiceMethod, ServerRequestTask and KcHttpTools
 * against the KcStubServer that KcTestBase starts. Each test checks what a reply leaves in
 * KcUserConfig or broadcasts. Broadcasts are gathered by listen() into the received field, which
 * the lambdas passed to waitFor read while it idles the main looper. Redirects and chunked bodies
 * are scripted on JDK HttpServer instances built by serve(), and the last test covers how
 * KcCoreService orders its call log.
 */
package com.gl.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadalor.KcTestBase;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.db.provider.KcMoreApp;
import com.quadalor.item.KcMoreAppItem;
import com.quadalor.item.KcMoreAppItemList;
import com.quadalor.service.KcCoreService;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.KcStubServer;

public class ServerRequestTest extends KcTestBase {

    /**
     * JUnit builds a new test instance per method, so this list starts empty in every test.
     */
    private final List<Intent> received = new ArrayList<>();

    /**
     * Each call registers another receiver on the application context, and all of them append to
     * the same list.
     */
    private void listen(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    /**
     * Hashtable is the parameter type the request methods take; it rejects null keys and values.
     */
    private static Hashtable<String, String> params(String key, String value) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void firstRequestGets403AndSucceedsWithTheRefreshedToken() {
        // The key argument builds the query without the account uid, as RulesTest checks.
        KcCoreService.requstServiceMethod(app, "config/upgrade", params("version", "1.0"),
                "com.quadalor.action.upgrade", "key");
        // By the time the new version is stored, a token must also have been saved in sign_tk.
        waitFor(() -> KcUserConfig.getDataString(app, "JKey_new_version").equals("1.1"));
        assertTrue(KcUserConfig.getDataString(app, "sign_tk").length() > 0);
        assertTrue(KcUserConfig.getDataString(app, "JKey_UpgradeUrl").endsWith("/download/kc2011_1.1.apk"));
    }

    @Test
    public void backupPostLogsInAgainThenServiceStartStoresWhatEachHandlerStores() throws Exception {
        storeAccount("13800138000");
        listen("com.kc.logic.backup_conacts");
        KcCoreService.requstServiceMethod(app, "contacts/backup", params("contacts", "张三:1;李四:2"),
                "com.kc.logic.backup_conacts", "uid");
        // The stub's reply counts two contacts from the two name:number pairs sent.
        waitFor(() -> received.size() == 1);
        assertTrue(received.get(0).getStringExtra("msg").contains("\"contactnum\":\"2\""));
        assertTrue(!KcUserConfig.getDataBoolean(app, "is_need_validate_login", true));

        listen("rechage_package");
        listen(KcConstants.ACTION_REG_AWARD_TIP);
        // Creating the service fires its start-up requests; the wait below needs a value written
        // by each of them, and received already holds the backup broadcast, so a size of 3 means
        // one each for the two new actions.
        Robolectric.buildService(KcCoreService.class).create();
        waitFor(() -> !KcUserConfig.getDataBoolean(app, "recordinstall", true)
                && KcUserConfig.getDataString(app, "invited").length() > 0
                && KcUserConfig.getDataInt(app, "ContactServerNum") == 2
                && KcUserConfig.getDataString(app, "ContactBakTime").length() > 0
                && KcUserConfig.getDataString(app, "report_on_active_day").length() > 0
                && KcUserConfig.getDataString(app, "JKey_UpgradeUrl").length() > 0
                && KcUserConfig.getDataString(app, "call_log").endsWith("/wap/call_log")
                && KcUserConfig.getDataString(app, "account_details").endsWith("/wap/account_details")
                && KcUserConfig.getDataString(app, "JKEY_AD_CONFIG_303701").endsWith("/wap/ad_303701")
                && KcUserConfig.getDataString(app, "sign_header").equals("每日签到")
                && KcUserConfig.getDataString(app, "RechargeGoodsInfo").contains("充50元送50元")
                && KcUserConfig.getDataString(app, "RegAwardTip").length() > 0
                && KcUserConfig.getDataString(app, "JKey_MoreDataList").contains("3034")
                && received.size() == 3);
        // The stored active day is compared with today's date in the same yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                KcUserConfig.getDataString(app, "report_on_active_day"));
        assertEquals("1000", KcUserConfig.getDataString(app, "invited"));
        // getUserTarget fills the static userTargetList read on the next line.
        KcMoreApp.getUserTarget(app);
        assertEquals("2", KcMoreApp.userTargetList.get("3034"));

        // A POST whose redirects loop is given up after four replies, as a GET is.
        AtomicInteger replies = new AtomicInteger();
        // Each reply points back at the same server and only the tenth would be 200, so a null
        // result with four replies shows the client stopped following before reaching it.
        HttpServer loop = serve(ex -> {
            ex.getResponseHeaders().add("Location", "http://localhost:" + ex.getLocalAddress().getPort() + "/");
            ex.sendResponseHeaders(replies.incrementAndGet() < 10 ? 302 : 200, -1);
            ex.close();
        });
        assertNull(KcHttpTools.getInstance(app).sendPostRequest("http://localhost:" + loop.getAddress().getPort() + "/", app, "a=1"));
        assertEquals(4, replies.get());
        loop.stop(0);
    }

    @Test
    public void eachLostSessionIsRecoveredByLoggingInAgain() throws Exception {
        storeAccount("13800138000");
        listen("com.kc.logic.call");
        // Round 0 uses the server from setup; rounds 1 and 2 each replace it with a fresh
        // KcStubServer given the same account.
        for (int restarts = 0; restarts <= 2; restarts++) {
            if (restarts > 0) {
                int port = server.port();
                server.stop();
                // Reusing the port keeps jkey_url_port pointing at a live server.
                server = new KcStubServer(port);
                server.addAccount("13800138000", "123456");
                server.start();
            }
            // An effectively final copy the lambda can capture; in round 2 it waits for the third
            // broadcast.
            int calls = restarts + 1;
            KcCoreService.requstServiceMethod(app, "call", params("callee", "13912345678"), "com.kc.logic.call", "uid");
            waitFor(() -> received.size() == calls);
            assertTrue(received.get(restarts).getStringExtra("msg").contains("回拨请求成功"));
        }
    }

    @Test
    public void moreAppIsNewUnlessSeenAtThatVersionOrNoLongerNew() {
        ArrayList<KcMoreAppItem> apps = new ArrayList<>();
        apps.add(new KcMoreAppItem("a", "", "1", "3034", "", "2", "", "", "n", "2"));
        apps.add(new KcMoreAppItem("b", "", "1", "1001", "", "1", "", "", "y", "1"));
        KcMoreAppItemList group = new KcMoreAppItemList();
        group.setAppList(apps);
        KcMoreApp.insertMoreApp(Arrays.asList(group), app);
        KcMoreApp.getUserTarget(app);
        // Only isNewTarget is called, so the other constructor arguments are left empty or null.
        ServerRequestTask task = new ServerRequestTask(app, "", "", null, "");
        // 3034 was stored with n and stays n even at version 3; 1001 is n at 1 but y at 2; 2002
        // was never stored and is y.
        assertEquals("n", task.isNewTarget("3034", "3"));
        assertEquals("n", task.isNewTarget("1001", "1"));
        assertEquals("y", task.isNewTarget("1001", "2"));
        assertEquals("y", task.isNewTarget("2002", "1"));
    }

    @Test
    public void afterTwoFailuresMovesToABackupServerThatAnswers() throws Exception {
        String deadHost;
        // Binding port 0 and closing the socket leaves a local port that is most likely unused, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            deadHost = "http://localhost:" + closed.getLocalPort();
        }
        // The fixed port 8060 is what the final host assertion expects.
        KcStubServer store = new KcStubServer(8060);
        store.backupHosts.add(deadHost);
        store.start();
        try {
            KcUserConfig.setData(app, "jkey_url_port", deadHost);
            KcHttpTools tools = KcHttpTools.getInstance(app);
            String url = tools.getCurrentAgwHost() + "/2.0/kc/config/upgrade?version=1.0";
            // The first two GETs go to the dead host and return null; the third reaches the server
            // the app moved to, which answers with result 403.
            assertNull(tools.doGetMethod(url, false));
            assertNull(tools.doGetMethod(url, false));
            assertEquals("403", tools.doGetMethod(url, false).getString("result"));
            assertEquals("http://localhost:8060", tools.getCurrentAgwHost());
        } finally {
            store.stop();
        }
    }

    @Test
    public void apkDownloadReportsProgressAndCompletion() throws Exception {
        List<Message> messages = new ArrayList<>();
        // Copies each message with obtain, because the looper recycles the original once
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        new ApkDownloadThread("http://localhost:" + server.port() + "/download/kc2011_1.1.apk", handler).start();
        // 100 comes first and 101 last; the final message carries filePath, and the stub's file is
        // 65536 bytes.
        waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == 101);
        assertEquals(100, messages.get(0).what);
        File apk = new File(messages.get(messages.size() - 1).getData().getString("filePath"));
        assertEquals(65536, apk.length());

        // A chunked reply has no Content-Length.
        HttpServer chunked = serve(ex -> {
            // A length of 0 makes HttpServer use chunked encoding, so the thread has to read to
            // the end of the stream without a known size.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[30000]);
            ex.close();
        });
        messages.clear();
        new ApkDownloadThread("http://localhost:" + chunked.getAddress().getPort() + "/kc2011_1.2.apk", handler).start();
        waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == 101);
        assertEquals(30000, new File(messages.get(messages.size() - 1).getData().getString("filePath")).length());
        chunked.stop(0);
    }

    private static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress; backlog 0 uses
        // the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
        http.createContext("/", handler);
        http.start();
        return http;
    }

    @Test
    public void addCallLogPutsTheNewestCallFirst() {
        KcCoreService.addCallLog(app, record("1001", 1000));
        KcCoreService.addCallLog(app, record("1002", 2000));
        assertEquals("1002", KcCoreService.callLogViewList.get(0).number);
        KcCoreService.addCallLog(app, record("1001", 3000));
        assertEquals("1001", KcCoreService.callLogViewList.get(0).number);
        assertEquals(2, KcCoreService.callLogViewList.size());
        assertEquals(2, KcCoreService.callLogViewList.get(0).getEntries().size());
    }

    /**
     * Sets only name, number and time; the name is simply the number.
     */
    private static CallLogRecord record(String number, long time) {
        CallLogRecord record = new CallLogRecord();
        record.name = number;
        record.number = number;
        record.time = time;
        return record;
    }
}
