/*
 * Edit screen for the current user's favorites: rows can be checked one by one or all together,
 * and the checked books are then removed. Check state lives in FavorAdapter's position-to-Boolean
 * map. getCheckedFavor and changeDeleteView both read that map, and the delete label shows how
 * many rows are checked. After the user confirms, one request per checked favor goes to the server
 * through Retrofit. A favor's local row is deleted only when its request reports success, and the
 * list is then reloaded from FavorSQLiteHelper in onResume.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.BookSQLiteHelper;
import com.pellelix.lkjs.provider.FavorSQLiteHelper;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 类描述：收藏编辑页面
 */
public class FavorEditActivity extends Activity {
	private static final String TAG = "FavorEditActivity";
	private Context mContext = null;
	private ListView mListView = null;
    private FavorAdapter mFavorAdapter;
    /**
     * Reassigned to a new list on every onResume; the adapter reads this field on each call, so it
     * always sees the latest list.
     */
    private List<Favor> mList = new LinkedList<Favor>();
    private FavorSQLiteHelper mFavorDb;
    private BookSQLiteHelper mBookDb;
	private int mUser_id = -1;
    
	private CheckBox selectAllCheckBox;
	
	private TextView mDeleteView;
	/**
	 * Holds the dialog built in showConfirmDialog; its button listeners dismiss it through this
	 * field.
	 */
	private Dialog mConfirmDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_edit);
        mContext = this;
        mFavorDb = new FavorSQLiteHelper(mContext);
        mBookDb = new BookSQLiteHelper(mContext);
        this.mUser_id = ((KjsApplication)this.getApplication()).getUserId();
        
		mListView = (ListView)findViewById(R.id.listView1);
		mFavorAdapter = new FavorAdapter(mContext);
		mListView.setAdapter(mFavorAdapter);
		ViewGroup parentView = (ViewGroup)mListView.getParent();
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		parentView.addView(emptyView, 2);
		mListView.setEmptyView(emptyView);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavorEditActivity.this.finish();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavorEditActivity.this.finish();
			}
		});
		
		selectAllCheckBox = (CheckBox)findViewById(R.id.selectAll);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = selectAllCheckBox.isChecked();
				Map<Integer, Boolean> map = mFavorAdapter.getCheckedMap();
				// Writes one entry per current row, 0 through size-1, so with 3 rows and the box
				// ticked, keys 0, 1 and 2 all become true.
				for(int i=0; i<mList.size(); i++){
					map.put(i, check);
				}
				changeDeleteView();
				mFavorAdapter.notifyDataSetChanged();
			}
		});
		
		mDeleteView = (TextView)findViewById(R.id.delete);
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is taken again here instead of cached, so it reflects any rows ticked
				// since the last redraw.
				if(getCheckedFavor().size()>0){
					showConfirmDialog();
				}else{
					Toast.makeText(mContext, "请先选择要删除的商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    public List<Favor> getCheckedFavor(){
    	List<Favor> list = new LinkedList<Favor>();
    	// Walks the rows in order and keeps those whose map entry is true; rows with no entry
    	// count as unchecked, and isChecked stores a false entry for them.
    	for(int i=0; i<mFavorAdapter.getCount(); i++){
    		boolean isChecked = mFavorAdapter.isChecked(i);
    		if(isChecked){
    			list.add(mFavorAdapter.getItem(i));
    		}
    	}
    	return list;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计
		MobclickAgent.onResume(this);
		// Check marks stay keyed to positions across this reload; a delete clears them first.
		mList = mFavorDb.query(new String[]{String.valueOf(mUser_id)});
		mFavorAdapter.notifyDataSetChanged();
		
		changeDeleteView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 页面统计
	}
	
	public void changeDeleteView(){
		// With rows 0 and 2 of three ticked, num is 2 and the button reads "删除(2)".
		int num = getCheckedFavor().size();
		if(num>0){
			mDeleteView.setText("删除("+num+")");
		}else{
			mDeleteView.setText("删除");
		}
	}
	
	private void showConfirmDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.util_delete_confirm_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
			}
		});
		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				List<Favor> list = getCheckedFavor();
		    	// Requests run asynchronously, one per favor, and are not awaited; each local row
		    	// is removed only inside its own success callback.
		    	for(Favor c: list){
		    		deleteFavoriteOnline(c.getTypeid());
		    	}
		    	// The remaining rows move up, so the checks kept by position are cleared.
		    	mFavorAdapter.getCheckedMap().clear();
				// Runs before any delete request has answered, so the checked rows can still
				// appear until their callbacks reload the list again.
				onResume();
			}
		});
		mConfirmDialog = builder.create();
		mConfirmDialog.show();
	}
	
	/**
	 * Identifies the local row to remove by user id, the type "book" and the book id; favtime is
	 * always 0 here.
	 */
	public ContentValues getContentValues(int typeid){
		ContentValues values = new ContentValues();
		values.put("user_id", mUser_id);
		values.put("type", "book");
		values.put("typeid", typeid);
		values.put("favtime", 0);
		return values;
	}
	
	public void deleteFavoriteOnline(final int typeid){
		Gson gson = new GsonBuilder().create();
	    // A new Retrofit client and service are built for every call.
	    Retrofit retrofit = new Retrofit.Builder()
	    .baseUrl(ApiService.API_HOST)
	    .addConverterFactory(GsonConverterFactory.create(gson))
	    .build(); 
	    ApiService service = retrofit .create(ApiService.class);
	    Call<Result> call = service.deleteFavor(mUser_id, "book", typeid);
		// On Android, Retrofit runs these callbacks on the main thread, so showing Toasts and
		// calling onResume here is allowed.
		call.enqueue(new Callback<Result>() {
			@Override
			public void onResponse(Call<Result> call,
					Response<Result> response) {
				Result result = response.body();
				// no body on HTTP error responses
				if(result == null) {
					Toast.makeText(mContext, "取消收藏失败, 请重试", Toast.LENGTH_LONG).show();
					return;
				}
				System.out.println(result.toString());
				// Only a successful result removes the local row; when the server refuses, the
				// favor stays listed and its errmsg is shown.
				if(result.successed()){
					ContentValues values = getContentValues(typeid);
					mFavorDb.delete(values);
					onResume();
				}else{
					Toast.makeText(mContext, "取消收藏失败，"+result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<Result> call, Throwable t) {
				t.printStackTrace();
				// A host that cannot be resolved is reported as having no network; any other
				// failure gets the generic retry message.
				if(t instanceof UnknownHostException){
					Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, "取消收藏失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	public class FavorAdapter extends BaseAdapter{
		private Context mContext = null;
		/**
		 * Keys are row positions rather than favor ids, so entries point to whatever row currently
		 * sits at that position.
		 */
		private Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
		private LayoutInflater mInflater;
		public FavorAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			mContext = context;
			// Only covers rows present at construction; rows added later get their entry from
			// isChecked on first read.
			for(int i=0; i<mList.size(); i++){
				mCheckedMap.put(i, false);
			}
		}
		
		public Map<Integer, Boolean> getCheckedMap(){
			return mCheckedMap;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Favor getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public boolean isChecked(int pos){
			Boolean check = mCheckedMap.get(pos);
			// A missing entry is stored as false and reported as unchecked, so the map gains a key
			// for each position that has been read.
			if(check==null){
				mCheckedMap.put(pos, false);
				return false;
			}else{
				return check;
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			
			if(convertView==null){
				view = mInflater.inflate(R.layout.list_item_save, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView)view.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView)view.findViewById(R.id.image);
				viewHolder.priceHolder = (TextView)view.findViewById(R.id.price);
				viewHolder.checkBoxHolder = (CheckBox)view.findViewById(R.id.checkBox);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			Favor d = this.getItem(position);
			Log.i(TAG, d.toString());
			Book b = mBookDb.query(d.getTypeid());
			Log.i(TAG, b.toString());
			viewHolder.nameHolder.setText(b.getName());
			viewHolder.priceHolder.setText("￥"+b.getDiscount_price());
			Picasso.with(mContext).load(b.getFullCover())
	        .fit()
	        .into(viewHolder.imageHolder);
			
			// Recycled rows carry the check state of their previous position, so the state is
			// always reset from the map for the current position.
			viewHolder.checkBoxHolder.setChecked(isChecked(position));
			// A new listener replaces the old one each time the row is bound, so a recycled row
			// writes to the position it now shows rather than its earlier one.
			viewHolder.checkBoxHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View box) {
					boolean check = ((CheckBox)box).isChecked();
					mCheckedMap.put(position, check);
					// Only the delete label is refreshed; the select-all box is not updated to
					// match single-row changes.
					changeDeleteView();
				}
			});
			
			return view;
		}
		
		private class ViewHolder{
			public TextView nameHolder;
			public ImageView imageHolder;
			public TextView priceHolder;
			public CheckBox checkBoxHolder;
		}
	}
}
