/*
 * A background service plus static helpers that the rest of the app calls to reach the server. On
 * creation it watches the contacts provider and queues the startup requests, which one worker
 * thread runs in order. Other requests go through requstServiceMethod, each on its own thread.
 * returnParamStr builds query text from parameters and stored credentials. The call-log lists and
 * flags are statics shared by every caller.
 */
package com.quadalor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.gl.dialer.ActionConstants;
import com.gl.dialer.CallLogEntry;
import com.gl.dialer.CallLogGroup;
import com.gl.dialer.CallLogRecord;
import com.gl.dialer.CallLogSorter;
import com.gl.dialer.CoreServiceObserver;
import com.gl.dialer.NetworkUtils;
import com.gl.dialer.ServerRequestTask;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 核心服务：向服务器发送请求，启动时执行后台任务，并保存通话记录
 */
public class KcCoreService extends Service {

	/** 下载文件的保存目录 */
	public static String SavePath = null;
	/**
	 * Computed once when the class loads; the path ends with a separator, so file names can be
	 * appended directly.
	 */
	public static String mWldhFilePath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "kc2011" + File.separator;

	public static List<CallLogGroup> callLogs = new ArrayList<CallLogGroup>();
	/** callLogs按最近通话时间排序后的列表，供界面显示 */
	public static List<CallLogGroup> callLogViewList = new ArrayList<CallLogGroup>();

	/**
	 * Written by KcBaseLibActivity on every resume and pause.
	 */
	public static boolean isAppOnForeground = false;
	public static boolean moThreading = false;
	public static boolean sendMsSucc = false;

	/**
	 * Kept so that onDestroy unregisters the same instance onCreate registered.
	 */
	private CoreServiceObserver observer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		observer = new CoreServiceObserver(this, new Handler(Looper.getMainLooper()));
		// Passing true also reports changes to URIs beneath the contacts URI.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, observer);
		startBackgroundTask(this);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	/**
	 * 在后台线程中请求服务器，结果由ServerRequestTask处理
	 */
	public static void requstServiceMethod(Context context, String path, Hashtable params,
			String action, String extra) {
		// Each call gets its own thread, so the results of separate calls arrive in no fixed
		// order.
		new Thread(new ServerRequestTask(context, action, path, params, extra)).start();
	}

