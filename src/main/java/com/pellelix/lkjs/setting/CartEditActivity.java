/*
 * Shows the current user's cart in a list where rows can be checked, have their quantity raised or
 * lowered, and be deleted in bulk after a confirm dialog. onResume reloads mList from the cart
 * database for the user id, and the inner adapter reads that field directly. Check state lives in
 * the adapter's map keyed by list position rather than by cart id. Each bound row looks up its
 * book or course record for name, discount price and cover. Quantity clicks write buycount back at
 * once, and every check change calls changeDeleteView so the delete label shows the checked count.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartEditActivity extends Activity {
	private final static String TAG = CartEditActivity.class.getSimpleName();
	private Context mContext = null;
	private ListView mListView = null;
	private CartAdapter mCartAdapter;
	/**
	 * Replaced wholesale in onResume; the adapter always reads this field rather than keeping its
	 * own copy, so a redraw after reassignment shows the new rows.
	 */
	private List<Cart> mList = new LinkedList<Cart>();
	private CartSQLiteHelper mCartDb;
    private BookSQLiteHelper mBookDb;
    private CourseSQLiteHelper mCourseDb;
    /**
     * Stays -1 until onCreate reads the id from the application object.
     */
    private int mUser_id = -1;
    
    private TextView mDeleteView;
    private Dialog mConfirmDialog;
    
    private CheckBox selectAllCheckBox;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_edit);
		mContext = this;
		mCartDb = new CartSQLiteHelper(mContext);
		mBookDb = new BookSQLiteHelper(mContext);
	    mCourseDb = new CourseSQLiteHelper(mContext);
	    mUser_id = ((KjsApplication) getApplication()).getUserId();
		
	    mListView = (ListView) findViewById(R.id.listView1);
		mCartAdapter = new CartAdapter(mContext);
		mListView.setAdapter(mCartAdapter);
		
		// 设置空View
		ViewGroup parentView = (ViewGroup) mListView.getParent();
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		// The empty view must be attached to the list's parent so that setEmptyView has a view in
		// the hierarchy to show when the list has no rows.
		parentView.addView(emptyView, 2);
		mListView.setEmptyView(emptyView);
		
	    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
	    selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新
	            boolean checked = selectAllCheckBox.isChecked(); // 全选\全不选
	            Map<Integer, Boolean> map = mCartAdapter.getCheckedMap();
	            // Writes one entry per current row, so with 3 rows, keys 0, 1 and 2 all take the
	            // select-all state.
	            for (int i = 0; i < mList.size(); i++) {
	                map.put(i, checked);
	            }
	            changeDeleteView();
				//重绘CartAdapter
				mCartAdapter.notifyDataSetChanged();
			}
		});
	    
	    mDeleteView = (TextView) findViewById(R.id.delete);
	    mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deletion needs at least one checked row; otherwise a toast asks the user to pick
				// items first.
				if(getCheckedCart().size()>0) {
					showConfirmDialog();
				}else{
					Toast.makeText(mContext, "请先选择要删除的商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Walks adapter positions 0..count-1 and keeps the rows whose check is set, e.g. map {1:true}
	 * over 3 rows returns only row 1. Any position missing from the map counts as unchecked.
	 */
	public List<Cart> getCheckedCart() {
	    List<Cart> list = new LinkedList<Cart>();
	    for (int i = 0; i < this.mCartAdapter.getCount(); i++) {
	        if (this.mCartAdapter.isChecked(i)) {
	            list.add(this.mCartAdapter.getItem(i));
	        }
	    }
	    return list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The user id is passed as a string selection argument, so the list holds only that user's
		// rows.
		mList = mCartDb.query(new String[]{""+mUser_id});
		mCartAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}
	
	public class CartAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext = null;
		/**
		 * Keyed by position, not cart id, so entries go stale if rows shift. This is why the
		 * delete path clears the map.
		 */
		private Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
		
		public CartAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			
			// At construction mList is still the initial empty list, so this adds nothing. Entries
			// are filled lazily by isChecked and the click listeners.
			for (int i = 0; i < mList.size(); i++) {
				mCheckedMap.put(i, false);
			}
		}

		public Map<Integer, Boolean> getCheckedMap() {
	        return this.mCheckedMap;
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
			return position;
		}
		
		/**
		 * A missing entry is stored as false before returning, so later reads find an explicit
		 * value.
		 */
		public boolean isChecked(int position) {
	        Boolean c = mCheckedMap.get(position);
	        if (c == null) {
	            this.mCheckedMap.put(position, false);
	            return false;
	        }
	        return c.booleanValue();
	    }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ViewHolder viewHolder; 
			// A new row view is inflated only when none is recycled. The holder is cached in the
			// tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.list_item_cart_edit, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView) view.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView) view.findViewById(R.id.image);
				viewHolder.priceHolder = (TextView) view.findViewById(R.id.price);
				viewHolder.numberHolder = (TextView) view.findViewById(R.id.number);
				viewHolder.plusHolder = (TextView) view.findViewById(R.id.plus);
				viewHolder.minusHolder = (TextView) view.findViewById(R.id.minus);
				viewHolder.checkBoxHolder = (CheckBox) view.findViewById(R.id.checkBox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			final Cart d = getItem(position);
			Log.i(TAG, d.toString());
			
			// Only book and course rows are filled. A row of any other type is returned with
			// whatever its recycled views last showed.
			if("book".equals(d.getType())) {
				final Book b = mBookDb.query(d.getType_id());
				Log.i(TAG, b.toString());
				viewHolder.nameHolder.setText(b.getName());
				viewHolder.priceHolder.setText("￥" + b.getDiscount_price());
				viewHolder.numberHolder.setText("×" + d.getNumber());
				Picasso.with(mContext).load(b.getFullCover()).fit().into(viewHolder.imageHolder);
				// Listeners are set again on every bind so they capture this row's cart object and
				// position, not those of the row the view was recycled from.
				viewHolder.minusHolder.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Quantity never drops below 1: at 2 a click saves 1, and at 1 the click
						// does nothing.
						if(d.getNumber() > 1) {
							d.setNumber(d.getNumber() - 1);
							// d is the same object held in mList, so after the buycount update by
							// id the redraw shows the new number without reloading from the
							// database.
							ContentValues values = new ContentValues();
							values.put("id", d.getId());
							values.put("buycount", d.getNumber());
							mCartDb.update(values);
							mCartAdapter.notifyDataSetChanged();
						}
					}
				});
				viewHolder.plusHolder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.setNumber(d.getNumber() + 1);
						ContentValues values = new ContentValues();
						values.put("id", d.getId());
						values.put("buycount", d.getNumber());
						mCartDb.update(values);
						mCartAdapter.notifyDataSetChanged();
					}
				});
				// The box is set from the map before its listener is attached. setChecked does not
				// fire an OnClickListener, so binding does not alter the map.
				viewHolder.checkBoxHolder.setChecked(isChecked(position));
				viewHolder.checkBoxHolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isChecked = ((CheckBox) v).isChecked();
						mCheckedMap.put(position, isChecked);
						changeDeleteView();
					}
				});
			}else if("course".equals(d.getType())) {
				final Course c = mCourseDb.query(d.getType_id());
				Log.i(TAG, c.toString());
				viewHolder.nameHolder.setText(c.getName());
				viewHolder.priceHolder.setText("￥" + c.getDiscount_price());
				viewHolder.numberHolder.setText("×" + d.getNumber());
				Picasso.with(mContext).load(c.getFullCover()).fit().into(viewHolder.imageHolder);
				// Same quantity handling as the book branch, applied to course rows.
				viewHolder.minusHolder.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(d.getNumber() > 1) {
							d.setNumber(d.getNumber() - 1);
							ContentValues values = new ContentValues();
							values.put("id", d.getId());
							values.put("buycount", d.getNumber());
							mCartDb.update(values);
							mCartAdapter.notifyDataSetChanged();
						}
					}
				});
				viewHolder.plusHolder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.setNumber(d.getNumber() + 1);
						ContentValues values = new ContentValues();
						values.put("id", d.getId());
						values.put("buycount", d.getNumber());
						mCartDb.update(values);
						mCartAdapter.notifyDataSetChanged();
					}
				});
				viewHolder.checkBoxHolder.setChecked(isChecked(position));
				viewHolder.checkBoxHolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isChecked = ((CheckBox) v).isChecked();
						mCheckedMap.put(position, isChecked);
						changeDeleteView();
					}
				});
			}			
			return view;
		}

		private class ViewHolder {
			public TextView nameHolder;
			public ImageView imageHolder;
			public TextView priceHolder;
			public TextView numberHolder;
			public TextView plusHolder;
			public TextView minusHolder;
			public CheckBox checkBoxHolder;
		}
	}
  
    /**
     * Recounts checked rows each call, e.g. 3 checked gives "删除(3)" and none gives plain "删除".
     */
    public void changeDeleteView() {
        int num = getCheckedCart().size();
        if(num > 0) {
        	mDeleteView.setText("删除(" + num + ")");
        }else {
        	mDeleteView.setText("删除");
        }
    }
    
    /**
     * The dialog is created and assigned to mConfirmDialog before it is shown, so both button
     * handlers can dismiss it.
     */
    private void showConfirmDialog() {
      	View layout = LayoutInflater.from(mContext).inflate(R.layout.util_delete_confirm_dialog, null);
      	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      	builder.setView(layout);
      	layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View v) {
      			mConfirmDialog.dismiss();
      		}
      	});
      	layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
	      	@Override
	      	public void onClick(View v) {
	      		mConfirmDialog.dismiss();
	      		// Collects the checked rows before deleting, then removes each from the cart
	      		// database by its id.
	      		List<Cart> list = getCheckedCart();
	      		for(Cart c: list) {
	      			mCartDb.delete(c.getId());
	      		}
	      		// The remaining rows move up, so the checks kept by position are cleared.
	      		mCartAdapter.getCheckedMap().clear();
	      		selectAllCheckBox.setChecked(false);
	      		changeDeleteView();
                // Calling onResume reloads mList from the database and redraws, so the deleted
                // rows disappear.
                onResume();
	      	}
      	});
      	mConfirmDialog = builder.create();
      	mConfirmDialog.show();
    }
	
}
