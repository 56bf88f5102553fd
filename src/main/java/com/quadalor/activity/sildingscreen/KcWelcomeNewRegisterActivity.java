/*
 * Runs a phone-number registration screen with three layouts: one-tap ("auto"/"mo"), free
 * registration ("mt") with a typed number, and voice registration with a callback code. The layout
 * is picked from the "mtRegister" and "autoType" intent extras or the stored "reg_bind_type".
 * Click handling lives in the com.gl.dialer listener classes, which reach this activity's private
 * state through its static accessors. Server replies arrive as broadcasts that handleKcBroadcast
 * turns into handler messages. handleBaseMessage runs the countdown loops 101, 102 and 103, which
 * share countdownSeconds, and routes to the login, success or error outcomes.
 */
package com.quadalor.activity.sildingscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.dialer.PhoneServiceInterface;
import com.gl.dialer.PhoneServiceFactory;
import com.gl.dialer.CallStateListener;
import com.gl.dialer.PhoneStateMonitor;
import com.gl.dialer.VerifyClickListener;
import com.gl.dialer.ManualRegisterClickListener;
import com.gl.dialer.YesDialogListener;
import com.gl.dialer.NoDialogListener;
import com.gl.dialer.TermsClickableSpan;
import com.gl.dialer.ExperienceClickListener;
import com.quadalor.KC2011;
import com.quadalor.KcApplication;
import com.quadalor.activity.KcBaseActivity;
import com.quadalor.activity.KcBaseLibActivity.KcBroadcastReceiver;
import com.quadalor.base.CustomToast;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.umeng.analytics.MobclickAgent;
import com.yuntongdianhua.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class KcWelcomeNewRegisterActivity extends KcBaseActivity {
	private LinearLayout verificationCodeLayout;
	private TextView titleTextView, modePromptTextView,
			experienceTextView;
	private EditText phoneNumberEdit;
	private EditText verificationCodeEdit;
	private Button manualRegisterButton, verificationCodeButton;
	private TextView promptTextView;
	private TextView termsTextView;

	/**
	 * Posted when loop 101 runs out with no stored account; it opens the login screen, passing
	 * phoneNumber and bindType.
	 */
	private final int MSG_OPEN_LOGIN = 2;
	private final int MSG_REGISTER_SUCCESS = 4;

	/********* 语音注册 *********/
	private final int MSG_MT_DONE = 1005;
	/**
	 * Shows a message dialog with the Bundle's "msg" text, then reveals the experience link.
	 */
	private final int MSG_SHOW_ERROR = 1006;
	/**
	 * Posted when loop 102 ends without CallStateListener.callbackReceived being set.
	 */
	private final int MSG_CALL_FAILED = 1007; // 回拨失败
	/**
	 * Posted after a successful "com.kc.voice.reg" reply has stored the account; it toasts the
	 * server reason and leaves for KC2011.
	 */
	private final int MSG_BIND_SUCCESS = 1008;
	private final int MSG_BIND_FAILED = 1009;

	/**
	 * Seconds left, shared by whichever of loops 101, 102 and 103 is running; each tick lowers it,
	 * and a loop ends once it is 1 or less. Starting from 30, the 29th tick leaves 1, and the next
	 * tick takes the end branch and resets it to 30. MSG_BIND_FAILED forces it to 0, so a running
	 * loop ends on its next tick.
	 */
	private int countdownSeconds = 30; // 注册加载等待时间
	/**
	 * Filled in from outside through setPhoneNumber; it is sent as "phone" to account/cb_code and
	 * passed on to the login screen.
	 */
	private String phoneNumber = null; // 本机登录号码
	private String verificationCode = null;

	/*********** 语音注册 **********/
	private String bindType = null;

	private String regMode = "mt";

	/**
	 * registerFailed stops loop 101 and codeRequestFailed stops loop 102; each is set by a failed
	 * broadcast reply, and startVerificationCodeRequest clears codeRequestFailed.
	 */
	private boolean registerFailed = false, codeRequestFailed = false; // 标志回拨

	/**
	 * Obtained by reflection in setupPhoneStateListener; it stays as it was, null the first time,
	 * when that lookup throws.
	 */
	private PhoneServiceInterface telephonyService;
	TelephonyManager telephonyManager;
	/**
	 * Kept so the monitor can be detached when a new request replaces it, or by message 1018.
	 */
	private PhoneStateMonitor phoneStateListener;

	boolean isReady;

	/**
	 * Read from the "mtRegister" extra in onCreate; when true, refreshRegisterLayout shows the
	 * free layout whatever the bind type says.
	 */
	private boolean isMtRegister;// 是否直接使用免费注册（mt）模式

	public KcWelcomeNewRegisterActivity() {
		isReady = true;
	}

	/**
	 * Must run after setContentView, since every view comes from findViewById; the last step lays
	 * the screen out for the current mode.
	 */
	private void initViews() {
		titleTextView = (TextView) this.findViewById(R.id.register_mo_title);
		modePromptTextView = (TextView) this
				.findViewById(R.id.register_mo_prompt);
		verificationCodeLayout = (LinearLayout) this
				.findViewById(R.id.reg_verification_code_layout);
		verificationCodeButton = (Button) this
				.findViewById(R.id.reg_get_verification_code_btn);
		verificationCodeEdit = (EditText) this
				.findViewById(R.id.reg_verification_code_et);
		phoneNumberEdit = (EditText) this
				.findViewById(R.id.welcome_manual_number_etv);
		experienceTextView = (TextView) this.findViewById(R.id.experience_tv);

		// readLocalPhoneNumber returns "" rather than null, so the field is always set; a number
		// of "0000000000" is shown as empty.
		String phoneString = readLocalPhoneNumber();
		if (phoneString != null) {
			phoneNumberEdit
					.setText(phoneString.equals("0000000000") ? "" : phoneString);
		}
		setEditTextTextSize(phoneNumberEdit);
		setEditTextTextSize(verificationCodeEdit);

		promptTextView = (TextView) this.findViewById(R.id.reg_prompt_tv);
		String msg = getResources().getString(R.string.prompt_info_str);
		promptTextView.setText(Html.fromHtml(msg));
		termsTextView = (TextView) this.findViewById(R.id.service_terms);

		termsTextView
				.setText(Html
						.fromHtml("\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f<a style=\"#058cc5;\">\u670d\u52a1\u6761\u6b3e</a>"));
		// LinkMovementMethod is what lets the TextView pass taps to the clickable span set below.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// The span covers the last four characters of the rendered text, which are the anchor's
		// four characters, so only the link words respond to taps.
		if (termsTextView.getText() instanceof Spannable) {
			Spannable span = (Spannable) termsTextView.getText();
			span.setSpan(
					new TermsClickableSpan(this),
					span.length() - 4, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		manualRegisterButton = (Button) this
				.findViewById(R.id.welcome_manual_register_btn);
		manualRegisterButton.setVisibility(View.VISIBLE);
		manualRegisterButton.setOnClickListener(manualRegisterClickListener);

		// This value is overwritten straight away by refreshRegisterLayout, which reads the same
		// key with "auto" as the default.
		bindType = KcUserConfig.getDataString(mContext, "reg_bind_type");

		verificationCodeButton.setOnClickListener(verifyClickListener);
		experienceTextView.setOnClickListener(new ExperienceClickListener(this));
		this.refreshRegisterLayout();
	}

	/**
	 * 回拨处理
	 */
	private void startVerificationCodeRequest() {
		// Both flags are cleared first so loop 102 does not end early on a result left over from
		// an earlier request.
		CallStateListener.callbackReceived = false;
		codeRequestFailed = false;
		// Any earlier receiver is dropped before a new one is registered, so a repeated request
		// does not leave two receivers listening.
		unregisterKcBroadcast();
		setupPhoneStateListener();
		loadProgressDialog("回拨请求中,请稍后接听(30)", false);
		countdownSeconds = 30;
		registerStartTime = System.currentTimeMillis();
		// Starts loop 102 right away; the message re-posts itself every second while the progress
		// dialog exists.
		mBaseHandler.sendEmptyMessage(102);
		IntentFilter messageFilter = new IntentFilter();
		// The service request below names "com.kc.voice.code" as its reply action, so this filter
		// lets handleKcBroadcast see the server's answer.
		messageFilter.addAction("com.kc.voice.code");
		kcBroadcastReceiver = new KcBroadcastReceiver(this);
		this.registerReceiver(kcBroadcastReceiver, messageFilter);
		Hashtable paramsTable = new Hashtable();
		paramsTable.put("phone", phoneNumber);
		KcCoreService.requstServiceMethod(mContext, "account/cb_code",
				paramsTable, "com.kc.voice.code", "key");
	}

	/**
	 * Wall-clock milliseconds at which the latest callback request began.
	 */
	Long registerStartTime;


	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
	}

	/**
	 * The one-tap layout hides the number field and relabels the button, but, unlike
	 * switchToMtMode, leaves the navigation title unchanged.
	 */
	public void switchToMoMode() {
		this.regMode = "mo";
		phoneNumberEdit.setVisibility(View.INVISIBLE);
		manualRegisterButton.setText("立即注册");
		titleTextView.setVisibility(View.VISIBLE);
		modePromptTextView.setVisibility(View.VISIBLE);
	}

	public void switchToMtMode() {
		this.regMode = "mt";
		mTitleTextView.setText("免费注册");
		titleTextView.setVisibility(View.GONE);
		modePromptTextView.setVisibility(View.GONE);
		phoneNumberEdit.setVisibility(View.VISIBLE);
	}

	/**
	 * Precedence: isMtRegister wins, then a non-empty "autoType" extra, then the stored bind type
	 * (default "auto"). For example, stored "mt" with autoType "voice" and no mtRegister gives the
	 * voice layout. Any value other than "auto", "mo" or "mt" counts as voice. No branch hides the
	 * verification-code row again once it has been shown.
	 */
	public void refreshRegisterLayout() {

		bindType = KcUserConfig.getDataString(mContext, "reg_bind_type",
				"auto");
		String autoType = this.getIntent().getStringExtra("autoType");
		if (isMtRegister) {
			switchToMtMode();
		} else {
			if (autoType != null && autoType.length() > 0) {
				bindType = autoType;
			}

			if (bindType.equals("auto") || bindType.equals("mo")) {
				mTitleTextView.setText("一键注册");
				titleTextView.setVisibility(View.VISIBLE);
				modePromptTextView.setVisibility(View.VISIBLE);
				phoneNumberEdit.setVisibility(View.INVISIBLE);
			} else if (bindType.equals("mt")) {
				mTitleTextView.setText("免费注册");
				titleTextView.setVisibility(View.GONE);
				modePromptTextView.setVisibility(View.GONE);
				phoneNumberEdit.setVisibility(View.VISIBLE);
			} else {
				mTitleTextView.setText("语音注册");
				titleTextView.setVisibility(View.GONE);
				modePromptTextView.setVisibility(View.GONE);
				phoneNumberEdit.setVisibility(View.VISIBLE);
				verificationCodeLayout.setVisibility(View.VISIBLE);
			}
		}
	}



	/***
	 * 立即注册点击事件
	 */
	private View.OnClickListener manualRegisterClickListener = new ManualRegisterClickListener(
			this);

	/**
	 * These static accessors give the external listener classes access to this activity's private
	 * fields and protected methods.
	 */
	public static EditText getPhoneInputField(KcWelcomeNewRegisterActivity activity) {
		return activity.phoneNumberEdit;
	}

	public static void promptYesNo(KcWelcomeNewRegisterActivity context, int titleId,
			int messageId, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		context.showYesNoDialog(titleId, messageId, yesListener, noListener);
	}

	public static void setKcBroadcastReceiver(KcWelcomeNewRegisterActivity activity,
			KcBroadcastReceiver receiver) {
		activity.kcBroadcastReceiver = receiver;
	}

	public static void setPhoneNumber(KcWelcomeNewRegisterActivity activity, String number) {
		activity.phoneNumber = number;
	}

	public static void setRegisterFailed(KcWelcomeNewRegisterActivity activity,
			boolean failed) {
		activity.registerFailed = failed;
	}

	public static String getPhoneNumber(KcWelcomeNewRegisterActivity activity) {
		return activity.phoneNumber;
	}

	public static void showWaitDialog(KcWelcomeNewRegisterActivity activity, String message) {
		activity.loadProgressDialog(message);
	}

	public static CustomToast getToast(KcWelcomeNewRegisterActivity activity) {
		return activity.mToast;
	}

	public static void triggerVerificationCode(KcWelcomeNewRegisterActivity activity) {
		activity.startVerificationCodeRequest();
	}

	public static Context getAppContext(KcWelcomeNewRegisterActivity activity) {
		return activity.mContext;
	}

	public static boolean checkLoggedIn(KcWelcomeNewRegisterActivity activity) {
		return activity.isLogin();
	}

	public static void unregisterBroadcast(KcWelcomeNewRegisterActivity activity) {
		activity.unregisterKcBroadcast();
	}

	public static KcBroadcastReceiver getKcBroadcastReceiver(
			KcWelcomeNewRegisterActivity activity) {
		return activity.kcBroadcastReceiver;
	}

	private View.OnClickListener verifyClickListener = new VerifyClickListener(
			this);

	public void gotoKc2011Activity() {
		Intent intent = new Intent(mContext, KC2011.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Removes a Chinese country prefix: "+86" drops three characters, a bare leading "86" drops
	 * two, and a null number becomes "".
	 */
	public String readLocalPhoneNumber() {
		String phoneNumber = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getLine1Number();
		if (phoneNumber == null)
			phoneNumber = "";
		else if (phoneNumber.startsWith("+86"))
			phoneNumber = phoneNumber.substring(3);
		else if (phoneNumber.startsWith("86"))
			phoneNumber = phoneNumber.substring(2);
		return phoneNumber;
	}

	public void setupPhoneStateListener() {
		try {
			// android.os.ServiceManager is looked up by reflection to get the raw telephony
			// binder; any failure is only printed, and the monitor is then built with whatever
			// telephonyService already holds.
			Class serviceManager = Class
					.forName("android.os.ServiceManager");
			final Method getService = serviceManager.getMethod("getService",
					String.class);
			Object obj = getService.invoke(null, Context.TELEPHONY_SERVICE);
			telephonyService= PhoneServiceFactory.asInterface((IBinder) obj);
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A repeated request replaces the listener; the earlier one stops here, as 1018 stops only the newest.
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// The monitor gets mBaseHandler, so call-state events can reach handleBaseMessage.
		phoneStateListener = new PhoneStateMonitor(telephonyService, mBaseHandler);

		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// After 20 seconds, message 1018 stops the call-state listening started here.
		Message msg = new Message();
		msg.what = 1018;
		mBaseHandler.sendMessageDelayed(msg, 20000);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// Title and message are read before the switch because case 0 shows them in its yes/no
		// dialog.
		String alertTitle = msg.getData().getString("title");
		String alertMsg = msg.getData().getString("message");
		super.handleBaseMessage(msg);

		switch (msg.what) {
		// Sent when "com.kc.logic.register" succeeds; yesDialogListener and noDialogListener
		// handle the user's choice.
		case 0:
			dismissProgressDialog();
			showYesNoDialog(alertTitle, alertMsg, this.yesDialogListener,
					this.noDialogListener);
			break;

		case MSG_OPEN_LOGIN:
			dismissProgressDialog();
			Intent intent = new Intent(mContext, KcWelcomeNewLoginActivity.class);
			intent.putExtra("PhoneNumber", phoneNumber);
			intent.putExtra("bindType", bindType);
			mContext.startActivity(intent);
			break;
		case MSG_REGISTER_SUCCESS:
			dismissProgressDialog();
			mToast.show("恭喜您，注册成功，赶紧去体验免费通话吧！", Toast.LENGTH_LONG);
			MobclickAgent.onEvent(mContext, "bjUserRegSuccess");
			/***
			 * 跳转至2011界面
			 */
			gotoKc2011Activity();
			break;
		// Registration wait loop. Each tick checks for a stored account and posts success early if
		// one is found. At the end it nulls mProgressDialog, which stops the re-posting, and picks
		// login or success.
		case 101:
			if (this.registerFailed) {
				break;
			} else {
				if (countdownSeconds > 1) {
					countdownSeconds--;
					if (KcUserConfig.checkHasAccount(mContext)) {
						dismissProgressDialog();
						mBaseHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
					}
				} else {
					dismissProgressDialog();
					countdownSeconds = 30;
					mProgressDialog = null;
					if (!KcUserConfig.checkHasAccount(mContext)) {
						mBaseHandler.sendEmptyMessage(MSG_OPEN_LOGIN);
					} else {
						mBaseHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
					}
				}
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("注册领取中，请稍候 ..."
							+ "(" + countdownSeconds + ")");
					mBaseHandler.sendEmptyMessageDelayed(101, 1000);
				}
				break;
			}

		// Callback wait loop, with the same shape as 101, but it ends on
		// CallStateListener.callbackReceived, giving MSG_MT_DONE, or on MSG_CALL_FAILED when time
		// runs out.
		case 102:
			if (this.codeRequestFailed) {
				break;
			} else {
				if (countdownSeconds > 1) {
					countdownSeconds--;
					if (CallStateListener.callbackReceived) {
						dismissProgressDialog();
						mBaseHandler.sendEmptyMessage(MSG_MT_DONE);
					}
				} else {
					dismissProgressDialog();
					countdownSeconds = 30;
					mProgressDialog = null;
					if (CallStateListener.callbackReceived) {
						mBaseHandler.sendEmptyMessage(MSG_MT_DONE);
					} else {
						mBaseHandler.sendEmptyMessage(MSG_CALL_FAILED);
					}
				}
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("注册领取中，请稍候 "
							+ "..." + "(" + countdownSeconds + ")");
					mBaseHandler.sendEmptyMessageDelayed(102, 1000);
				}
				break;
			}

		// Runs only while KcCoreService.sendMsSucc holds, and ticks every 1.5 s. It reports 1004
		// or 1003 at timeout only if the app is in the foreground. KcCoreService.moThreading is
		// cleared once on success, at timeout, or at once when sending did not succeed.
		case 103:
			if (KcCoreService.sendMsSucc) {
				if (countdownSeconds > 1) {
					countdownSeconds--;

					if (this.isLogin()) {
						dismissProgressDialog();

						mBaseHandler.sendEmptyMessage(1003);
						KcCoreService.moThreading = false;

					}

				} else {
					dismissProgressDialog();
					countdownSeconds = 30;
					mProgressDialog = null;

					if (KcCoreService.isAppOnForeground) {
						if (!isLogin()) {
							mBaseHandler.sendEmptyMessage(1004);
						} else {
							mBaseHandler.sendEmptyMessage(1003);
						}
					}
					KcCoreService.moThreading = false;

				}
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("话费领取中，请稍后("
							+ countdownSeconds + ")");
					mBaseHandler.sendEmptyMessageDelayed(103, 1500);
				}
			} else {
				KcCoreService.moThreading = false;
			}

			break;

		// Dismisses the dialog and rebuilds the layout from the current bind type.
		case 1001:
			dismissProgressDialog();
			refreshRegisterLayout();
			break;

		case 1002:
			dismissProgressDialog();
			switchToMoMode();
			break;

		case 1003:
			dismissProgressDialog();
			mToast.show("恭喜您，注册成功，赶紧去体验免费通话吧！", Toast.LENGTH_LONG);
			/***
			 * 跳转至2011界面
			 */
			gotoKc2011Activity();
			break;

		// Registration failed: the prompt is replaced and the experience link is offered as a way
		// forward.
		case 1004:
			dismissProgressDialog();
			promptTextView
					.setText(Html
							.fromHtml("注册失败<br/>请重新注册或先去体验！"));
			experienceTextView.setVisibility(View.VISIBLE);
			break;

		// The callback arrived; only the dialog is closed, and the user enters the code next.
		case MSG_MT_DONE:
			dismissProgressDialog();
			break;

		case MSG_SHOW_ERROR:
			dismissProgressDialog();
			String reason = msg.getData().getString("msg");
			this.showMessageDialog(R.string.lb_alter, reason, 0, null,
					mContext, "确定");
			experienceTextView.setVisibility(View.VISIBLE);
			break;

		case MSG_CALL_FAILED:
			dismissProgressDialog();
			this.showMessageDialog(R.string.lb_alter,
					"回电失败，填写的可能是非本机号码或者回电被系统拦截，可以先去体验！", 0, null, mContext,
					"确定");
			experienceTextView.setVisibility(View.VISIBLE);
			break;

		case MSG_BIND_SUCCESS:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
			/***
			 * 跳转至2011界面
			 */
			gotoKc2011Activity();
			break;

		case MSG_BIND_FAILED:
			countdownSeconds = 0;
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
			break;

		// Delayed stop posted by setupPhoneStateListener. A newer request's listener replaces the
		// field, so this stops only the latest one.
		case 1018:
			if (telephonyManager != null && phoneStateListener != null) {
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 该方法处理广播接收
	 */
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		// A message and Bundle are prepared up front; each branch fills them with a "what" code
		// and a "msg" or title/message.
		Message msg = mBaseHandler.obtainMessage();
		Bundle info = new Bundle();
		String returnString = intent.getStringExtra("msg");
		// A null or empty "msg" extra is ignored, and no handler message is posted.
		if (returnString == null||returnString.length()<=0) {
			return;
		} else {
			// A reply that is not JSON, or lacks "result" or "reason", throws and falls to the
			// generic MSG_SHOW_ERROR below.
			try {
				JSONObject jsonObject = new JSONObject(returnString);
				String result = jsonObject.getString("result");

				if ("com.kc.voice.code".equals(intent.getAction())) {// 注册回拨
					// Only failure is acted on; on success loop 102 keeps waiting for the callback
					// itself.
					if (!"0".equals(result)) {
						codeRequestFailed = true;
						msg.what = MSG_SHOW_ERROR;
						info.putString("msg", jsonObject.getString("reason"));
						msg.setData(info);
						mBaseHandler.sendMessage(msg);
					}
				} else if ("com.kc.voice.reg".equals(intent.getAction())) {// 注册领取帐号
					// On success the uid, mobile and password are stored before the
					// "com.kc.succeed_register" broadcast, so anything reacting to it can already
					// read them.
					if ("0".equals(result)) {
						KcUserConfig.setData(mContext, "PREFS_ID_OF_KC",
								KcJsonTool.GetStringFromJSON(jsonObject, "uid"));
						KcUserConfig
								.setData(mContext, "PREFS_PHONE_NUMBER",
										KcJsonTool.GetStringFromJSON(jsonObject,
												"mobile"));
						KcUserConfig
								.setData(mContext, "PREFS_PASSWORD_OF_KC",
										KcJsonTool.GetStringFromJSON(jsonObject,
												"passwd"));
						Intent broadcastIntent = new Intent(
								"com.kc.succeed_register");
						broadcastIntent.putExtra("packname",
								mContext.getPackageName());
						sendBroadcast(broadcastIntent);

						msg.what = MSG_BIND_SUCCESS;
						info.putString("msg", jsonObject.getString("reason"));
						msg.setData(info);
						mBaseHandler.sendMessage(msg);
					} else {
						msg.what = MSG_BIND_FAILED;
						info.putString("msg", jsonObject.getString("reason"));
						msg.setData(info);
						mBaseHandler.sendMessage(msg);
					}
				} else if ("com.kc.logic.register".equals(intent.getAction())) {// 注册结果
					// A successful submission leads to case 0, which shows the product prompt
					// dialog.
					if ("0".equals(result)) {
						info.putString("title",
								getResources().getString(R.string.product)
										+ getResources().getString(
												R.string.prompt));
						info.putString("message",
								getResources().getString(
										R.string.register_successsumbitmsg));
						msg.what = 0;
						msg.setData(info);
						mBaseHandler.sendMessage(msg);
					} else { // MSG_BIND_FAILED 注册不成功
						// Setting registerFailed makes loop 101 stop on its next tick.
						registerFailed = true;
						msg.what = MSG_BIND_FAILED;
						info.putString("msg", jsonObject.getString("reason"));
						msg.setData(info);
						mBaseHandler.sendMessage(msg);

					}
				}
			} catch (Exception e) {
				msg.what = MSG_SHOW_ERROR;
				info.putString("msg", "服务器异常,您可以先去体验!");
				msg.setData(info);
				mBaseHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kc_welcome_manual_register);
		this.initTitleNavBar();
		this.showLeftNavaBtn(R.drawable.title_back_jt);
		Intent intent = getIntent();
		// Read before initViews because refreshRegisterLayout depends on it.
		isMtRegister = intent.getBooleanExtra("mtRegister",false);
		this.initViews();
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a progress dialog is showing closes it, resets the countdown and opens KC2011
		// with isNormalFlow false; the default back handling below still runs afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mProgressDialog != null) {
				dismissProgressDialog();
				countdownSeconds = 30;
				Intent intent = new Intent(mContext, KC2011.class);
				intent.putExtra("isNormalFlow", false);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * These are the choice handlers for the yes/no dialog shown in case 0.
	 */
	private DialogInterface.OnClickListener yesDialogListener = new YesDialogListener(
			this);

	private DialogInterface.OnClickListener noDialogListener = new NoDialogListener(
			this);
	private final char sentinelChar = '\0';

	private final char codeTypeA = 'ϩ';

	private final char codeTypeB = 'Ϫ';

	private final char codeTypeC = 'ϫ';

	private final char codeTypeD = 'Ϭ';

	private final char codeTypeE = 'Ϻ';
}
