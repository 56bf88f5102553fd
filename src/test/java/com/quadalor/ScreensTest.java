/*
 * Opens single screens with prepared settings and checks what they show or start: service info,
 * area-code entry, the call bills page and the promotion offers list. Settings are written to
 * KcUserConfig before each activity starts, and intents are followed from one screen to the next
 * with next().
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.dialer.DialUtils;
import com.gl.dialer.ServerRequestTask;
import com.quadalor.activity.KcHtmlActivity;
import com.quadalor.activity.phone.KcCodeAddActivity;
import com.quadalor.activity.service.KcFavourableActivity;
import com.quadalor.activity.ui.KcServiceInfoActivity;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends KcTestBase {

    @Test
    public void serviceInfoListsStoredSettings() {
        KcUserConfig.setData(app, "service_phone", "4008001234");
        KcServiceInfoActivity info = start(KcServiceInfoActivity.class, new Intent());
        String text = ((TextView) info.findViewById(R.id.servce_info)).getText().toString();
        assertTrue(text.contains("客服电话:4008001234"));
        assertTrue(text.contains("当前渠道号:1000"));
        // The server address shown comes from jkey_url_port as KcTestBase set it.
        assertTrue(text.contains("当前服务器地址:http://localhost:" + server.port()));
    }

    @Test
    public void areaCodeRefusesEmptyAndMalformedAndShowsTheSavedCode() {
        KcCodeAddActivity screen = start(KcCodeAddActivity.class, new Intent());
        EditText input = (EditText) screen.findViewById(R.id.Inputcode);
        // An empty field only shows a toast; 755 is refused without saving or closing; 021 is
        // saved and closes the screen.
        screen.findViewById(R.id.DocodeButton).performClick();
        assertEquals("请输入区号", ShadowToast.getTextOfLatestToast());
        input.setText("755");
        screen.findViewById(R.id.DocodeButton).performClick();
        assertEquals("", KcUserConfig.getDataString(app, "codesetting"));
        assertFalse(screen.isFinishing());
        input.setText("021");
        screen.findViewById(R.id.DocodeButton).performClick();
        assertTrue(screen.isFinishing());
        // A new instance reads the saved code back into addcode_info.
        KcCodeAddActivity again = start(KcCodeAddActivity.class, new Intent());
        assertTrue(((TextView) again.findViewById(R.id.addcode_info)).getText().toString().endsWith("021"));
    }

    @Test
    public void callBillsPageOpensTheStoredCallLogAddress() {
        KcUserConfig.setData(app, "call_log", "http://localhost:" + server.port() + "/wap/call_log");
        KC2011 host = start(KC2011.class, new Intent(app, KC2011.class));
        DialUtils.showCallBillsPage(host);
        Intent page = next(host);
        // showCallBillsPage passes the stored call_log address on in the url extra.
        assertEquals("http://localhost:" + server.port() + "/wap/call_log", page.getStringExtra("url"));
        KcHtmlActivity html = start(KcHtmlActivity.class, page);
        assertEquals("通话账单", ((TextView) html.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void promotionLinkOpensOffersWhichRefreshWithNewGoods() {
        KC2011 host = start(KC2011.class, new Intent(app, KC2011.class));
        TextView title = new TextView(host);
        TextView promotion = new TextView(host);
        DialUtils.showPromotion(title, promotion, "充值有礼", host);
        Spannable text = (Spannable) promotion.getText();
        // The first ClickableSpan showPromotion put on the text opens the offers screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(promotion);
        KcFavourableActivity offers = start(KcFavourableActivity.class, next(host));
        ListView list = (ListView) offers.findViewById(R.id.screen_list);
        // The list starts empty; running the goods task fills it with two goods from the stub.
        assertEquals(0, list.getAdapter().getCount());
        // run is called directly on the test thread, and waitFor then idles the looper until the
        // adapter shows the new goods.
        new ServerRequestTask(app, "com.eliao.action.term_conf_goods_cfg", "config/goods", null, "key").run();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("充50元送50元"));
    }
}
