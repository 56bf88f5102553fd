/*
 * Shows a web page in a titled screen, taking both the title and the address from the starting
 * intent's extras.
 */
package com.quadalor.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yuntongdianhua.R;

/**
 * 网页界面：在标题"title"下显示"url"的页面
 */
public class KcHtmlActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_html);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.html_webview);
		// A plain WebViewClient keeps followed links loading inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