	/**
	 * 拼接请求参数：params，extra为"uid"时加上账号，最后加上保存的签名token
	 */
	public static String returnParamStr(Context context, Hashtable params, String extra) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Hashtable iteration order is unspecified, so parameter order can vary; values are
			// URL-encoded but keys are appended as given. Example: {version=2.0} with extra "uid",
			// stored id 42 and token ab gives "version=2.0&uid=42&tk=ab".
			for (Object o : params.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				sb.append(entry.getKey()).append('=')
						.append(Uri.encode(String.valueOf(entry.getValue()))).append('&');
			}
		}
		if ("uid".equals(extra)) {
			sb.append("uid=")
					.append(Uri.encode(KcUserConfig.getDataString(context, "PREFS_ID_OF_KC")))
					.append('&');
		}
		sb.append("tk=").append(Uri.encode(KcUserConfig.getDataString(context, "sign_tk")));
		return sb.toString();
	}

	public static boolean isWifi(Context context) {
		return NetworkUtils.isWifi(context);
	}

	/**
	 * 激活后自动注册：没有账号时用本机号码注册
	 */
	public static void StartAutoRegister(Context context) {
		// Nothing to do once both an id and a password are stored.
		if (KcUserConfig.checkHasAccount(context)) {
			return;
		}
		String phone;
		try {
			phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getLine1Number();
		} catch (SecurityException e) {
			CustomLog.e("KcCoreService", "no permission to read the phone number");
			return;
		}
		if (phone == null || phone.length() == 0) {
			return;
		}
		// Drops the +86 country code, so "+86123" becomes "123".
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		requstServiceMethod(context, "account/register", params("phone", phone),
				"com.kc.logic.register", "key");
	}

	/**
	 * 把记录加到同号码的通话记录组中并重新排序
	 */
	public static void addCallLog(Context context, CallLogRecord record) {
		CallLogGroup group = null;
		// The loop does not stop at the first match, so if two groups share a number the last one
		// gets the entry.
		for (CallLogGroup g : callLogs) {
			if (g.number.equals(record.number)) {
				group = g;
			}
		}
		if (group == null) {
			group = new CallLogGroup(record);
			callLogs.add(group);
		}
		// Inserting at index 0 keeps each group's entries newest first.
		group.getEntries().add(0, new CallLogEntry(record.time));
		CallLogSorter.sortCallLogs();
	}

	/**
	 * 启动时的后台任务：请求升级、配置、注册奖励、活跃上报、通讯录备份信息，首次运行时上报安装和激活。
	 * 请求在一个后台线程中依次发出，第一个请求换得的签名token由后面的请求带上。
	 */
	public static void startBackgroundTask(KcCoreService service) {
		Context context = service;
		final List<ServerRequestTask> tasks = new ArrayList<ServerRequestTask>();
		tasks.add(new ServerRequestTask(context, "com.quadalor.action.upgrade", "config/upgrade",
				params("version", context.getString(R.string.pv)), "key"));
		tasks.add(new ServerRequestTask(context, "com.eliao.action.appserver_template_config",
				"config/template", flag(context, "APPSERVER_TEMPLATE_CONFIG"), "key"));
		tasks.add(new ServerRequestTask(context, "com.eliao.action.ad_config", "config/ad",
				flag(context, "APPSERVER_AD_CONFIG_FLAG"), "key"));
		tasks.add(new ServerRequestTask(context, "com.eliao.action.SIGN_config", "config/sign",
				flag(context, "APPSERVER_SIGN_FLAG"), "key"));
		tasks.add(new ServerRequestTask(context, "com.eliao.action.term_conf_goods_cfg", "config/goods",
				flag(context, "APPSERVER_GOODS_CONFIG_FLAG"), "key"));
		tasks.add(new ServerRequestTask(context, "com.eliao.action.moreappinfo", "config/moreapp",
				flag(context, "APPSERVER_MORECONFIG_FLAG"), "key"));
		tasks.add(new ServerRequestTask(context, "com.kc.getregistergiftinfo", "config/reg_award",
				null, "key"));
		// The active report is skipped when the stored day equals today's date, formatted as
		// yyyy-MM-dd in the default time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!today.equals(KcUserConfig.getDataString(context, "report_on_active_day"))) {
			tasks.add(new ServerRequestTask(context, "com.kc_reportactive", "stat/report_active",
					null, "key"));
		}
		if (KcUserConfig.checkHasAccount(context)) {
			tasks.add(new ServerRequestTask(context, "com.kc.logic.check_contacts", "contacts/check",
					params("num", String.valueOf(KcHttpTools.getContactsCount(context))), "uid"));
		}
		// Defaults to true when the key was never written, so a fresh install queues both the
		// install and the activation report.
		if (KcUserConfig.getDataBoolean(context, "recordinstall", true)) {
			tasks.add(new ServerRequestTask(context, "com.kc.logic.recordinstall", "stat/record_install",
					params("channel", ActionConstants.DEFAULT_CHANNEL), "key"));
			tasks.add(new ServerRequestTask(context, "com.quadalor.action.sas_cpcactive", "stat/cpc_active",
					params("channel", ActionConstants.DEFAULT_CHANNEL), "key"));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (ServerRequestTask task : tasks) {
					// run() is called directly rather than on new threads, so each task finishes
					// before the next begins.
					task.run();
				}
			}
		}).start();
	}

	/**
	 * Hashtable rejects null values with NullPointerException, so callers must pass non-null
	 * strings.
	 */
	private static Hashtable<String, String> params(String key, String value) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(key, value);
		return params;
	}

	/**
	 * 配置请求的参数：已保存的配置版本flag
	 */
	private static Hashtable<String, String> flag(Context context, String flagKey) {
		// The "" default of getDataString keeps the value non-null when no flag has been stored.
		return params("flag", KcUserConfig.getDataString(context, flagKey));
	}
}
