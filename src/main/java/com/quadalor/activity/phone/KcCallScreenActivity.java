/*
 * Runs the screen shown while a callback call is placed and answered. At creation it reads a
 * "call_screen" flag from the config.properties asset. If that flag is "yes" and the stored
 * auto-answer setting is on, it shows a full-screen overlay window through WindowManager;
 * otherwise it uses the activity's own layout. Most methods re-check that same condition to pick
 * which view tree to use. startCall asks the core service to place the call, and handleKcBroadcast
 * turns the JSON reply into handler messages. handleBaseMessage then binds the call-state
 * listener, shows reasons, animates the calling icon, refreshes the duration and schedules delayed
 * checks that end in endCall.
 */
package com.quadalor.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.dialer.PhoneServiceInterface;
import com.gl.dialer.ActivityHandler;
import com.gl.dialer.PhoneServiceFactory;
import com.gl.dialer.CallStateListener;
import com.gl.dialer.ExitClickListener;
import com.gl.dialer.LoadSpeakClickListener;
import com.gl.dialer.EndCallClickListener;
import com.gl.dialer.CallStateReceiver;
import com.gl.dialer.DurationTimerTask;
import com.gl.dialer.LocalAreaLookupTask;
import com.gl.dialer.CallSetupHelper;
import com.gl.dialer.CallLogRecord;
import com.gl.dialer.ActionConstants;
import com.quadalor.KC2011;
import com.quadalor.activity.KcBaseActivity;
import com.quadalor.activity.KcBaseLibActivity;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Network;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.umeng.analytics.MobclickAgent;
import com.yuntongdianhua.R;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

/**
 * 回拨电话界面Activity
 */
public class KcCallScreenActivity extends KcBaseActivity {
    /**
     * 回拨展示信息框，用于刷新通话时间和计时展示时间
     */
    private TextView stateView;
    /**
     * 回拨页面退出按钮
     */
    private ImageView exitView;
    /**
     * 我的回拨页面左下角"免提"按钮
     */
    private LinearLayout loadSpeakLayout;
    /**
     * 我的回拨页面中底部"挂机"按钮
     */
    private LinearLayout endCallLayout;
    /**
     * 本地区域展示框，用于展示本地区域的省份、城市及运营商名称
     */
    private TextView localNameView;
    /**
     * 被叫电话号码
     */
    private String calledNumber;
    /**
     * 被叫名称
     */
    private String calledName;
    /**
     * 页面加载时传值
     */
    private String localName;
    /**
     * Text shown by the msgShowReason case; it is set from the server reply, or from a resource
     * string when parsing fails, before that message is sent.
     */
    private String reason = null;
    private final String logTag = "CallScreenActivity";
    /**
     * Platform API level, parsed from the string form of the SDK version.
     */
    public int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    private PhoneServiceInterface phoneService;
    /**
     * Static, so one timer is shared by all instances; startDurationTimer replaces it and
     * onDestroy cancels it.
     */
    public static Timer timer = null;
    /**
     * Read and written only through the static isActive and setActive accessors.
     */
    private boolean active = false;
    /**
     * Handler message codes dispatched in handleBaseMessage; each value must stay distinct, and
     * codes 11, 12 and 13 post one another in a loop to animate the calling icon.
     */
    private final int msgInitPermission = 23;
    private final int msgCheckHangup = 0;
    private final int msgCallStarted = 1;
    private final int msgShowReason = 2;
    private final int msgKillSecurityApps = 3;
    private final int msgAutoAnswerFlag = 5;
    private final int msgRefreshDuration = 6;
    private final int msgAutoHangup = 24;
    private final int msgIconFrame1 = 11;
    private final int msgIconFrame2 = 12;
    private final int msgIconFrame3 = 13;
    private final int msgSetLocalName = 100;
    private final int msgAnswerTimeout = 20;
    /**
     * Counters owned by this screen but updated from outside through the static accessors;
     * durationSeconds is what the msgRefreshDuration case renders.
     */
    private int elapsedCount = 0;
    private int ringCount = 0;
    private int answerCount = 0;
    private int durationSeconds = 0;
    private ImageView callingIconView;
    /**
     * Defaults to "" so that, if the asset cannot be read, every equals("yes") check fails and the
     * plain layout is used.
     */
    private String callScreenSetting = "";
    /**
     * Cleared by startCall and set once a reason has been shown, which marks that the dial attempt
     * has finished.
     */
    boolean hasDialed;
    /**
     * 主界面“我的回拨”悬浮窗视图
     */
    private View specialView;
    /**
     * 为退出按钮设置点击事件
     */
    private View.OnClickListener exitClickListener = new ExitClickListener(
            this);
    /**
     * 为“免提”按钮设置点击事件
     */
    private View.OnClickListener loadSpeakClickListener = new LoadSpeakClickListener(
            this);
    /**
     * 为“挂机”按钮设置点击事件
     */
    private View.OnClickListener endCallClickListener = new EndCallClickListener(
            this);
    /**
     * 用于回拨中状态
     */
    private BroadcastReceiver callStateReceiver = new CallStateReceiver(this);

