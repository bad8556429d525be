/*
 * Shows the signed-in user's delivery addresses, refetched from the server through Retrofit each
 * time the activity resumes. The list data lives in mList, which the inner AddressAdapter reads
 * and replaces. Each row offers four actions: set as default, delete after a confirmation dialog,
 * edit in AddressEditActivity, and, when started with the extra from="order", picking the address
 * as the activity's result. Both set-default and delete call onResume again when they succeed, so
 * the list is reloaded from the server. Region codes are shown as names looked up in the local
 * region database.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Address;
import com.pellelix.lkjs.provider.RegionSQLiteHelper;

import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddressActivity extends Activity {
	private static final String TAG = "AddressActivity";

	private Context mContext = null;

	private ListView mListView = null;

	/**
	 * Shared with the adapter, whose addData clears and refills it in place, so the ListView
	 * always reads this same instance.
	 */
	private List<Address> mList = new LinkedList<Address>();

	private AddressAdapter mAddressAdapter;

	private RegionSQLiteHelper mRegionDb;

	/**
	 * Stays -1 until onCreate reads the id from the application; the list, delete and set-default
	 * requests all send it.
	 */
	private int mUser_id = -1;
	private CheckBox selectAllCheckBox;
	
	/**
	 * Set only in onCreate; it decides whether tapping a row returns that address to the caller.
	 */
	private boolean mFromOrder = false;
	
	/**
	 * Kept in a field because the dialog's button listeners are built before the dialog exists and
	 * dismiss it through this reference.
	 */
	private Dialog mConfirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		mContext = this;
		mRegionDb = new RegionSQLiteHelper(mContext);
		mUser_id = ((KjsApplication)getApplication()).getUserId();

		mListView = (ListView)findViewById(R.id.listView1);
		mAddressAdapter = new AddressAdapter(mContext);
		mListView.setAdapter(mAddressAdapter);

		// The empty view has to be added to the layout, since setEmptyView only switches
		// visibility between it and the list. Inserting at index 2 assumes the parent already has
		// at least two children, otherwise addView throws.
		ViewGroup parentView = (ViewGroup) mListView.getParent();
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		parentView.addView(emptyView, 2);
		mListView.setEmptyView(emptyView); //设置空视图
		
		// Comparing from the literal side means a missing "from" value simply leaves mFromOrder
		// false.
		if(getIntent().getExtras() != null && "order".equals(getIntent().getExtras().get("from"))){
			mFromOrder = true;
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.new_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No address extra is attached, so the editor starts blank; the new entry shows up
				// when this activity resumes and refetches.
				Intent intent = new Intent(mContext, AddressEditActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate reloads the list whenever the user comes back, for
		// example from the editor. The MobclickAgent calls here and in onPause form a pair.
		super.onResume();
		MobclickAgent.onResume(this);
		
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(ApiService.API_HOST)
			.addConverterFactory(GsonConverterFactory.create(gson)).build();

		ApiService service = retrofit.create(ApiService.class);
		Call<Result<List<Address>>> call = service.listAddress(mUser_id);
		// The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
		// main thread, which lets them touch views and show toasts.
		call.enqueue(new Callback<Result<List<Address>>>() {
			@Override
			public void onResponse(Call<Result<List<Address>>> call,
				Response<Result<List<Address>>> response) {
				Result<List<Address>> result = response.body();
				// no body on HTTP error responses
				if(result == null) {
					Toast.makeText(mContext, "查询地址信息失败, 请重试", Toast.LENGTH_LONG).show();
					return;
				}
				System.out.println(result.toString());
				// On success the whole list is replaced rather than appended to, so repeated
				// resumes do not duplicate rows.
				if(result.successed()) {
					List<Address> list = result.data;
					mAddressAdapter.addData(list);
				} else {
					Toast.makeText(mContext, "查询地址信息失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<Result<List<Address>>> call, Throwable t) {
				t.printStackTrace();
				// An unresolvable host is the case reported as a missing network; every other
				// failure gets the generic retry message.
				if(t instanceof UnknownHostException) {
					Toast.makeText(mContext, 
						getResources().getString(R.string.error_no_network), 
						Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mContext, "查询地址信息失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The id is final so the OK listener can capture it; each call inflates a fresh layout and
	 * creates a new dialog.
	 */
	private void showConfirmDialog(final int addressId) {

		// 加载对话框内容布局
		View layout = LayoutInflater.from(mContext).inflate(R.layout.util_delete_confirm_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);

		// set the cancel button
		View cancelButton = layout.findViewById(R.id.no);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mConfirmDialog.dismiss();
			}
		});

		View okButton = layout.findViewById(R.id.yes); //确认按钮点击事件
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, and the list changes only
				// once the server confirms the delete.
				mConfirmDialog.dismiss();
				doDelete(addressId);
			}
		});

		// Assigning the field before show() ensures it is set before either button can be pressed.
		mConfirmDialog = builder.create(); //创建并显示对话框
		mConfirmDialog.show();
	}

	/**
	 * Public so rows can call it through the confirmation dialog; the list is refreshed by
	 * rerunning onResume only when the result reports success.
	 */
	public void doDelete(int addressId) {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson)).build();

		ApiService service = retrofit.create(ApiService.class);
		Call<Result> call = service.deleteAddress(mUser_id, addressId);
		call.enqueue(new Callback<Result>() {
			@Override
			public void onResponse(Call<Result> call,
								   Response<Result> response) {
				Result result = response.body();
				// no body on HTTP error responses
				if(result == null) {
					Toast.makeText(mContext, "删除地址失败, 请重试", Toast.LENGTH_LONG).show();
					return;
				}
				System.out.println(result.toString());
				if(result.successed()) {
					// Rerunning onResume refetches the list without the removed address.
					onResume();
				} else {
					Toast.makeText(mContext, "删除地址失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<Result> call, Throwable t) {
				t.printStackTrace();
				if(t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							getResources().getString(R.string.error_no_network),
							Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mContext, "删除地址失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The server, not the client, decides which address is the default; refetching through
	 * onResume then moves the default marker in the list.
	 */
	public void setDefault(int addressId) {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson)).build();

		ApiService service = retrofit.create(ApiService.class);
		Call<Result> call = service.setDefault(mUser_id, addressId);
		call.enqueue(new Callback<Result>() {
			@Override
			public void onResponse(Call<Result> call,
								   Response<Result> response) {
				Result result = response.body();
				// no body on HTTP error responses
				if(result == null) {
					Toast.makeText(mContext, "设置默认地址失败, 请重试", Toast.LENGTH_LONG).show();
					return;
				}
				System.out.println(result.toString());
				if(result.successed()) {
					onResume();
				} else {
					Toast.makeText(mContext, "设置默认地址失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<Result> call, Throwable t) {
				t.printStackTrace();
				if(t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							getResources().getString(R.string.error_no_network),
							Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mContext, "设置默认地址失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Reads the activity's mList directly, so a row position indexes straight into that list, and
	 * the position itself serves as the item id.
	 */
	public class AddressAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mInflater;

		public AddressAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Address getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addData(List<Address> list) {
			// Clearing before addAll makes this a full replacement, e.g. 3 cached rows plus 2
			// fetched gives 2, not 5.
			mList.clear(); //先清空
			mList.addAll(list);
			notifyDataSetChanged(); //再刷新
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;

			final Address address = getItem(position);
			Log.i(TAG, address.toString());

			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.list_item_address, null);
				holder = new ViewHolder();
				holder.defaultHolder = (TextView) view.findViewById(R.id.is_default);
				holder.setDefaultHolder = (TextView) view.findViewById(R.id.set_to_default);
				holder.checkHolder = (CheckBox) view.findViewById(R.id.checkBox);
				holder.receiverHolder = (TextView) view.findViewById(R.id.receiver);
				holder.phoneHolder = (TextView) view.findViewById(R.id.phone);
				holder.detail_addressHolder = (TextView) view.findViewById(R.id.detail_address);
				holder.deleteHolder = (TextView) view.findViewById(R.id.delete);
				holder.editHolder = (TextView) view.findViewById(R.id.edit);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			// Both branches set all three views, because a recycled row still shows the previous
			// address's default state.
			if(address.is_default()) {
				holder.defaultHolder.setVisibility(View.VISIBLE);
				holder.setDefaultHolder.setVisibility(View.GONE);
				holder.checkHolder.setChecked(true);
			} else {
				holder.defaultHolder.setVisibility(View.GONE);
				holder.setDefaultHolder.setVisibility(View.VISIBLE);
				holder.checkHolder.setChecked(false);
			}

			holder.receiverHolder.setText(address.getReceiver());
			holder.phoneHolder.setText(address.getPhone());
			// The region code is turned into its full name through the local region database, one
			// lookup per bound row.
			holder.detail_addressHolder.setText("收货地址:" + mRegionDb.queryAllName(address.getRegion_code())
					+ " " + address.getDetail_address());
			
			// Listeners are reattached on every bind so they capture this position's address
			// rather than the one the recycled view last showed.
			holder.setDefaultHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置为默认
					setDefault(address.getId());
				}
			});

			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 先确认由用户选择是否真的删除
					showConfirmDialog(address.getId());
				}
			});

			holder.editHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 编辑地址
					Intent intent = new Intent(mContext, AddressEditActivity.class);
					intent.putExtra("address", address);
					startActivity(intent);
				}
			});
			
			// 增加列表项点击事件
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选择地址
					if(mFromOrder){
						Intent i = new Intent();
						i.putExtra("address", address);
						// 将所选地址返回给调用方
						setResult(Activity.RESULT_OK, i);
						finish();
					} 
				}
			});
			
			return view; //返回视图
		}

		/**
		 * Caches a row's child views so rebinding a recycled row skips the view lookups.
		 */
		private class ViewHolder {
			public TextView defaultHolder;
			public TextView setDefaultHolder;
			public CheckBox checkHolder;
			public TextView receiverHolder;
			public TextView phoneHolder;
			public TextView detail_addressHolder;
			public TextView deleteHolder;
			public TextView editHolder;
		}
	}

}
