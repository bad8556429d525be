/*
 * Screen shown after a successful payment, offering a way back to the orders list or to the home
 * tab of the main screen. Both routes clear any activities above the target and then close this
 * screen.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;

/**
 * 支付成功: back to the orders or to the home tab.
 */
public class PaySuccessActivity extends Activity {
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		mContext = this;

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.to_orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP recreates an OrderActivity below, so it lists the order as paid.
				Intent intent = new Intent(mContext, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.to_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainActivity.class);
				// The selected extra names the tab MainActivity should show. With CLEAR_TOP alone
				// and the default launch mode, an existing MainActivity is finished and recreated,
				// so the extra reaches its onCreate.
				intent.putExtra("selected", "home");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK counts time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
