/*
 * Lets the user create a delivery address or edit an existing one, which is passed in as the
 * "address" extra, and saves it to the server through ApiService. region_code is shared state: it
 * is set from the prefilled address or from the city picker, and it is sent on save. The first tap
 * on the region row starts InitAreaTask, which parses the province tree from a bundled asset into
 * provinces on a background thread and then opens the picker; later taps reuse that list. On save
 * the fields are checked in order, and a Retrofit call is then chosen by isNew.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.yang.picker.CityPickerDialog;
import com.yang.picker.Util;
import com.yang.picker.address.City;
import com.yang.picker.address.County;
import com.yang.picker.address.Province;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Address;
import com.pellelix.lkjs.provider.RegionSQLiteHelper;
import com.pellelix.lkjs.util.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddressEditActivity extends Activity {
	private EditText receiver, phone, detail_address;
	private TextView city_region;
	/**
	 * Set only from the intent extra; when it is null the screen creates a new address.
	 */
	private Address mAddress;
	private RegionSQLiteHelper mRegionDb;
	private City defaultCity;
	private County defaultCounty;
	private Province defaultProvince;
	/**
	 * An empty list means the tree is not loaded yet, and the region row click checks its size to
	 * choose between loading and showing the picker.
	 */
	private ArrayList<Province> provinces = new ArrayList<Province>();
	private Context mContext = null;
	private int mUser_id = -1;
	/**
	 * Cleared once an address extra is present, which makes save call editAddress with that
	 * address's id instead of newAddress.
	 */
	boolean isNew = true;
	/**
	 * County code sent to the server, empty until the prefill or a pick sets it.
	 */
	private String region_code="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		mContext = this;
		mUser_id = ((KjsApplication) getApplication()).getUserId();
		mRegionDb = new RegionSQLiteHelper(mContext);
		findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		receiver = (EditText) findViewById(R.id.receiver);
		phone = (EditText) findViewById(R.id.phone);
		city_region = (TextView) findViewById(R.id.city_region);
		detail_address = (EditText) findViewById(R.id.detail_address);
		if (getIntent() != null && getIntent().getExtras() != null) {
			mAddress = (Address) getIntent().getExtras().get("address");
		}
		if (mAddress != null) {
			isNew = false;
			receiver.setText(mAddress.getReceiver());
			phone.setText(mAddress.getPhone());
			region_code=mAddress.getRegion_code();
			// The saved code identifies a county, so the city and province are found by walking
			// parent codes upward; these three also become the picker's initial selection.
			if (region_code != null && region_code.length() > 0) {
				defaultCounty = mRegionDb.queryCounty(region_code);
				defaultCity = mRegionDb.queryCity(defaultCounty.getParent_code());
				defaultProvince = mRegionDb.queryProvince(defaultCity
						.getParent_code());
				city_region.setText(
								defaultProvince.getAreaName()
								+ defaultCity.getAreaName()
								+ defaultCounty.getAreaName());
			}
			detail_address.setText(mAddress.getDetail_address());
		}
		findViewById(R.id.region_line)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Until the task fills provinces, each tap starts a load, and the dialog
						// then opens from onPostExecute.
						if (provinces.size() > 0) {
							showAddressDialog();
						} else {
							new InitAreaTask(mContext).execute(0);
						}

					}
				});
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String r = receiver.getText().toString();
				String p = phone.getText().toString();
				String cr = city_region.getText().toString();
				String da = detail_address.getText().toString();
				// Only the first failing field gets an error and nothing is sent; for example, an
				// empty receiver stops the check before the phone is validated.
				if ("".equals(r) || r == null) {
					receiver.setError("请输入收货人姓名");
				} else if (!Validator.phoneValidate(p)) {
					phone.setError("手机号错误，请重新输入");
				} else if ("".equals(cr) || cr == null) {
					city_region.setError("请选择省市区");
				} else if ("".equals(da) || da == null) {
					detail_address.setError("请输入详细地址");
				} else {
					// A Retrofit client is built anew on every valid save tap.
					Gson gson = new GsonBuilder().create();
					Retrofit retrofit = new Retrofit.Builder()
							.baseUrl(ApiService.API_HOST)
							.addConverterFactory(
									GsonConverterFactory.create(gson)).build();
					ApiService service = retrofit.create(ApiService.class);
					Call<Result> call=null;
					if (isNew) {
						call = service.newAddress(mUser_id,r, p, region_code, da);
					}else{
						call = service.editAddress(mUser_id,mAddress.getId(),r, p, region_code, da);
					}						
					call.enqueue(new Callback<Result>() {
						@Override
						public void onResponse(Call<Result> call,
								Response<Result> response) {
							Result result = response.body();
							// no body on HTTP error responses
							if(result == null) {
								Toast.makeText(mContext, "地址保存失败, 请重试", Toast.LENGTH_LONG).show();
								return;
							}
							System.out.println(result.toString());
							// On success a toast is shown and the activity closes; otherwise the
							// server's errmsg is appended to the failure toast and the form stays
							// open.
							if (result.successed()) {
								Toast.makeText(mContext, "地址保存成功", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(mContext, "地址保存失败，"+result.errmsg, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Call<Result> call, Throwable t) {
							t.printStackTrace();
							// An unresolvable host is reported as no network; every other failure
							// gets the generic retry message.
							if (t instanceof UnknownHostException) {
								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.error_no_network),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, "地址保存失败, 请重试",
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * For a new address the defaults are still null, so the picker opens with no preset selection.
	 */
	private void showAddressDialog() {
		CityPickerDialog cityPickerDialog = new CityPickerDialog(this, provinces,
				defaultProvince, defaultCity, defaultCounty,
				new CityPickerDialog.onCityPickedListener() {

					@Override
					public void onPicked(Province selectProvince,
							City selectCity, County selectCounty) {
						// Each missing level adds an empty string; region_code comes only from the
						// county, so a pick without one resets it to empty.
						StringBuilder address = new StringBuilder();
						address.append((selectProvince != null?selectProvince.getAreaName():""))
								.append(selectCity != null?selectCity.getAreaName():"")
								.append(selectCounty != null?selectCounty.getAreaName():"");
						city_region.setText(address);
						region_code=(selectCounty != null? selectCounty.getAreaId():"");
					}
				});
		cityPickerDialog.show();

	}

	/**
	 * Shows a loading dialog while the asset is parsed; onPostExecute decides by the size of
	 * provinces, not by the returned flag.
	 */
	private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {
		Dialog progressDialog = null;
		Context mContext = null;

		public InitAreaTask(Context context) {
			mContext = context;
			progressDialog =Util.createLoadingDialog(
					mContext, "请稍等...", true,0);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (provinces.size() > 0) {
				showAddressDialog();
			} else {
				Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
			}
		}

		// Loads the province/city/county tree from the bundled asset file
		@Override
		protected Boolean doInBackground(Integer... params) {
			InputStream in = null;
			try {
				in = mContext.getResources().getAssets()
						.open("address.txt");
				// The whole asset is read into one buffer, decoded as UTF-8 and parsed as a JSON
				// array with one province per element.
				byte[] arrayOfByte = new byte[in.available()];
				in.read(arrayOfByte);
				String areaString = new String(arrayOfByte, "UTF-8");
				JSONArray jsonList = new JSONArray(areaString);
				Gson gson = new Gson();
				Province province;
				for (int i = 0; i < jsonList.length(); i++) {
					// A province that fails to deserialize is skipped and the loop goes on, so the
					// list may be partial.
					try {
						province = gson.fromJson(jsonList.getString(i),
								Province.class);
						provinces.add(province);
					} catch (Exception e) {
					}
				}
				// Reached once the array has parsed, even if no province was added.
				return true;
			} catch (Exception e) {
				
			} finally {
				// The stream is closed in finally on both the success and the error paths.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return false;
		}
	}
}
