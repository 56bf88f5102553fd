/*
 * Base screen with a title bar. initTitleNavBar must run after setContentView to find the title
 * text and the left button, and before showLeftNavaBtn uses that button.
 */
package com.quadalor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongdianhua.R;

/**
 * 带标题栏的界面基类
 */
public class KcBaseActivity extends KcBaseLibActivity {
	protected TextView mTitleTextView;
	private Button mLeftNavButton;

	protected void initTitleNavBar() {
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mLeftNavButton = (Button) findViewById(R.id.title_left_btn);
	}

	/**
	 * Puts the drawable on the button's left side, shows the button and routes its clicks to
	 * HandleLeftNavBtn, which subclasses can override.
	 */
	protected void showLeftNavaBtn(int drawableId) {
		mLeftNavButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		mLeftNavButton.setVisibility(View.VISIBLE);
		mLeftNavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleLeftNavBtn();
			}
		});
	}

	/**
	 * 标题栏左侧按钮：关闭当前界面
	 */
	protected void HandleLeftNavBtn() {
		finish();
	}
}
