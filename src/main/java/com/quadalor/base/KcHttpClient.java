/*
 * Sends HTTP GET and POST requests with the Apache DefaultHttpClient, and creates a fresh client
 * for each hop and shuts it down afterwards. The installed VsRedirectHandler refuses automatic
 * redirects, so every request method follows 3xx Location headers itself in a do-while loop that
 * maxRedirectCount bounds. excute and excutePost also use the optional proxy and a Dalvik-style
 * User-Agent. They repeat the request once when a non-JSON 200 body contains "go href".
 * excuteDoMaxTime calls excute repeatedly after rewriting the shared uri field. The target URL and
 * all settings live in unsynchronized instance fields.
 */
package com.quadalor.base;

import android.content.Context;
import android.os.Build;

import com.gl.dialer.ActionConstants;
import com.quadalor.KcApplication;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import java.net.URI;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class KcHttpClient {

    /**
     * NetWork time out
     */
    public static int TIME_OUT_DELAY = 10 * 1000;

    /**
     * set socket time out delay
     */
    private int socketTimeout = 10 * 1000;

    /**
     * set connect time out delay
     */
    private int connectTimeout = 10 * 1000;

    /**
     * A null or empty value means a direct connection. Only excute and excutePost read it.
     */
    private String proxyHost;

    /**
     * Becomes 80 when a proxy is used with port 0, and that value is written back into this field.
     */
    private int proxyPort;

    /**
     * uri to visit
     */
    private String uri;

    /**
     * uri encoding
     */
    private String encoding = "utf-8";

    /**
     * max redirect count 
     */
    private int maxRedirectCount = 4;

    /**
     * Log tag for every CustomLog call in this class.
     */
    private final String TAG = "VsHttpClient";

    /**
     * Stores the target. excuteDoMaxTime may later overwrite it.
     */
    public KcHttpClient(String url) {
        this.uri = url;
    }

    /**
     * only suit to GET
     */
    public String excuteGet(Context context) {
        // Remains null unless a 200 response is read. Errors, other statuses and a 3xx without
        // Location all return null.
        String result = null;
        DefaultHttpClient httpClient = null;
        // Starts as uri and is replaced by each Location that gets followed.
        String redirectUrl = uri;
        boolean needExcute = false;
        int redirectCount = 0;
        do {
            HttpResponse response = null;
            try {
                httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet(redirectUrl);
                // Because the handler refuses redirects, a 3xx response arrives at the switch
                // below instead of being followed by the library.
                httpClient.setRedirectHandler(new VsRedirectHandler(this));
                // This method alone uses the socketTimeout and connectTimeout fields. excute and
                // excutePost use the static TIME_OUT_DELAY.
                httpClient.getParams().setIntParameter(
                        "http.socket.timeout", socketTimeout);
                httpClient.getParams().setIntParameter(
                        "http.connection.timeout", connectTimeout);
                CustomLog.i(TAG,"GET:" + redirectUrl);
                //request
                response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                CustomLog.i(TAG , "statusCode:" + statusCode);
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    CustomLog.i(TAG, headers[i].getName() + " = "
                            + headers[i].getValue());
                }
                switch (statusCode) {
                case HttpStatus.SC_OK: //200
                    // The body is decoded with the encoding field, whereas excute and excutePost
                    // always use utf-8.
                    result = EntityUtils.toString(response.getEntity(), encoding);
                    needExcute = false;
                    break;
                case HttpStatus.SC_MOVED_PERMANENTLY: //301
                case HttpStatus.SC_MOVED_TEMPORARILY: //302
                case HttpStatus.SC_SEE_OTHER: //303
                case HttpStatus.SC_TEMPORARY_REDIRECT: //307
                    Header locationHeader = response.getFirstHeader("Location");
                    if(locationHeader != null){
                        redirectUrl = locationHeader.getValue();
                        // The loop runs again only while redirectCount < maxRedirectCount. With
                        // the default of 4, three Location hops are followed, so the fourth
                        // request is the last. If that request is also a 3xx, the method returns
                        // null.
                        redirectCount++;
                        CustomLog.i(TAG , "redirectUrl:" + redirectUrl + ",redirectCount=" + redirectCount);
                        needExcute = true;
                    }else{
                        needExcute = false;
                    }
                    break;
                default:
                    needExcute = false;
                    break;
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                // A timeout ends the loop in the same way as any other exception, and the method
                // returns null.
                needExcute = false;
                CustomLog.e(TAG, e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                needExcute = false;
                CustomLog.e(TAG, e.toString());
            } finally{
                // Runs on every hop, so no connection is reused between hops.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        }while(needExcute && redirectCount < maxRedirectCount);
        return result;
    }

    /**
     * only suit to POST,and params is encoded.
     * @param bytes
     */
    public String excutePost(byte[] bytes) {
        // Returns "" when nothing was read. As in excuteGet, a 3xx hop is followed only while fewer
        // than maxRedirectCount 3xx responses have arrived.
        String result = "";
        // A fresh client is built for each hop inside the loop, and finally shuts each one down.
        DefaultHttpClient httpClient = null;
        boolean needExcute = false;
        int redirectCount = 0;
        // locationCount counts 3xx responses, and redirectCount counts "go href" re-requests. The
        // two limits are independent.
        int locationCount = 0;
        String redirectUrl = uri;
        CustomLog.i(TAG, "uri = " + uri);
        do {
            HttpResponse response = null;
            try {
                httpClient = new DefaultHttpClient();
                // Reset at the start of each hop, so an exception, a non-3xx status or a refused
                // hop ends the loop.
                needExcute = false;
                CustomLog.i(TAG, "proxyHost=" + proxyHost);
                CustomLog.i(TAG, "proxyPort=" + proxyPort);
                if (proxyHost != null && proxyHost.length() > 0) {
                    if(proxyPort == 0 ){
                        // Because this writes the field, later calls on the same instance also use
                        // port 80.
                        proxyPort = 80;
                    }
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
                    httpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }

                HttpPost post = new HttpPost(redirectUrl);
                post.setHeader("Content-Type","application/x-www-form-urlencoded");
                // The same bytes are sent again on every hop, including after a 303, and the
                // method stays POST.
                ByteArrayEntity entity = new ByteArrayEntity(bytes);
                post.setEntity(entity);
                httpClient.setRedirectHandler(new VsRedirectHandler(this));
                // Uses the static TIME_OUT_DELAY, which changes the timeouts of every instance,
                // and not the per-instance timeout fields.
                httpClient.getParams().setIntParameter(
                        "http.socket.timeout", TIME_OUT_DELAY);
                httpClient.getParams().setIntParameter(
                        "http.connection.timeout", TIME_OUT_DELAY);
                String deviceVersion = Build.VERSION.RELEASE;
                String deviceName = Build.MODEL;
                // Substitute values are used only when the Build fields are null.
                deviceVersion = deviceVersion == null ? "2.3.6" : deviceVersion;
                deviceName = deviceName == null ? "HTC Wildfire S A510e"
                        : deviceName;
                String ua = "Dalvik/1.4.0 (Linux; U; Android %S; %S Build/GRK39F)";
                // %S converts its argument to upper case. For example, release "4.4.2" and model
                // "Nexus 5" produce "Dalvik/1.4.0 (Linux; U; Android 4.4.2; NEXUS 5
                // Build/GRK39F)".
                ua = String.format(ua, deviceVersion, deviceName);
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ua);
                response = httpClient.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                CustomLog.i(TAG, "------------------connected---------------------");
                CustomLog.i(TAG, "statusCode = " + statusCode);
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    CustomLog.i(TAG, headers[i].getName() + " = "
                            + headers[i].getValue());
                }
                if(statusCode == HttpStatus.SC_OK){
                    Header contentTypeHeader = response.getFirstHeader("Content-Type");
                    // A non-JSON body that contains "go href" is fetched again from the same
                    // redirectUrl. redirectCount < 2 allows one repeat only, so if the second body
                    // also has "go href", that body is returned.
                    if(contentTypeHeader != null && contentTypeHeader.getValue() != null){
                        result = EntityUtils.toString(response.getEntity(), "utf-8");
                        CustomLog.i(TAG, result);
                        if(contentTypeHeader.getValue().indexOf("json") == -1){
                            if(result.indexOf("go href") != -1){
                                redirectCount ++;
                                if(redirectCount < 2){
                                    needExcute = true;
                                    CustomLog.i(TAG, "need redirect.................");
                                }
                            }
                        }
                    }else{
                        // Without a Content-Type header, the body is returned as it is and the "go
                        // href" check is skipped.
                        result = EntityUtils.toString(response.getEntity(), "utf-8");
                        CustomLog.i(TAG, result);
                    }
                }else if(statusCode == HttpStatus.SC_MOVED_PERMANENTLY ||
                        statusCode == HttpStatus.SC_MOVED_TEMPORARILY ||
                        statusCode == HttpStatus.SC_SEE_OTHER ||
                        statusCode == HttpStatus.SC_TEMPORARY_REDIRECT){
                    Header locationHeader = response.getFirstHeader("Location");
                    // The pre-increment means that with maxRedirectCount 4 the first three 3xx
                    // responses are followed and the fourth is not. In that case result keeps its
                    // earlier value, which is "" unless an earlier 200 set it.
                    if(locationHeader != null && ++locationCount < maxRedirectCount){
                        redirectUrl = locationHeader.getValue();
                        needExcute = true;
                        CustomLog.i(TAG, "need redirect.................");
                    }
                }
            } catch (Exception e) {
                // result keeps its value from earlier hops, so an exception on the first hop
                // returns "".
                e.printStackTrace();
                CustomLog.e(TAG, e.toString());
            } finally {
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        } while (needExcute);
        return result;
    }

    /**
     * 方法描述:最大时间最多请求，超过最大时间到就停止获取
     */
    public String excuteDoMaxTime(long maxTime, Hashtable params, String uri, String encoding){

        // Calls excute() on uri with params until it returns a non-empty string or maxTime ms have
        // passed since the start, and always calls it at least once. For example, maxTime 3000 and
        // calls of about 1000 ms that return "" give about three calls.
        if(params != null){
            // Writes this.uri for good, so later calls on this instance also use the URL with the
            // parameters appended. When params is null, the uri argument is ignored and excute()
            // uses the uri set earlier. The encoding argument only affects the parameter string.
            this.uri = uri + KcCoreService.returnParamStr(KcApplication.getContext(), params, encoding);
        }
        long beginTime = System.currentTimeMillis();
        long usedTime;
        String returns;
        do{
            // excute() turns an exception into the defaultResult string. If that resource is
            // non-empty, a failed request ends this loop at once.
            returns = excute();
            usedTime = System.currentTimeMillis() - beginTime;
            // A null or empty result counts as no answer, and the loop tries again while time
            // remains.
            if(returns != null && returns.length() != 0){
                return returns;
            }
        }while(usedTime < maxTime);
        // Reached only when time runs out. The returned value is the last excute() result.
        try {
            if(params != null){
                // Builds the same URL as before the loop, so it leaves this.uri unchanged.
                String paramStr = KcCoreService.returnParamStr(KcApplication.getContext(), params, encoding);
                this.uri = uri + paramStr;
            }
            // Blocks the calling thread for a further 500 ms after maxTime has passed, before the
            // last result is returned.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returns;
    }
    
    /**
     * GET request through the optional proxy, following redirects
     */
    public String excute() {
        // Returns "" when nothing was read. Its redirect and "go href" rules are the same as in
        // excutePost, but it sends GET.
        String result = "";
        DefaultHttpClient httpClient = null;
        boolean needExcute = false;
        int redirectCount = 0;
        int locationCount = 0;
        String redirectUrl = uri;
        do {
            HttpResponse response = null;
            try {
                httpClient = new DefaultHttpClient();
                // Reset on each hop, so any exception or non-redirect outcome stops the loop.
                needExcute = false;
                if (proxyHost != null && proxyHost.length() > 0) {
                    if(proxyPort == 0 ){
                        // Written back to the field, as in excutePost.
                        proxyPort = 80;
                    }
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
                    httpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                HttpGet httpGet = new HttpGet(redirectUrl);
                // Refusing automatic redirects lets the Location handling below count the hops.
                httpClient.setRedirectHandler(new VsRedirectHandler(this));
                httpClient.getParams().setIntParameter(
                        "http.socket.timeout", TIME_OUT_DELAY);
                httpClient.getParams().setIntParameter(
                        "http.connection.timeout", TIME_OUT_DELAY);
                String deviceVersion = Build.VERSION.RELEASE;
                String deviceName = Build.MODEL;
                deviceVersion = deviceVersion == null ? "2.3.6" : deviceVersion;
                deviceName = deviceName == null ? "HTC Wildfire S A510e"
                        : deviceName;
                String ua = "Dalvik/1.4.0 (Linux; U; Android %S; %S Build/GRK39F)";
                ua = String.format(ua, deviceVersion, deviceName);
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ua);
                response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                CustomLog.i(TAG, "------------------connected---------------------");
                CustomLog.i(TAG, "statusCode = " + statusCode);
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    CustomLog.i(TAG,headers[i].getName() + " = " + headers[i].getValue());
                }
                if(statusCode == HttpStatus.SC_OK){
                    Header contentTypeHeader = response.getFirstHeader("Content-Type");
                    if(contentTypeHeader != null && contentTypeHeader.getValue() != null){
                        result = EntityUtils.toString(response.getEntity(), "utf-8");
                        CustomLog.i(TAG, result);
                        // The body is fetched again once from the same URL when it is not JSON and
                        // contains "go href". A second such body is returned.
                        if(contentTypeHeader.getValue().indexOf("json") == -1){
                            if(result.indexOf("go href") != -1){
                                redirectCount ++;
                                if(redirectCount < 2){
                                    needExcute = true;
                                    CustomLog.i(TAG, "need redirect.................");
                                }
                            }
                        }
                    }else{
                        result = EntityUtils.toString(response.getEntity(), "utf-8");
                        CustomLog.i(TAG, result);
                    }
                }else if(statusCode == HttpStatus.SC_MOVED_PERMANENTLY ||
                        statusCode == HttpStatus.SC_MOVED_TEMPORARILY ||
                        statusCode == HttpStatus.SC_SEE_OTHER ||
                        statusCode == HttpStatus.SC_TEMPORARY_REDIRECT){
                    Header locationHeader = response.getFirstHeader("Location");
                    // With maxRedirectCount 4, at most three Location hops are followed.
                    if(locationHeader != null && ++locationCount < maxRedirectCount){
                        redirectUrl = locationHeader.getValue();
                        needExcute = true;
                        CustomLog.i(TAG, "need redirect.................");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CustomLog.e(TAG , e.getMessage());
                // Any exception replaces the result, including a body read on an earlier hop, with
                // the defaultResult resource text taken from ActionConstants.APP_CONTEXT.
                result = ActionConstants.APP_CONTEXT.getString(R.string.defaultResult);
            } finally {
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        } while (needExcute);
        return result;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * This setting and connectTimeout are read only by excuteGet.
     */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Takes effect on the next hop of excute or excutePost, and excuteGet ignores it.
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Read only by excuteGet. The other request methods decode bodies as utf-8.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getMaxRedirectCount() {
        return maxRedirectCount;
    }

    /**
     * Caps the 3xx hops in all three request methods. As traced above, a value of n allows n-1
     * Location hops.
     */
    public void setMaxRedirectCount(int maxRedirectCount) {
        this.maxRedirectCount = maxRedirectCount;
    }

    /**
     * Answers false to every redirect request, so the client returns each 3xx response unchanged
     * to the loops above.
     */
    static class VsRedirectHandler implements RedirectHandler {
        final KcHttpClient httpClient;

        public VsRedirectHandler(KcHttpClient kchttpclient){
            super();
            httpClient = kchttpclient;
        }

        /* (non-Javadoc)
         * @see org.apache.http.client.RedirectHandler#getLocationURI(org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
         */
        public URI getLocationURI(HttpResponse response, HttpContext context) {
            // The client asks for a location only after a redirect has been accepted, which
            // isRedirectRequested never does.
            return null;
        }

        /* (non-Javadoc)
         * @see org.apache.http.client.RedirectHandler#isRedirectRequested(org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
         */
        public boolean isRedirectRequested(HttpResponse response,
                HttpContext context) {
            return false;
        }
    }
}
