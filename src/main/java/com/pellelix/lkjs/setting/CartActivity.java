/*
 * Shows the current user's cart rows from the local database and lets the user check some of them
 * for checkout. Each row holds a type and a type_id; the book or course behind it is looked up in
 * its own database helper whenever a row is drawn, the total is recomputed or settle is pressed.
 * Check state lives in the adapter's map keyed by list position and is read through isChecked.
 * changeSettleView recomputes the count label and the BigDecimal total from the checked rows after
 * every check change. onResume reloads the rows and clears every check.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Cart;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.BookSQLiteHelper;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartActivity extends Activity {
	private static final String TAG = CartActivity.class.getSimpleName();
	private Context mContext = null;
	private ListView mListView = null;
	private CartAdapter mCartAdapter;
	private CartSQLiteHelper mCartDb;
	private BookSQLiteHelper mBookDb;
	private CourseSQLiteHelper mCourseDb;
	/**
	 * Replaced on each resume; the inner adapter reads this field directly, so
	 * notifyDataSetChanged must follow a replacement.
	 */
	private List<Cart> mList = new LinkedList<Cart>();
	private CheckBox selectAllCheckBox;
	private TextView mTotalView;
	private TextView mSettleView;
	private int mUser_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		mContext = this;
		mCartDb = new CartSQLiteHelper(mContext);
		mBookDb=new BookSQLiteHelper(mContext);
		mCourseDb=new CourseSQLiteHelper(mContext);
		mUser_id = ((KjsApplication) getApplication()).getUserId();
		mListView = (ListView) findViewById(R.id.listView1);
		mCartAdapter = new CartAdapter(mContext);
		mListView.setAdapter(mCartAdapter);
		// The empty view is inserted into the list's own parent at index 2 and registered, so it
		// shows whenever the cart has no rows.
		ViewGroup parentView = (ViewGroup) mListView.getParent();
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		parentView.addView(emptyView, 2);
		// 为ListView设置空空时的View
		mListView.setEmptyView(emptyView);
		findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.edit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CartEditActivity.class);
						startActivity(intent);
					}
				});
		selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
		// Sets every position from 0 to size-1 to the box's state, then refreshes the totals and
		// redraws the rows.
		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = selectAllCheckBox.isChecked();
				Map<Integer, Boolean> map = mCartAdapter.getCheckedMap();
				for (int i = 0; i < mList.size(); i++) {
					map.put(i, checked);
				}
				changeSettleView();
				mCartAdapter.notifyDataSetChanged();
			}
		});
		mSettleView = (TextView) findViewById(R.id.settle);
		mSettleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each checked row's book or course is loaded and given the cart quantity; rows of
				// any other type are skipped, and the order screen opens only if at least one item
				// remains.
				Intent intent = new Intent(mContext, OrderConfirmActivity.class);
				List<Cart> carts = getCheckedCart();
				ArrayList<Parcelable> value = new ArrayList<Parcelable>();
				Book b;Course c;
				for (Cart d : carts) {
					if ("book".equals(d.getType())) {
						b=mBookDb.query(d.getType_id());
						b.setNumber(d.getNumber());
						value.add(b);
					} else if ("course".equals(d.getType())) {
						c=mCourseDb.query(d.getType_id());
						c.setNumber(d.getNumber());
						value.add(c);
					}
				}
				if (value.size() > 0) {
					intent.putParcelableArrayListExtra("goods", value);
					intent.putExtra("from", "cart");
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "请先选择商品，再结算", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mTotalView = (TextView) findViewById(R.id.total);
	}

	/**
	 * Walks positions in list order and keeps those whose check is true.
	 */
	public List<Cart> getCheckedCart() {
		List<Cart> list = new LinkedList<Cart>();
		for (int i = 0; i < mCartAdapter.getCount(); i++) {
			if (mCartAdapter.isChecked(i)) {
				list.add(mCartAdapter.getItem(i));
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The rows are reloaded on every resume so edits made elsewhere show up. Rows may have
		// left the cart meanwhile, so the checks, kept by position, start over.
		mCartAdapter.getCheckedMap().clear();
		selectAllCheckBox.setChecked(false);
		// The user id is passed as the single query argument.
		mList = mCartDb.query(new String[] { String.valueOf(mUser_id) });
		mCartAdapter.notifyDataSetChanged();
		changeSettleView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * For example, a checked book with discount price 12.50 and quantity 2 plus a course at 99.00
	 * with quantity 1 gives 25.00 + 99.00 = 124.00, shown as ￥124.00, with a count of 2 on the
	 * settle label.
	 */
	public void changeSettleView() {
		List<Cart> list = getCheckedCart();
		int num = list.size();
		if (num > 0) {
			mSettleView.setText("结算(" + num + ")");
		} else {
			mSettleView.setText("结算");
		}
		// BigDecimal keeps money sums exact, where double addition can pick up rounding error.
		BigDecimal total = new BigDecimal("0.00");
		Book b;Course c;
		for (Cart d : list) {
			if ("book".equals(d.getType())) {
				b=mBookDb.query(d.getType_id());
				total=total.add(b.getDiscount_price().multiply(new BigDecimal(d.getNumber())));
				Log.i(TAG, "total=" + total.toString());
			} else if ("course".equals(d.getType())) {
				c=mCourseDb.query(d.getType_id());
				total=total.add(c.getDiscount_price().multiply(new BigDecimal(d.getNumber())));
				Log.i(TAG, "total=" + total.toString());
			}
		}
		mTotalView.setText(formatter.format(total));
	}

	/**
	 * Always two decimals and at least one integer digit: 0.5 becomes ￥0.50. As a field
	 * initializer it is ready before onCreate runs.
	 */
	DecimalFormat formatter = new DecimalFormat("￥#0.00");

	public class CartAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext = null;
		/**
		 * Keyed by position, not by cart id, so entries would point at the wrong rows once the
		 * list changes; this is why onResume clears the map.
		 */
		private Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();

		public CartAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			// At construction mList is still empty, so nothing is added here; isChecked fills in
			// missing entries later.
			for (int i = 0; i < mList.size(); i++) {
				mCheckedMap.put(i, false);
			}
		}

		public Map<Integer, Boolean> getCheckedMap() {
			return mCheckedMap;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Cart getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id because rows carry no stable key here.
			return position;
		}

		/**
		 * A position with no entry counts as unchecked, and that false is stored so the map covers
		 * every row that has been read.
		 */
		public boolean isChecked(int position) {
			Boolean c = mCheckedMap.get(position);
			if (c == null) {
				mCheckedMap.put(position, false);
				return false;
			} else {
				return c;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses its holder, which saves repeated findViewById lookups.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.list_item_cart, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.priceHolder = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.numberHolder = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.checkBoxHolder = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Cart d = getItem(position);
			Log.i(TAG, d.toString());
			Book b;Course c;
			// Only book and course rows are filled; the label prefix and the database helper
			// follow the type.
			if ("book".equals(d.getType())) {
				b = mBookDb.query(d.getType_id());
				Log.i(TAG, b.toString());
				viewHolder.nameHolder.setText("[教材]" + b.getName());
				viewHolder.priceHolder.setText(formatter.format(b.getDiscount_price()));
				viewHolder.numberHolder.setText("×"+d.getNumber());
				Picasso.with(mContext).load(b.getFullCover()).fit().into(viewHolder.imageHolder);
			} else if ("course".equals(d.getType())) {
				c = mCourseDb.query(d.getType_id());
				Log.i(TAG, c.toString());
				viewHolder.nameHolder.setText("[课程]" + c.getName());
				viewHolder.priceHolder.setText(formatter.format(c.getDiscount_price()));
				viewHolder.numberHolder.setText("×"+d.getNumber());
				Picasso.with(mContext).load(c.getFullCover()).fit().into(viewHolder.imageHolder);
			}
			// Set on every bind, because a recycled view still shows the previous row's check
			// state.
			viewHolder.checkBoxHolder.setChecked(isChecked(position));
			// The listener is replaced on every bind so it writes the current position. A click
			// updates the map and the totals without redrawing the list.
			viewHolder.checkBoxHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View box) {
					boolean check = ((CheckBox) box).isChecked();
					mCheckedMap.put(position, check);
					changeSettleView();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView nameHolder;
			public ImageView imageHolder;
			public TextView priceHolder;
			public TextView numberHolder;
			public CheckBox checkBoxHolder;
		}
	}
}
