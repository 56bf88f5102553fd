/*
 * Main screen with a dial pad and the call log. onCreate starts KcCoreService, builds the title
 * bar and the dial button, and sends a launcher start with no saved account to the register
 * screen. Each onResume rebuilds the call log list from KcCoreService.callLogViewList.
 */
package com.quadalor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gl.dialer.CallLogGroup;
import com.gl.dialer.DialUtils;
import com.quadalor.activity.KcBaseActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewRegisterActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主界面：拨号盘和通话记录。从桌面启动且没有账号时转到注册界面
 */
public class KC2011 extends KcBaseActivity {
	/** 拨号后是否已进入回拨界面，由CallScreenWaiter等待 */
	public static boolean isEnterCallScreen = false;
	/** 回拨界面是否正在显示 */
	public static boolean callScreenShowing = false;

	private EditText numberEdit;
	private ListView callLogListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is started before the layout, and also on the path that leaves for
		// registration.
		startService(new Intent(this, KcCoreService.class));
		setContentView(R.layout.kc_main);
		initTitleNavBar();
		mTitleTextView.setText(R.string.product);
		numberEdit = (EditText) findViewById(R.id.dial_number_et);
		callLogListView = (ListView) findViewById(R.id.call_log_list);
		findViewById(R.id.dial_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = numberEdit.getText().toString().trim();
				// A trimmed empty number only shows a toast; anything else goes to DialUtils.dial
				// with empty strings for the other two text arguments.
				if (number.length() == 0) {
					mToast.show("请输入电话号码", Toast.LENGTH_SHORT);
				} else {
					DialUtils.dial("", number, "", mContext);
				}
			}
		});
		// Only launcher starts (ACTION_MAIN) redirect, so a start with no account from any other
		// intent stays here. finish removes this screen so Back does not return to it.
		if (!KcUserConfig.checkHasAccount(this) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			startActivity(new Intent(this, KcWelcomeNewRegisterActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each row's time is shown as month-day and 24-hour hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		List<String> rows = new ArrayList<String>();
		// Each group becomes one row: its name, a newline, its number, two spaces and the time of
		// its first entry. The list is rebuilt on every resume, so calls added meanwhile appear.
		for (CallLogGroup group : KcCoreService.callLogViewList) {
			rows.add(group.name + "\n" + group.number + "  "
					+ df.format(new Date(group.getEntries().get(0).date)));
		}
		callLogListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		DialUtils.setListViewHeight(callLogListView);
	}
}
