/*
 * Sends a blocking GET login request with the account id and password and returns the server's
 * JSON answer. The URL is built from the current gateway host, the version and brand id string
 * resources, then /account/login and the query string that KcCoreService.returnParamStr builds
 * from the parameters.
 */
package com.gl.dialer;

import android.content.Context;

import com.quadalor.base.KcHttpTools;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import java.util.Hashtable;

/**
 * 账号登录请求
 */
public class AccountLogin {

    /**
     * 同步登录，返回服务器的应答，没有应答时为null
     */
    public static JSONObject login(String id, String password, Context context) {
        // Hashtable refuses null values, so a null id or password throws NullPointerException
        // before any request is made.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("account", id);
        params.put("pwd", password);
        String url = KcHttpTools.getInstance(context).getCurrentAgwHost()
                + "/" + context.getResources().getString(R.string.uri_verson)
                + "/" + context.getResources().getString(R.string.brandid)
                + "/account/login?" + KcCoreService.returnParamStr(context, params, "key");
        // The second argument is whether KcCoreService reports the device as on Wi-Fi.
        return KcHttpTools.getInstance(context).doGetMethod(url, KcCoreService.isWifi(context));
    }
}
