/*
 * The caller supplies the Handler and must itself handle messages whose what equals SDK_PAY_FLAG.
 * This class only starts the flow and reports server refusals and network failures as toasts.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultAlipay;

import java.net.UnknownHostException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 支付宝支付: the server signs the order string, PayTask pays it off the main thread and its result
 * map goes to the handler as message 10001.
 */
public class AliPay {
	private static final String TAG = AliPay.class.getSimpleName();
	/**
	 * Package-private so classes in this package can match msg.what against it.
	 */
	static final int SDK_PAY_FLAG = 10001;

	public static void pay(final Activity activity, final Handler handler, int user_id, String orderno) {
		Gson gson = new GsonBuilder().create();
		// A fresh Retrofit client is built on API_HOST for each payment, using Gson to convert
		// replies.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		ApiService service = retrofit.create(ApiService.class);
		Call<ResultAlipay> call = service.alipay(user_id, orderno);
		call.enqueue(new Callback<ResultAlipay>() {
			@Override
			public void onResponse(Call<ResultAlipay> call, Response<ResultAlipay> response) {
				ResultAlipay result = response.body();
				System.out.println(result.toString());
				if (result.successed()) {
					final String orderInfo = result.alipaystr;
					// payV2 blocks while the pay page is open, so it must not run on the main thread.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(activity);
							// payV2 returns the SDK's result map, which reaches the handler
							// unchanged as msg.obj.
							Map<String, String> payResult = alipay.payV2(orderInfo, true);
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = payResult;
							// sendMessage queues the message on the Handler's own thread, so the
							// handler may update views even though this code runs on the worker
							// thread.
							handler.sendMessage(msg);
						}
					};
					new Thread(payRunnable).start();
				} else {
					Toast.makeText(activity, "支付失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ResultAlipay> call, Throwable t) {
				t.printStackTrace();
				// An unresolvable host is taken as no network and gets the shared network-error
				// text; any other failure gets a generic retry prompt.
				if (t instanceof UnknownHostException) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "支付失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
