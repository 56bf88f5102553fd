/*
 * Logs the user in from an account and password form. The button validates the trimmed fields,
 * shows a progress dialog and calls AccountLogin.login on a worker thread, which posts the reply
 * to mBaseHandler as MSG_LOGIN_RESULT. handleBaseMessage then either stores the account and opens
 * KC2011, or shows the server's reason.
 */
package com.quadalor.activity.sildingscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gl.dialer.AccountLogin;
import com.quadalor.KC2011;
import com.quadalor.activity.KcBaseActivity;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.yuntongdianhua.R;

/**
 * 账号登录界面
 */
public class KcWelcomeNewLoginActivity extends KcBaseActivity {
	private static final int MSG_LOGIN_RESULT = 1;

	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_login);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText(R.string.login_title);
		accountEdit = (EditText) findViewById(R.id.login_account_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		// Prefills the account field when the starting intent carries a number.
		String phoneNumber = getIntent().getStringExtra("PhoneNumber");
		if (phoneNumber != null) {
			accountEdit.setText(phoneNumber);
		}
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 在后台线程登录，结果以MSG_LOGIN_RESULT返回
	 */
	private void login() {
		final String account = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		// Fields are trimmed first, so input of only spaces counts as empty and no request is
		// sent.
		if (account.length() == 0 || password.length() == 0) {
			mToast.show("请输入账号和密码", Toast.LENGTH_SHORT);
			return;
		}
		loadProgressDialog("登录中，请稍候...");
		new Thread() {
			@Override
			public void run() {
				JSONObject reply = AccountLogin.login(account, password, mContext);
				// The reply, possibly null, travels in obj. The password goes into the message's
				// data bundle, so the value saved on success is the one actually sent even if the
				// field is edited while waiting.
				Message msg = mBaseHandler.obtainMessage(MSG_LOGIN_RESULT, reply);
				msg.getData().putString("password", password);
				msg.sendToTarget();
			}
		}.start();
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what != MSG_LOGIN_RESULT) {
			return;
		}
		dismissProgressDialog();
		JSONObject reply = (JSONObject) msg.obj;
		// A null reply or a missing result reads as "", so it takes the failure branch and, with
		// no reason either, shows the servicer_wrong text.
		if (KcJsonTool.GetStringFromJSON(reply, "result").equals("0")) {
			// Saving the uid and password is what makes KcUserConfig.checkHasAccount true; an
			// empty uid in the reply would leave it false.
			KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", KcJsonTool.GetStringFromJSON(reply, "uid"));
			KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", msg.getData().getString("password"));
			KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", KcJsonTool.GetStringFromJSON(reply, "mobile"));
			startActivity(new Intent(mContext, KC2011.class));
			// Finishing removes the login screen, so going back from KC2011 does not return here.
			finish();
		} else {
			String reason = KcJsonTool.GetStringFromJSON(reply, "reason");
			mToast.show(reason.length() > 0 ? reason : getString(R.string.servicer_wrong), Toast.LENGTH_LONG);
		}
	}
}
