/*
 * Runnable that sends one request to an endpoint built from the current gateway host, the version
 * and brand resources and a path, then hands the reply to a handler chosen by the action string.
 * The contacts-backup action is sent by POST and every other action by GET. A "403" result goes
 * through checkSignToken, which may store fresh sign values or log in again; when it reports
 * success the same request is reissued through the core service and this task dispatches nothing.
 * Otherwise the finally block passes the parsed root, which is null when there was no network or
 * no reply, to a handler that stores fields in user config or preferences and sometimes
 * broadcasts. Unmatched actions broadcast the reply text to the app's own package.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.db.provider.KcMoreApp;
import com.quadalor.item.KcMoreAppItem;
import com.quadalor.item.KcMoreAppItemList;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 请求网络并且解析
 */
public class ServerRequestTask implements Runnable {
	private final Context context;
	private final String action;
	private final String extraParam;
	/**
	 * Request arguments, used both to build this request's parameter string and to reissue the
	 * identical request after a 403.
	 */
	private final Hashtable params;
	private final String path;

	public ServerRequestTask(Context context, String action, String path,
			Hashtable params, String extraParam) {

		this.context = context;
		this.action = action;
		this.path = path;
		this.params = params;
		this.extraParam = extraParam;
	}

	/**
	 * Fetch, then dispatch: the dispatch sits in finally so that a missing network or a thrown
	 * exception still reaches a handler or the fallback broadcast.
	 */
	@Override
	public void run() {
		JSONObject root = null;
		// Starts as the defaultResult resource so the fallback broadcast carries a message even
		// when no reply is parsed.
		String json = context.getResources().getString(
				R.string.defaultResult);
		boolean retried = false;
		try {
			if (KcNetWorkTools.isNetworkAvailable(context)) {

				// The URL takes the form host/uri_verson/brandid/path, with the query string added
				// below for GET.
				String host = KcHttpTools.getInstance(context)
						.getCurrentAgwHost()
						+ "/"
						+ context.getResources().getString(R.string.uri_verson)
						+ "/"
						+ context.getResources().getString(R.string.brandid)
						+ "/" + path;
				String param = KcCoreService.returnParamStr(context, params, extraParam);
				// Only the contacts backup sends the parameter string as a POST body; all other
				// actions append it after "?" and pass the Wi-Fi state to the GET call.
				if (action.equals("com.kc.logic.backup_conacts")) {
					root = KcHttpTools.getInstance(context).sendPostRequest(host, context, param);
				} else {
					root = KcHttpTools.getInstance(context).doGetMethod(
							host + "?" + param, KcCoreService.isWifi(context));
				}
				CustomLog.i("DGK", "SendRequestUrl=" + host + "?" + param);
				if (action.equals("com.eliao.action.moreappinfo")) {
					CustomLog.i("DGK", "root=" + root);
				}
				if (root != null)
					json = root.toString();
				String result = KcJsonTool.GetStringFromJSON(root, "result");
				// The first element of checkSignToken's array decides whether to reissue; the
				// second replaces json, so on a failed login the broadcast message becomes the
				// login result code.
				if (result.equals("403")) {
					Object[] signResult = checkSignToken(context, root, json);
					boolean isSucessfull = (Boolean) signResult[0];
					json = (String) signResult[1];
					if (isSucessfull) {
						// The same request is issued again with the same arguments. Only the
						// retry's response is dispatched; the finally block skips this one.
						retried = true;
						KcCoreService.requstServiceMethod(context, path, params, action, extraParam);
						return;
					}
				}
			}
			// Reached only when no reissue happened, so every logged reply is one that is about to
			// be dispatched.
			CustomLog.i("DGK", "action = " + action + ", json=" + json);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path, including no network and exceptions. After the retry above, the
			// retry's own task dispatches its response instead.
			if (retried) {
				CustomLog.i("DGK", "action = " + action + " retried");
			} else if (action.equals("com.quadalor.action.upgrade")) {
				handleUpgrade(root);
			} else if (action.equals("com.quadalor.action.sas_cpcactive")) {
				handleCpcActive(root);
			} else if (action.equals("com.kc.logic.recordinstall")) {
				handleRecordInstall(root);
			} else if (action.equals("com.kc.getregistergiftinfo")) {
				handleRegAward(root);
			} else if (action
					.equals("com.eliao.action.appserver_template_config")) {
				handleTemplateConfig(root);
			} else if (action.equals("com.eliao.action.moreappinfo")) {
				handleMoreApps(context, root);
			} else if (action.equals("com.eliao.action.SIGN_config")) {
				handleSignConfig(context, root);
			} else if (action.equals("com.eliao.action.term_conf_goods_cfg")) {
				handleGoodsConfig(root);
			} else if (action.equals("com.kc.postsendnote.number")) {
				// 发短信条数
				handlePostSendNote(root);
			} else if (action.equals("com.kc_reportactive")) {
				//激活上报
				handleReportActive(context, root);
			} else if (action.equals("com.kc.logic.check_contacts")) {
				//通讯录备份
				handleContactBackup(context, root);
			} else if (action.equals("com.eliao.action.ad_config")) {
				//广告配置
				handleAdConfig(root);
			} else {
				// Fallback for unlisted actions: the intent carries the action itself, is limited
				// to this package, and holds json under "msg".
				Intent intent = new Intent();
				intent.setAction(action);
				intent.setPackage(context.getPackageName());
				intent.putExtra("msg", json);
				context.sendBroadcast(intent);
			}
		}
	}

