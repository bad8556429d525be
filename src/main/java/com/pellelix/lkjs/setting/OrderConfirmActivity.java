/*
 * Checkout screen. It lists the goods handed over in the intent, shows their total, finds a
 * shipping address and submits the order. onCreate reads the extras, builds the list and the
 * total, then starts the default-address query. The address arrives later, either from that query
 * or from AddressActivity's result, and both paths store it in mAddress and call showAddress.
 * Submitting is refused until mAddress is set. On success, cart rows are removed if the goods came
 * from the cart, and the screen moves on to OrderActivity.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultAddress;
import com.pellelix.lkjs.api.ResultOrder;
import com.pellelix.lkjs.model.Address;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.RegionSQLiteHelper;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 确认订单. Extras: "goods", Books and Courses with number set; "from", "book", "course" or "cart".
 * The order goes to the default address unless the user picks another in AddressActivity.
 */
public class OrderConfirmActivity extends Activity {
	private static final String TAG = OrderConfirmActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches to recognise the address picker's reply.
	 */
	private static final int REQUEST_ADDRESS = 1;

	private Context mContext = null;
	private int mUser_id = -1;
	/**
	 * A mix of Books and Courses, each with its quantity in number. It is read once in onCreate
	 * and shared by the total, the adapter and submitOrder.
	 */
	private ArrayList<Parcelable> mGoods;
	private String mFrom;
	/**
	 * Null until the default address loads or the user picks one; the submit button checks it
	 * before calling submitOrder.
	 */
	private Address mAddress;

	/**
	 * Local region table used to turn an address's region code into its full name.
	 */
	private RegionSQLiteHelper mRegionDb;
	private CartSQLiteHelper mCartDb;

	private TextView mNoAddressView;
	private View mAddressView;
	private TextView mReceiverView;
	private TextView mPhoneView;
	private TextView mDetailAddressView;

	/**
	 * Always two decimals, as in CartActivity: "￥55.00".
	 */
	DecimalFormat formatter = new DecimalFormat("￥#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		mContext = this;
		mUser_id = ((KjsApplication) getApplication()).getUserId();
		mRegionDb = new RegionSQLiteHelper(mContext);
		mCartDb = new CartSQLiteHelper(mContext);
		// getParcelableArrayListExtra returns null when the extra is absent, and the total loop
		// and the adapter use the list directly, so callers must pass goods.
		mGoods = getIntent().getParcelableArrayListExtra("goods");
		mFrom = getIntent().getStringExtra("from");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNoAddressView = (TextView) findViewById(R.id.no_address);
		mAddressView = findViewById(R.id.address);
		mReceiverView = (TextView) findViewById(R.id.receiver);
		mPhoneView = (TextView) findViewById(R.id.phone);
		mDetailAddressView = (TextView) findViewById(R.id.detail_address);
		findViewById(R.id.address_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressActivity.class);
				// The from extra marks this as a pick for an order; the chosen address returns
				// through onActivityResult under REQUEST_ADDRESS.
				intent.putExtra("from", "order");
				startActivityForResult(intent, REQUEST_ADDRESS);
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView1);
		// The adapter reads mGoods directly, which the extra read above has already set.
		listView.setAdapter(new GoodsAdapter(mContext));

