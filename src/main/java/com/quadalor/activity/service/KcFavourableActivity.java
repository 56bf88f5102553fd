/*
 * Lists the saved recharge packages and rebuilds the list whenever the "rechage_package" broadcast
 * arrives. showGoods rereads the stored JSON every time it runs. The receiver lives in the
 * inherited field, so the base onDestroy unregisters it.
 */
package com.quadalor.activity.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadalor.activity.KcBaseActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠活动：列出保存的充值套餐（RechargeGoodsInfo），收到"rechage_package"时刷新
 */
public class KcFavourableActivity extends KcBaseActivity {
	private ListView goodsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_list_screen);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText(R.string.favourable);
		goodsListView = (ListView) findViewById(R.id.screen_list);
		showGoods();
		// Stored in the inherited field so KcBaseLibActivity.onDestroy can unregister it.
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, new IntentFilter("rechage_package"));
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		showGoods();
	}

	private void showGoods() {
		List<String> rows = new ArrayList<String>();
		String goods = KcUserConfig.getDataString(mContext, "RechargeGoodsInfo");
		// An absent key reads as "", which skips parsing and leaves an empty adapter.
		if (goods.length() > 0) {
			try {
				JSONArray array = new JSONArray(goods);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// optString gives "" for a missing key, so an item with only a name shows the
					// name followed by an empty second line.
					rows.add(item.optString("name") + "\n" + item.optString("desc"));
				}
			} catch (JSONException e) {
				// Rows parsed before the bad element stay in the list, so the screen can show a
				// partial catalogue.
				CustomLog.e("KcFavourableActivity", e.toString());
			}
		}
		goodsListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