    /**
     * 是否已触发自动接听检测
     */
    boolean autoAnswerTriggered = false;
    /**
     * Voice-call volume captured by enableSpeaker before it raises the volume to maximum;
     * disableSpeaker restores it.
     */
    private int savedVolume = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            Properties properties = new Properties();
            // A missing "call_screen" key yields "yes"; a missing or unreadable asset leaves
            // callScreenSetting as "".
            InputStream in = getAssets().open("config.properties");
            properties.load(in);
            in.close();
            callScreenSetting = properties.getProperty("call_screen", "yes");
            properties.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 开启时以悬浮窗展示回拨界面
        if (callScreenSetting.equals("yes")
                && KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            // Inflated with no parent because the view is added to WindowManager as its own window
            // rather than to this activity.
            specialView = LayoutInflater.from(mContext).inflate(
                    R.layout.kc_layout_special_view, null);
            showTopWindow(specialView);
        } else {
            setContentView(R.layout.kc_call_screen);
        }
        setupWindow();
        // Must come after the layout or overlay is in place, because updateCalledName looks up
        // views in whichever one is active.
        readIntentExtras();
        if (callScreenSetting.equals("yes")
                && KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            stateView = (TextView) specialView
                    .findViewById(R.id.txt_call_state);
            loadSpeakLayout = (LinearLayout) specialView
                    .findViewById(R.id.layout_loadspeak);
            endCallLayout = (LinearLayout) specialView
                    .findViewById(R.id.layout_endcall);
            exitView = (ImageView) specialView.findViewById(R.id.call_screen_exit);
            exitView.setOnClickListener(exitClickListener);
            loadSpeakLayout.setOnClickListener(loadSpeakClickListener);
            endCallLayout.setOnClickListener(endCallClickListener);
            // Only overlay mode starts the per-second timer, and only overlay mode assigns
            // stateView, which the msgRefreshDuration case writes to.
            startDurationTimer();
        } else {
            callingIconView = (ImageView) findViewById(R.id.calling_icon);
            callingIconView.setVisibility(View.VISIBLE);
            // Starts the three-frame icon loop at frame 2 after 500 ms; the loop keeps running
            // while the icon stays visible.
            mBaseHandler.sendEmptyMessageDelayed(msgIconFrame2, 500);
        }
        KC2011.callScreenShowing = true;
        // 处理回拨状态提示
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionConstants.CALL_STATE_ACTION);
        registerReceiver(callStateReceiver, filter);
        // Hands call setup to CallSetupHelper on the handler thread, which also receives the
        // handler for its own use.
        mBaseHandler.sendEmptyMessage(msgInitPermission);
    }

    /**
     * 读取intent中的必需参数
     */
    private void readIntentExtras() {
        // With no extras, calledNumber and calledName stay null and no view text is set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            calledNumber = extras.getString("called_num");
            // Strips dashes, e.g. "0755-1234" becomes "07551234", before the number is sent to the
            // service or logged.
            calledNumber = calledNumber.replaceAll("-", "");// 去掉程序中带进来的 -
            calledName = extras.getString("called_name");
            localName = extras.getString("local_name");
            updateCalledName();
        }
    }

    /**
     * 界面UI初始化
     */
    private void updateCalledName() {
        // An empty or missing name falls back to the number, so the screen always has a label for
        // the callee.
        if (calledName == null || calledName.length() < 1) {
            calledName = calledNumber;
        }
        CustomLog.i(logTag, "mCalledName2=" + calledName);
        //callScreenSetting.equals("yes")为开启状态
        if (callScreenSetting.equals("yes") && KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            ((TextView) specialView.findViewById(R.id.calling_name)).setText(calledName);
        } else {
            ((TextView) findViewById(R.id.calling_name)).setText(calledName);
        }
        if (callScreenSetting.equals("yes")
                && KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            localNameView = (TextView) specialView
                    .findViewById(R.id.calling_local);
        } else {
            localNameView = (TextView) findViewById(R.id.calling_local);
        }
        // With no local area passed in, a background lookup runs; localNameView must already be
        // assigned so a later msgSetLocalName message can fill it.
        if (localName == null || "".equals(localName)) {
            // 查询本地所属城市
            new Thread(new LocalAreaLookupTask(this)).start();
        } else {
            localNameView.setText(localName);
        }
    }

    /**
     * Gives the window a dithered gray-to-black vertical gradient background in 32-bit RGBA
     * format.
     */
    private void setupWindow() {
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        final int colors[] = new int[]{Color.GRAY, Color.BLACK};
        GradientDrawable grad = new GradientDrawable(orientation, colors);
        grad.setDither(true);
        getWindow().setBackgroundDrawable(grad);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Runs on the handler thread, so the view updates here are made on the thread that owns
     * mBaseHandler.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case msgInitPermission:
                try {
                    CallSetupHelper.setup(mContext, mBaseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case msgCheckHangup:
                // Stops call-state updates before closing, so the listener does not post more
                // messages to a finishing screen.
                if (telephonyManager != null && phoneStateListener != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                // In overlay mode the screen closes only after the auto-answer flag was set; the
                // plain screen always closes.
                if (callScreenSetting.equals("yes")
                        && KcUserConfig.getDataBoolean(mContext,
                        KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                    if (autoAnswerTriggered) {
                        endCall();
                    }
                } else {
                    endCall();
                }
                break;
            case msgCallStarted:
                // The auto-answer setting defaults to true when unset, so the phone service is
                // bound unless it was turned off.
                if (KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                    bindPhoneService();
                }
                try {
                    // Blocks the handler thread for 200 ms before reading the caller number that
                    // handleKcBroadcast stored.
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                String callerNumber = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
                String calling = getString(R.string.callrequestok) + callerNumber;
                if (callScreenSetting.equals("yes")
                        && KcUserConfig.getDataBoolean(mContext,
                        KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                    // 悬浮窗模式下不显示请求结果文字
                } else {
                    setCallingLocal(calling);
                    TextView textView = (TextView) findViewById(R.id.calling_text2);
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            // With the flag not "yes", there is no break here, so execution falls through into
            // msgShowReason. For example, when the asset is unreadable, the message posted 15 s
            // after binding shows the reason and schedules a hang-up 5 s later.
            case msgAutoAnswerFlag:
                if (callScreenSetting.equals("yes")) {
                    autoAnswerTriggered = true;
                    break;
                }
                // 未开启时继续按显示原因处理
            case msgShowReason:
                setCallingLocal(reason);
                // Gives the user 5 seconds to read the reason before the msgCheckHangup case
                // closes the screen.
                mBaseHandler.sendEmptyMessageDelayed(msgCheckHangup, 5000);
                hasDialed = true;
                break;
            case msgKillSecurityApps:
                // 检测是否安装了360或腾讯管家
                isPackageInstalled("com.qihoo360.mobilesafe");// 360安全卫士
                isPackageInstalled("com.tencent.qqphonebook");//手机管家
                break;
            case msgRefreshDuration:
                // Relies on stateView, which is assigned only in overlay mode, where the duration
                // timer runs.
                stateView.setText(formatDuration(durationSeconds));
                break;
            case msgIconFrame1:
                // Each frame reschedules the next only while the icon is visible, so hiding the
                // icon ends the 1→2→3→1 loop at 500 ms per frame.
                if (callingIconView.getVisibility() == View.VISIBLE) {
                    callingIconView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.calling_icon_1));
                    mBaseHandler.sendEmptyMessageDelayed(msgIconFrame2, 500);
                }
                break;
            case msgIconFrame2:
                if (callingIconView.getVisibility() == View.VISIBLE) {
                    callingIconView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.calling_icon_2));
                    mBaseHandler.sendEmptyMessageDelayed(msgIconFrame3, 500);
                }
                break;
            case msgIconFrame3:
                if (callingIconView.getVisibility() == View.VISIBLE) {
                    callingIconView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.calling_icon_3));
                    mBaseHandler.sendEmptyMessageDelayed(msgIconFrame1, 500);
                }
                break;
            // Posted by onResume 15 s after each resume; it closes the screen unless the
            // auto-answer flag was set in time.
            case msgAnswerTimeout:
                if (!autoAnswerTriggered) {
                    endCall();
                }
                break;
            case msgAutoHangup:
                if (callScreenSetting.equals("yes")
                        && KcUserConfig.getDataBoolean(mContext,
                        KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
                    // Closes the overlay and the activity only when CallStateListener reports that
                    // no call is in progress.
                    if (!CallStateListener.inCall) {
                        clearTopWindow(specialView);
                        finish();
                    }
                }
                break;
            case msgSetLocalName:
                // Expects the area text under the bundle key "local".
                Bundle bundle = msg.getData();
                localNameView.setText(bundle.getString("local"));
                break;
            default:
                break;
        }
    }

    /**
     * 处理回拨响应
     */
    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        String callJson = intent.getStringExtra("msg");
        /**
         * 定义Message用于传递参数。
         */
        Message msg = mBaseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject callResult = new JSONObject(callJson);
            String result = callResult.getString("result");
            CustomLog.i(logTag, "callResult =" + result);
            if (result.equals("0")) {
                String caller = KcJsonTool.GetStringFromJSON(callResult, "caller");
                // The caller number is stored only when non-empty, so an empty field keeps the
                // number saved earlier.
                if (caller.length() > 0) {
                    KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", caller);
                }

                // 统计回拨次数+1
                MobclickAgent.onEvent(context,
                        "dnUndirectCallTimes");
                msg.what = msgCallStarted;
                // Adds a local call-log entry stamped with the current time in milliseconds.
                CallLogRecord callLogRecord = new CallLogRecord();
                callLogRecord.name = calledName;
                callLogRecord.number = calledNumber;
                callLogRecord.localName = localName;
                callLogRecord.time = System.currentTimeMillis();
                callLogRecord.callType = "2";
                callLogRecord.callMode = "2";
                callLogRecord.status = 1;
               KcCoreService.addCallLog(mContext, callLogRecord);
            } else if (result.equals("14")) {
                reason = callResult.getString("reason");
                msg.what = msgShowReason;
                Intent intent1 = new Intent(mContext, KcDialogActivity.class);
                intent1.putExtra("messagetitle", "绑定手机");
                intent1.putExtra("messagebody", "回拨需要绑定手机才能使用！");
                intent1.putExtra("messagelink", "403");
                intent1.putExtra("messagelinktype", "in");
                intent1.putExtra("messagebuttontext", "立即绑定");
                startActivity(intent1);
            } else if (result.equals("-99") && !Network.isAvailable(context)) {
                // Returns before sendMessage, so no handler message is posted in this case.
                return;
            } else {
                reason = callResult.getString("reason");
                msg.what = msgShowReason;
            }
        } catch (Exception e) {
            // Malformed JSON or a missing "result" or "reason" field lands here with a generic
            // service error.
            reason = getResources().getString(R.string.servicer_wrong);
            msg.what = msgShowReason;
        }
        // The bundle is empty; the data for the message travels through the reason field instead.
        msg.setData(bundle);
        mBaseHandler.sendMessage(msg);
    }

    public void startCall() {
        // Replaces any earlier receiver so a repeated call does not register two receivers. The
        // filter action matches the reply action given to requstServiceMethod, so the service's
        // answer is delivered to the new receiver.
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.call");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        hasDialed = false;
        setCallingText(R.string.callrequest);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("callee", calledNumber);
        KcCoreService.requstServiceMethod(mContext,
                "call", params,
                "com.kc.logic.call", "uid");
    }

    /**
     * 通过ServiceManager获取电话服务，并监听通话状态。
     */
    public void bindPhoneService() {
        // Reaches the platform's hidden ServiceManager by reflection to fetch the "phone" binder.
        // On any failure the exception is printed and phoneService keeps its earlier value, null
        // on the first call, which is still passed to CallStateListener.
        try {
            Class clsSrvMgr = Class.forName("android.os.ServiceManager");
            Method declaredMethod = clsSrvMgr.getMethod("getService",
                    String.class);
            IBinder ibind = (IBinder) declaredMethod.invoke(null,
                    "phone");
            phoneService = PhoneServiceFactory.asInterface(ibind);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener(phoneService, mBaseHandler);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        // 15秒后检查自动接听状态
        Message msg = new Message();
        msg.what = msgAutoAnswerFlag;
        mBaseHandler.sendMessageDelayed(msg, 15 * 1000);
    }

    /**
     * 关闭回拨界面
     */
    private void endCall() {
        // The overlay is a separate window added through WindowManager, so finish alone would
        // leave it on screen; it is removed first.
        if (callScreenSetting.equals("yes")
                && KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            clearTopWindow(specialView);
            finish();
        } else {
            finish();
        }
    }
    /**
     * 禁用扬声器
     */
    public void disableSpeaker() {
        // Acts only when the speaker is on, then restores the volume captured by the last
        // enableSpeaker call.
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 启用扬声器
     */
    public void enableSpeaker() {
        // Saves the current voice-call volume on every call. It then turns the speaker on and sets
        // maximum volume only if the speaker was off. For example, with volume 3 of 5, it saves 3
        // and sets 5.
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 格式化时间
     */
    public static String formatDuration(int duration){
        // Splits a count of seconds into hours, minutes and seconds, zero-padding each part to two
        // digits and omitting hours when there are none. For example, 75 gives "01:15", 3725 gives
        // "01:02:05", and 36005 gives "10:00:05", with no pad once hours reach 10.
        String s = "00:00";

        int remainsec = (duration % 3600);
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        if(duration > 3600){
            hours = (duration/3600);
            if(remainsec == 0){
                minutes = 0;
                seconds = 0;
            }
            else if(remainsec >= 60){
                minutes = (remainsec/60);

                if(remainsec%60 == 0){
                    seconds = 0;
                }
                else{
                    seconds = remainsec%60;
                }

            }
            else{
                seconds = remainsec;
            }
        }
        else{
            hours = 0;

            minutes = (duration/60);

            if(duration%60 == 0){
                seconds = 0;
            }
            else{
                seconds = duration%60;
            }
        }

        if(hours < 10)
        {
            if(hours >= 1){
                s = "0"+hours+":";

                if( minutes < 10){
                    s += "0" + minutes + ":";
                }
                else{
                    s += minutes+":";
                }

                if( seconds < 10){
                    s += "0" + seconds;
                }
                else{
                    s += seconds;
                }

            }
            else{
                if( minutes < 10){
                    s = "0" + minutes  + ":";
                }
                else{
                    s =  minutes + ":";
                }

                if( seconds < 10){
                    s += "0" + seconds;
                }
                else{
                    s += seconds;
                }
            }
        }
        else
        {
            s = "" + hours + ":";

            if( minutes < 10){
                s += "0" + minutes + ":";
            }
            else{
                s += minutes+":";
            }

            if( seconds < 10){
                s += "0" + seconds;
            }
            else{
                s += seconds;
            }
        }

        return s;
    }

    /**
     * 移除回拨界面
     */
    public void clearTopWindow(View view) {
        // Removes the view only when it is non-null and currently shown, so calling this twice or
        // before the overlay appears does nothing.
        if (view != null) {
            if (view.isShown()) {
                WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                mWindowManager.removeView(view);
            }
        }
    }
    /**
     * 展示回拨界面
     */
    public void showTopWindow(View view) {
        // Adds the view as a full-screen TYPE_PRIORITY_PHONE window at 0,0 through the application
        // context, so the window is not tied to this activity's own window.
        WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.x = 0;
        lp.y = 0;
        mWindowManager.addView(view, lp);
    }

    /**
     * Only the plain layout has the calling_text view, so overlay mode skips this update.
     */
    private void setCallingText(int resId) {
        if (!callScreenSetting.equals("yes")
                || !KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            ((TextView) findViewById(R.id.calling_text)).setText(resId);
        }
    }

    /**
     * Overlay mode writes to the overlay's area field; the plain layout writes to its status line
     * instead.
     */
    private void setCallingLocal(String str) {
        if (callScreenSetting.equals("yes")
                && KcUserConfig.getDataBoolean(mContext,
                KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
            ((TextView) specialView.findViewById(R.id.calling_local))
                    .setText(str);
        } else {
            ((TextView) findViewById(R.id.calling_text)).setText(str);
        }
    }

    /**
     * Runs DurationTimerTask immediately and then every 1000 ms at a fixed rate on the timer's own
     * thread.
     */
    public void startDurationTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new DurationTimerTask(this), 0,
                1000);
    }

    /**
     * Compares names case-insensitively in a linear scan of every installed package.
     */
    protected boolean isPackageInstalled(String packagename) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> appList = pm.getInstalledPackages(0);
        for (int i = 0; i < appList.size(); i++) {
            String pn = appList.get(i).packageName;
            if (pn.equalsIgnoreCase(packagename)) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onResume() {
        // 15秒后检查是否已接听，未接听则关闭回拨窗口
        mBaseHandler.sendEmptyMessageDelayed(msgAnswerTimeout, 15 * 1000);
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, including the overlay, and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            endCall();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Without the "yes" flag, leaving the screen ends it; with the flag, the overlay window
        // stays up independently of the activity.
        if (!callScreenSetting.equals("yes")) {
            endCall();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
        }
        // Matches bindPhoneService and startDurationTimer, for a screen closed by back or timeout.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Static accessors that take the activity explicitly, giving outside classes access to its
     * private views, counters, handler and context.
     */
    public static View getSpecialView(KcCallScreenActivity activity) {
        return activity.specialView;
    }

    public static void setRingCount(KcCallScreenActivity activity, int count) {
        activity.ringCount = count;
    }

    public static void setActive(KcCallScreenActivity activity, boolean active) {
        activity.active = active;
    }

    public static void requestEndCall(KcCallScreenActivity activity) {
        activity.endCall();
    }

    public static void setAnswerCount(KcCallScreenActivity activity, int count) {
        activity.answerCount = count;
    }

    public static void setDurationSeconds(KcCallScreenActivity activity, int seconds) {
        activity.durationSeconds = seconds;
    }

    public static boolean isActive(KcCallScreenActivity activity) {
        return activity.active;
    }

    public static LinearLayout getLoadSpeakLayout(KcCallScreenActivity activity) {
        return activity.loadSpeakLayout;
    }

    public static void setElapsedCount(KcCallScreenActivity activity, int count) {
        activity.elapsedCount = count;
    }

    public static Context getActivityContext(KcCallScreenActivity activity) {
        return activity.mContext;
    }

    public static int getRingCount(KcCallScreenActivity activity) {
        return activity.ringCount;
    }

    public static int getAnswerCount(KcCallScreenActivity activity) {
        return activity.answerCount;
    }

    public static int getElapsedCount(KcCallScreenActivity activity) {
        return activity.elapsedCount;
    }

    public static ActivityHandler getBaseHandler(KcCallScreenActivity activity) {
        return activity.mBaseHandler;
    }

    public static int getDurationSeconds(KcCallScreenActivity activity) {
        return activity.durationSeconds;
    }

    public static String getCalledNumber(KcCallScreenActivity activity) {
        return activity.calledNumber;
    }
}
