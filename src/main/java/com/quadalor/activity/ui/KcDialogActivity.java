/*
 * Shows a one-button message screen built from intent extras; the button closes it, first opening
 * the registration screen when the extras name the internal link 403.
 */
package com.quadalor.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;
import com.yuntongdianhua.R;

/**
 * 对话框界面：显示messagetitle、messagebody，按钮按messagelinktype和messagelink跳转后关闭
 */
public class KcDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_dialog_activity);
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.message_title_tv)).setText(intent.getStringExtra("messagetitle"));
		((TextView) findViewById(R.id.message_body_tv)).setText(intent.getStringExtra("messagebody"));
		Button button = (Button) findViewById(R.id.message_btn);
		button.setText(intent.getStringExtra("messagebuttontext"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 内部链接403：绑定手机，即注册界面
				if ("in".equals(intent.getStringExtra("messagelinktype"))
						&& "403".equals(intent.getStringExtra("messagelink"))) {
					// Both literal comparisons are null-safe, so a missing extra simply skips this
					// jump.
					startActivity(new Intent(KcDialogActivity.this, KcWelcomeNewRegisterActivity.class));
				}
				// Runs on every click, whether or not another screen was opened.
				finish();
			}
		});
	}
}
