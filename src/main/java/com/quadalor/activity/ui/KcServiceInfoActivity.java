/*
 * Shows a read-only diagnostic screen listing values the client has stored. In onCreate it
 * inflates the info layout and fills its single TextView with one text block. The block is built
 * from a string resource, several KcUserConfig lookups by key and the current server host reported
 * by KcHttpTools. The text is built once and is not refreshed while the screen stays open.
 */
package com.quadalor.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.gl.dialer.ActionConstants;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

public class KcServiceInfoActivity extends Activity {

    TextView infoView;
    
    /**
     * Bound to this activity when the instance is constructed, so every lookup below uses the
     * activity as its context.
     */
    Context context = KcServiceInfoActivity.this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_services_info);
        infoView = (TextView)findViewById(R.id.servce_info);
        // The channel line and the INVITEDFLAG line both read the "invited" key, and only the
        // channel line passes a fallback value. The push state and the access point state are read
        // as ints, and every other entry is read as a string.
        String text = "当前客服端保存的一些信息:\n"
            + "pv:"+ getResources().getString(R.string.pv)
            + "\nV:" + KcUserConfig.getDataString(context, "DfineV") 
            + "\n客服电话:" + KcUserConfig.getDataString(context, "service_phone") 
            + "\n当前渠道号:" + KcUserConfig.getDataString(context, "invited", ActionConstants.DEFAULT_CHANNEL)
            + "\nINVITEDWAY:" + KcUserConfig.getDataString(context, "invitedway") 
            + "\nINVITEDFLAG:" + KcUserConfig.getDataString(context, "invited")
            + "\n当前服务器地址:"+KcHttpTools.getInstance(context).getCurrentAgwHost()
            + "\n本地PUSH状态：" + KcUserConfig.getDataInt(context, "jkey_localpushstate")
            + "\n下次闹铃时间：" + KcUserConfig.getDataString(this, "JKey_PushAlarmStartDate")
            + "\nPUSH消息时间：" + KcUserConfig.getDataString(this, "JKey_PushSendMsgDate")
            + "\n多点接入状态：" + KcUserConfig.getDataInt(context, "jkey_testaccesspointstate");
        infoView.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
