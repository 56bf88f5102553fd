/*
 * Stand-in for the software (VoIP) call screen: the softphone engine and its server cannot be
 * had here, so it places no call. It shows the called party and closes on hang-up.
 */
package com.gl.softphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yuntongdianhua.R;

/**
 * 网络电话（直拨）界面：显示被叫，挂机按钮关闭界面
 */
public class IncallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_incall);
		String calledName = getIntent().getStringExtra("called_name");
		String calledNum = getIntent().getStringExtra("called_num");
		((TextView) findViewById(R.id.incall_name_tv)).setText(
				calledName == null || calledName.length() == 0 ? calledNum : calledName);
		((TextView) findViewById(R.id.incall_number_tv)).setText(calledNum);
		((TextView) findViewById(R.id.incall_local_tv)).setText(getIntent().getStringExtra("local_name"));
		findViewById(R.id.incall_hangup_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
