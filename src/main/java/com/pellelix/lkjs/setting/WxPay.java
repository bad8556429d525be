/*
 * Starts a WeChat payment for an order. wxPay asks the backend's wxpay endpoint for the prepay
 * parameters of a user id and order number, using a Retrofit service built on each call. On a
 * successful reply the fields are copied one to one into a PayReq and handed to the application's
 * shared WeChat API object. On a reply marked unsuccessful, or a failed request, only a long toast
 * is shown. The call is asynchronous, so wxPay returns before anything is paid.
 */
package com.pellelix.lkjs.setting;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultWxPay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 微信支付: the server makes the prepay order, WeChat is asked to pay it. WeChat's answer comes to
 * wxapi.WXPayEntryActivity.
 */
public class WxPay {
	private static final String TAG = WxPay.class.getSimpleName();
	/**
	 * Used for the toasts and string resources in the callbacks, and held for as long as the
	 * request runs.
	 */
	private Context mContext = null;

	public WxPay(Context context) {
		mContext = context;
	}

	/**
	 * Returns at once: enqueue runs the request off the calling thread, and on Android Retrofit
	 * posts onResponse or onFailure to the main thread, where the toasts are shown.
	 */
	public void wxPay(int user_id, String orderno) {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		ApiService service = retrofit.create(ApiService.class);
		Call<ResultWxPay> call = service.wxpay(user_id, orderno);
		call.enqueue(new Callback<ResultWxPay>() {
			@Override
			public void onResponse(Call<ResultWxPay> call, Response<ResultWxPay> response) {
				ResultWxPay result = response.body();
				System.out.println(result.toString());
				// successed() decides between paying and showing the server's errmsg, so an HTTP
				// reply alone does not start a payment.
				if (result.successed()) {
					PayReq req = new PayReq();
					req.appId = result.appid;
					req.partnerId = result.partnerid;
					req.prepayId = result.prepayid;
					req.nonceStr = result.noncestr;
					req.timeStamp = result.timestamp;
					req.packageValue = result.packageValue;
					req.sign = result.sign;
					// sendReq only hands the request over to WeChat; the payment's outcome is not
					// reported back to this method.
					KjsApplication.getInstance().getWXApi().sendReq(req);
				} else {
					Toast.makeText(mContext, "支付失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ResultWxPay> call, Throwable t) {
				t.printStackTrace();
				// An unknown host is taken as no network and gets the no-network string; any other
				// failure gets the generic retry message.
				if (t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "支付失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