	/** 通讯录备份与恢复 */
	private void handleContactBackup(Context context, JSONObject root) {
		try{
			if(root != null && "0".equals(root.getString("result"))) {
				KcUserConfig.setData(context, "ContactServerNum", Integer.parseInt(root.getString("contactnum").trim()));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日 ");
				try{
					String lastbackTime = df2.format(df.parse(KcJsonTool.GetStringFromJSON(root, "lastbackup")));
					KcUserConfig.setData(context, "ContactBakTime", lastbackTime);
				}catch (Exception e) {
					e.printStackTrace();
				}
	              
				try{
					String lastrebackTime = df2.format(df.parse(KcJsonTool.GetStringFromJSON(root, "lastrenew")));
					KcUserConfig.setData(context, "ContactRenewBakTime", lastrebackTime);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * On result 0, stores the flag and the raw data_list text, then builds one category per
	 * data_list entry, each holding its app items, and saves the categories through KcMoreApp. A
	 * missing field anywhere in the loop throws into the inner catch, so insertMoreApp is skipped
	 * while the flag and raw list stay stored.
	 */
	private void handleMoreApps(Context context, JSONObject root) {
		if (root != null) {
			try {
				if (root.getInt("result") == 0) {
					try {
						KcUserConfig.setData(context,
								"APPSERVER_MORECONFIG_FLAG",
								root.getString("flag"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// Called before any item is built; isNewTarget, used for every app below,
						// reads KcMoreApp's static userAppList and userTargetList.
						KcMoreApp.getUserTarget(context);

						KcUserConfig.setData(context,
								"JKey_MoreDataList",
								root.getJSONArray("data_list").toString());
						ArrayList<KcMoreAppItemList> list = new ArrayList<KcMoreAppItemList>();
						JSONArray data_list = root.getJSONArray("data_list");
						if (data_list != null) {
							int data_len = data_list.length();
							for (int i = 0; i < data_len; i++) {
								JSONObject data_objs = data_list.getJSONObject(i);
								KcMoreAppItemList itemList = new KcMoreAppItemList();

								itemList.setId(data_objs.getInt("id"));
								itemList.setImg(data_objs.getString("img"));
								itemList.setName(data_objs.getString("name"));

								// The first category starts selected ("y") and the rest unselected
								// ("n").
								if (i == 0) {
									itemList.setSelected("y");
								} else {
									itemList.setSelected("n");
								}

								JSONArray data_objs_list = data_objs
										.getJSONArray("app_list");

								ArrayList<KcMoreAppItem> list2 = new ArrayList<KcMoreAppItem>();
								int app_len = data_objs_list.length();
								for (int j = 0; j < app_len; j++) {
									JSONObject app_objs = data_objs_list
											.getJSONObject(j);
									String target = app_objs
											.getString("target");
									String pkg_version = app_objs.getString("pkg_version");
									KcMoreAppItem app = new KcMoreAppItem(
											app_objs.getString("name"),
											app_objs.getString("icon"),
											app_objs.getString("type"),
											target, app_objs
													.getString("down_url"),
											pkg_version, app_objs.getString("des"), app_objs.getString("tips"),
											isNewTarget(target, pkg_version), resolveTargetType(target));
									list2.add(app);
								}
								
								itemList.setAppList(list2);
								list.add(itemList);
							}
						}

						KcMoreApp.insertMoreApp(list, context);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each of the three stored values has its own try, so one missing entry does not block the
	 * others; a missing wap_target_url, however, throws to the outer catch and none of the three
	 * is stored, the flag included.
	 */
	private void handleTemplateConfig(JSONObject root) {
		if (root != null) {
			try {
				if (root.getInt("result") == 0) {
					JSONObject wap_target_url = root
							.getJSONObject("wap_target_url");

					try {
						JSONObject wap_account_details = wap_target_url
								.getJSONObject("wap_account_details");
						KcUserConfig.setData(context,
								"account_details",
								wap_account_details.getString("url"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						KcUserConfig.setData(context,
								"APPSERVER_TEMPLATE_CONFIG",
								root.getString("flag"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						JSONObject wap_call_log = wap_target_url
								.getJSONObject("wap_call_log");
						KcUserConfig.setData(context,
								"call_log",
								wap_call_log.getString("url"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On result 0, clears recordinstall and records who invited the user: invitedflag "1" stores
	 * channelid with way "ad", any other value stores invitedby and invitedway as sent.
	 */
	private void handleCpcActive(JSONObject root) {
		if (root != null) {
			try {
				if (root.getInt("result") == 0) {
					KcUserConfig.setData(context,
							"recordinstall", false);

					if (root.getString("invitedflag").equals(
							"1")) {
						KcUserConfig.setData(context,
								"invitedway", "ad");
						KcUserConfig.setData(context, "invited",
								root.getString("channelid"));
					} else {
						KcUserConfig.setData(context, "invited",
								root.getString("invitedby"));
						KcUserConfig.setData(context,
								"invitedway",
								root.getString("invitedway"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 处理自动登陆
			KcCoreService.StartAutoRegister(context);
		}
	}
	
	/**
	 * Stores the flag in user config, then writes twelve ad entries straight into the
	 * "PREFS_KC2011" preferences (mode 0, private), each key being "JKEY_AD_CONFIG_" plus the data
	 * key, and saves them in one synchronous commit. A missing "data" object throws before any
	 * entry is written.
	 */
	private void handleAdConfig(JSONObject root) {
		try {
			if (root != null) {
				if (root.getInt("result") == 0) {
					try {
						KcUserConfig.setData(context,
								"APPSERVER_AD_CONFIG_FLAG",
								root.getString("flag"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					JSONObject data = root.getJSONObject("data");
					SharedPreferences settings = context
							.getSharedPreferences("PREFS_KC2011", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("JKEY_AD_CONFIG_300001",
							KcJsonTool.GetStringFromJSON(data, "300001"));

					editor.putString("JKEY_AD_CONFIG_000001",
							KcJsonTool.GetStringFromJSON(data, "000001"));

					editor.putString("JKEY_AD_CONFIG_200001",
							KcJsonTool.GetStringFromJSON(data, "200001"));

					editor.putString("JKEY_AD_CONFIG_100001",
							KcJsonTool.GetStringFromJSON(data, "100001"));

					editor.putString("JKEY_AD_CONFIG_300002",
							KcJsonTool.GetStringFromJSON(data, "300002"));

					editor.putString("JKEY_AD_CONFIG_300201",
							KcJsonTool.GetStringFromJSON(data, "300201"));

					editor.putString("JKEY_AD_CONFIG_300601",
							KcJsonTool.GetStringFromJSON(data, "300601"));

					editor.putString("JKEY_AD_CONFIG_301101",
							KcJsonTool.GetStringFromJSON(data, "301101"));

					editor.putString("JKEY_AD_CONFIG_301601",
							KcJsonTool.GetStringFromJSON(data, "301601"));

					editor.putString("JKEY_AD_CONFIG_303401",
							KcJsonTool.GetStringFromJSON(data, "303401"));

					editor.putString("JKEY_AD_CONFIG_303801",
							KcJsonTool.GetStringFromJSON(data, "303801"));
					
					editor.putString("JKEY_AD_CONFIG_303701",
							KcJsonTool.GetStringFromJSON(data, "303701"));

					editor.commit();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On result 0, stores the flag and the goods_list text, then sends a "rechage_package"
	 * broadcast; unlike the fallback, this intent has no package set. A missing goods_list throws
	 * before the broadcast.
	 */
	private void handleGoodsConfig(JSONObject root) {
		try {
			if (root != null) {
				if (root.getInt("result") == 0) {
					try {
						KcUserConfig.setData(context,
								"APPSERVER_GOODS_CONFIG_FLAG",
								root.getString("flag"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					JSONArray jsonArray = root
							.getJSONArray("goods_list");
					KcUserConfig.setData(context,
							"RechargeGoodsInfo",
							jsonArray.toString());
					Intent i = new Intent("rechage_package");
					context.sendBroadcast(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "3034", in any case, maps to type "2" and every other target to "1".
	 */
	public String resolveTargetType(String target) {
		return target.equalsIgnoreCase("3034") ? "2"
				: "1";
	}

	/**
	 * Returns "n" when targetCode matches an entry of userAppList, ignoring case, or when
	 * userTargetList holds that exact code mapped to that exact version; otherwise "y". For
	 * example, a map entry "ABC"->"1" gives "n" for ("ABC", "1") but "y" for ("ABC", "2").
	 */
	public String isNewTarget(String targetCode, String targetVersion) {
		int len = KcMoreApp.userAppList.length;

		for (int i = 0; i < len; i++) {
			if (targetCode.equalsIgnoreCase(KcMoreApp.userAppList[i])) {
				return "n";
			}
		}

		Iterator iter = KcMoreApp.userTargetList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			if (key.equals(targetCode) && val.equals(targetVersion)) {
				return "n";
			}
		}

		return "y";
	}
	
	/**
	 * On result "0", records today's date as "yyyy-MM-dd" in the device's default time zone.
	 */
	public void handleReportActive(Context context, JSONObject root) {
		try {
			if(root != null) {
				if(root.getString("result").equals("0")) {
					KcUserConfig.setData(context, "report_on_active_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void handlePostSendNote(JSONObject root) {
		if(root != null) {
			try {
				// 只读取返回结果，不做其他处理
				root.getString("result").equals("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 验证签名token返回结果。true标示正确，false标示验证错误，json错误结果
	 */
	public Object[] checkSignToken(Context context, JSONObject root, String json) {
		Object[] params = new Object[2];
		if (KcUserConfig.getDataString(this.context, "sign_tk")
				.equals(KcJsonTool.GetStringFromJSON(root,
						"tk"))
				&& KcUserConfig.getDataInt(this.context, "sign_an") == KcJsonTool
						.GetIntegerFromJSON(root, "an")
				&& KcUserConfig.getDataInt(this.context, "sign_kn") == KcJsonTool
						.GetIntegerFromJSON(root, "kn")) {
			boolean is_need_validate_login = KcUserConfig
					.getDataBoolean(context,
							"is_need_validate_login", true);
			// 如果需要重新验证登陆
			if (is_need_validate_login) {
				String id = KcUserConfig.getDataString(context,
						"PREFS_ID_OF_KC");
				String password = KcUserConfig.getDataString(context,
						"PREFS_PASSWORD_OF_KC");
				JSONObject registerRoot = AccountLogin
						.login(id, password, this.context);
				if (KcJsonTool.GetStringFromJSON(registerRoot,
						"result").equals("0")) {
					// 成功，标记为不再需要验证登陆
					KcUserConfig.setData(context,
							"is_need_validate_login",
							false);
					//验证登陆成功，重写调用
					params[0] = true;
					params[1] = json;
					return params;
				} else {
					//登陆错误
					params[0] = false;
					params[1] = KcJsonTool.GetStringFromJSON(registerRoot,
							"result");
				}
			} else {
				params[0] = false;
				params[1] = json;
			}
		} else {
			// 重置验证信息数据
			KcUserConfig.setData(this.context, "is_need_validate_login", true);
			KcUserConfig.setData(this.context, "sign_tk",
					KcJsonTool.GetStringFromJSON(
							root, "tk"));
			KcUserConfig.setData(this.context,
					"sign_an",
					KcJsonTool.GetIntegerFromJSON(root,
							"an"));
			KcUserConfig.setData(this.context,
					"sign_kn",
					KcJsonTool.GetIntegerFromJSON(root,
							"kn"));
			params[0] = true;
			params[1] = json;
		}
		return params;
	}
	
	/**
	 * On result 0, stores the flag first, then the checkin tips and title; a missing checkin
	 * object throws after the flag is already stored.
	 */
	public void handleSignConfig(Context context, JSONObject root) {
		try {
			if (root != null) {
				if (root.getInt("result") == 0) {
					KcUserConfig.setData(context,
							"APPSERVER_SIGN_FLAG",
							root.getString("flag"));
					JSONObject object = root.getJSONObject("checkin");
					KcUserConfig.setData(context, "sign_explain",
							object.getString("tips"));
					KcUserConfig.setData(context, "sign_header",
							object.getString("title"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads showtcdate from the assets' config.properties, defaulting to "yes" when the key is
	 * absent; if the file cannot be opened it stays "", so a result-0 reply always falls to the
	 * branch that stores RegAwardSwitch false.
	 */
	public void handleRegAward(JSONObject root) {
		Properties properties = new Properties();
		String showtcdate = "";
		try {
			InputStream in = KcApplication.getContext().getAssets()
					.open("config.properties");
			properties.load(in);
			in.close();
			showtcdate = properties.getProperty(
					"showtcdate", "yes").trim();
			properties.clear();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (root != null) {
				if (root.getInt("result") == 0) {
					// The tip and surplus are stored and announced only when both the config and
					// the server's reg_award_switch allow it.
					JSONObject obj = root.getJSONObject("reg_award_tip");
					boolean isSwitch = obj
							.getBoolean("reg_award_switch");
					//配置允许显示且注册奖励开关打开
					if (showtcdate.equals("yes")
							&& isSwitch) {
						KcUserConfig.setData(context,
								"RegAwardTip",
								obj.getString("info"));
						KcUserConfig.setData(context,
								"RegSurplus",
								obj.getString("surplus"));
						context.sendBroadcast(new Intent(
								KcConstants.ACTION_REG_AWARD_TIP));
					} else {
						KcUserConfig.setData(context,
								"RegAwardSwitch",
								false);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On result "0", clears recordinstall, the same flag handleCpcActive clears on its success.
	 */
	public void handleRecordInstall(JSONObject root) {
		try{
			if(root != null) {
				if(root.getString("result").equals("0")){
					KcUserConfig.setData(context, "recordinstall", false);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores five reply fields as strings under the upgrade keys; mandatory and tips_number are
	 * kept unparsed.
	 */
	public void handleUpgrade(JSONObject root) {
		try {
			// As in the other handlers, only a result of 0 is stored; a failed request keeps the last one.
			if (!KcJsonTool.GetStringFromJSON(root, "result").equals("0")) {
				return;
			}
			KcUserConfig.setData(context,
					"JKey_UpgradeUrl",
					KcJsonTool.GetStringFromJSON(root,
							"update_addr"));
			KcUserConfig.setData(context,
					"JKey_UpgradeInfo",
					KcJsonTool.GetStringFromJSON(root,
							"update_info"));
			KcUserConfig.setData(context,
					"JKey_new_version",
					KcJsonTool.GetStringFromJSON(root,
							"new_version"));
			KcUserConfig.setData(context,
					"JKey_UpgradeMandatory",
					KcJsonTool.GetStringFromJSON(root,
							"mandatory"));
			KcUserConfig.setData(context,
					"jkey_upgradetipsnumber",
					KcJsonTool.GetStringFromJSON(root,
							"tips_number"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