		// The total is the sum of discount price times number. For example, a book at 30.00 ×2
		// plus a course at 25.50 ×1 gives 85.50, shown as ￥85.50. Only discount_price counts, and
		// goods of any other type add nothing.
		BigDecimal total = new BigDecimal("0.00");
		for (Parcelable p : mGoods) {
			if (p instanceof Book) {
				Book b = (Book) p;
				// new BigDecimal(int) is exact, so the product keeps the price's scale: 30.00 × 2
				// is 60.00.
				total = total.add(b.getDiscount_price().multiply(new BigDecimal(b.getNumber())));
			} else if (p instanceof Course) {
				Course c = (Course) p;
				total = total.add(c.getDiscount_price().multiply(new BigDecimal(c.getNumber())));
			}
		}
		((TextView) findViewById(R.id.total)).setText(formatter.format(total));

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button may be pressed while the default-address reply is still pending, and
				// this guard covers that time too.
				if (mAddress == null) {
					Toast.makeText(mContext, "请选择收货地址", Toast.LENGTH_SHORT).show();
				} else {
					submitOrder();
				}
			}
		});

		// Started after the views are bound, because a reply calls showAddress, which writes to
		// them.
		queryDefaultAddress();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddressActivity returns the picked address in the "address" extra.
		if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK) {
			// data is read only on RESULT_OK; a cancelled pick keeps whatever address is already
			// shown.
			mAddress = (Address) data.getSerializableExtra("address");
			showAddress();
		}
	}

	/**
	 * Switches from the no-address prompt to the address block. It is called from both the
	 * default-address reply and the picker result, and it needs mAddress to be non-null.
	 */
	private void showAddress() {
		mNoAddressView.setVisibility(View.GONE);
		mAddressView.setVisibility(View.VISIBLE);
		mReceiverView.setText(mAddress.getReceiver());
		mPhoneView.setText(mAddress.getPhone());
		// queryAllName turns the region code into the full region name from the local table, and
		// the detail address follows after a space.
		mDetailAddressView.setText("收货地址:" + mRegionDb.queryAllName(mAddress.getRegion_code())
				+ " " + mAddress.getDetail_address());
	}

	/**
	 * A user without addresses gets an error reply; the "请选择收货地址" prompt then stays.
	 */
	public void queryDefaultAddress() {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		ApiService service = retrofit.create(ApiService.class);
		Call<ResultAddress> call = service.getDefaultAddress(mUser_id);
		call.enqueue(new Callback<ResultAddress>() {
			@Override
			public void onResponse(Call<ResultAddress> call, Response<ResultAddress> response) {
				ResultAddress result = response.body();
				System.out.println(result.toString());
				// Only a successful reply that also carries an address changes the screen;
				// otherwise the prompt stays as it was.
				if (result.successed() && result.address != null) {
					mAddress = result.address;
					showAddress();
				}
			}

			@Override
			public void onFailure(Call<ResultAddress> call, Throwable t) {
				t.printStackTrace();
				if (t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "查询默认地址失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * One form field per good: "book_<id>" or "course_<id>" = count.
	 */
	public void submitOrder() {
		// For goods [Book id 3 ×2, Course id 7 ×1], the map is book_3=2, course_7=1. Each key
		// appears once, so two entries for the same good keep only the last count.
		Map<String, String> map = new HashMap<String, String>();
		for (Parcelable p : mGoods) {
			if (p instanceof Book) {
				map.put("book_" + ((Book) p).getId(), String.valueOf(((Book) p).getNumber()));
			} else if (p instanceof Course) {
				map.put("course_" + ((Course) p).getId(), String.valueOf(((Course) p).getNumber()));
			}
		}

		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		ApiService service = retrofit.create(ApiService.class);
		// mAddress is non-null here, because the submit button calls this only after checking it.
		Call<ResultOrder> call = service.newOrder(mUser_id, map, mAddress.getId());
		call.enqueue(new Callback<ResultOrder>() {
			@Override
			public void onResponse(Call<ResultOrder> call, Response<ResultOrder> response) {
				ResultOrder result = response.body();
				System.out.println(result.toString());
				if (result.successed()) {
					Toast.makeText(mContext, "提交订单成功", Toast.LENGTH_SHORT).show();
					// Goods settled from the cart leave it.
					if ("cart".equals(mFrom)) {
						// The same goods list goes to the cart database for deletion. This happens
						// only after the server accepted the order, so a failed submit leaves the
						// cart as it was.
						mCartDb.delete(mGoods);
					}
					// The new order waits unpaid in the orders screen.
					Intent intent = new Intent(mContext, OrderActivity.class);
					startActivity(intent);
					// Finishing takes checkout off the back stack, so Back from the orders screen
					// skips this screen.
					finish();
				} else {
					Toast.makeText(mContext, "提交订单失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ResultOrder> call, Throwable t) {
				t.printStackTrace();
				if (t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "提交订单失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Inner class, so it reads mGoods and formatter from the activity; its own mContext field
	 * shadows the activity's.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext = null;

		public GoodsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count follows mGoods, which is assigned only in onCreate, so the list never
			// needs notifyDataSetChanged.
			return mGoods.size();
		}

		@Override
		public Parcelable getItem(int position) {
			return mGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given, and a new one is inflated only
			// otherwise. Child views are looked up on every call instead of being cached.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_order_confirm, null);
			}
			TextView nameHolder = (TextView) convertView.findViewById(R.id.name);
			ImageView imageHolder = (ImageView) convertView.findViewById(R.id.image);
			TextView priceHolder = (TextView) convertView.findViewById(R.id.price);
			TextView numberHolder = (TextView) convertView.findViewById(R.id.number);

			Parcelable p = getItem(position);
			if (p instanceof Book) {
				Book b = (Book) p;
				// The prefix marks the kind of good. The price column shows the unit discount
				// price, not the line total, with the count after ×.
				nameHolder.setText("[教材]" + b.getName());
				priceHolder.setText(formatter.format(b.getDiscount_price()));
				numberHolder.setText("×" + b.getNumber());
				Picasso.with(mContext).load(b.getFullCover()).fit().into(imageHolder);
			} else if (p instanceof Course) {
				Course c = (Course) p;
				nameHolder.setText("[课程]" + c.getName());
				priceHolder.setText(formatter.format(c.getDiscount_price()));
				numberHolder.setText("×" + c.getNumber());
				Picasso.with(mContext).load(c.getFullCover()).fit().into(imageHolder);
			}
			return convertView;
		}
	}
}
