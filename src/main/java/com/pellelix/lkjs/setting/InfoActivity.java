/*
 * Shows the logged-in user's avatar, name and phone, read from KjsApplication in onCreate, and
 * lets the name be edited. The save button sends the current text to ApiService.saveUser as a
 * text/plain body under the key username. A successful reply is stored through
 * LoginActivity.saveLoginUser, and every outcome is reported as a toast. onResume and onPause open
 * and close the analytics session for the screen.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.login.LoginActivity;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 个人信息: avatar, name and phone of the logged-in user; the name can be changed and saved.
 */
public class InfoActivity extends Activity {
	private Context mContext = null;
	private EditText mUserName;
	/**
	 * Stays -1 until onCreate copies the id from the application; saveUserName sends whatever
	 * value it holds.
	 */
	private int mUser_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		mContext = this;
		KjsApplication app = (KjsApplication) getApplication();
		mUser_id = app.getUserId();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String iconUrl = app.getHeadimgurl();
		// Calls isEmpty directly, so the getter must not return null. An empty URL skips Picasso
		// and leaves the ImageView as the layout sets it.
		if (!iconUrl.isEmpty()) {
			// fit() waits until the view is measured, then scales the picture to its size.
			Picasso.with(mContext).load(iconUrl).fit().into((ImageView) findViewById(R.id.icon));
		}
		mUserName = (EditText) findViewById(R.id.user_name);
		mUserName.setText(app.getUserName());
		((TextView) findViewById(R.id.phone)).setText(app.getPhonenum());

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, empty included; only the server's reply decides
				// whether the save succeeds.
				saveUserName(mUserName.getText().toString());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK records the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void saveUserName(String username) {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(ApiService.API_HOST)
			.addConverterFactory(GsonConverterFactory.create(gson))
			.build();
		ApiService service = retrofit.create(ApiService.class);
		Map<String, RequestBody> map = new HashMap<String, RequestBody>();
		// Each map entry becomes one request part named by its key. Only username is put in, so no
		// other user field is part of the request.
		map.put("username", RequestBody.create(MediaType.parse("text/plain"), username));
		Call<ResultUser> call = service.saveUser(mUser_id, map);
		call.enqueue(new Callback<ResultUser>() {
			@Override
			public void onResponse(Call<ResultUser> call, Response<ResultUser> response) {
				ResultUser result = response.body();
				// A missing body, as Retrofit gives for a non-2xx status, counts as a failed save.
				if (result == null) {
					Toast.makeText(mContext, "保存失败, 请重试", Toast.LENGTH_LONG).show();
					return;
				}
				System.out.println(result.toString());
				if (result.successed()) {
					// The reply carries the whole user, kept the same way a login keeps it.
					LoginActivity.saveLoginUser(mContext, result);
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "保存失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ResultUser> call, Throwable t) {
				t.printStackTrace();
				// Host lookup failure is shown as no network, and anything else as a generic retry
				// message.
				if (t instanceof UnknownHostException) {
					Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "保存失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
