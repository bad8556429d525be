/*
 * Shows the favorites stored for the current user id as a read-only list of books, and opens a
 * book's detail screen when a row is tapped. onCreate starts a FavorSyncer sync and registers
 * FavorContentObserver on FavorProvider.FAVOR_URI. Any change reported there posts MSG_DOCUMENT to
 * mHandler, which calls loadDataFromProvider; onResume does the same reload directly. Each reload
 * replaces the shared mList through FavorAdapter.addData. Each row looks up its Book in
 * BookSQLiteHelper by the favor's typeid to get the name, price and cover.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.book.BookDetailActivity;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.BookSQLiteHelper;
import com.pellelix.lkjs.provider.FavorProvider;
import com.pellelix.lkjs.provider.FavorSQLiteHelper;
import com.pellelix.lkjs.sync.FavorSyncer;

import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：收藏页面
 */
public class FavorActivity extends Activity {
	private static final String TAG = "FavorActivity";
	
	private Context mContext = null;
	private ListView mListView = null;
    private FavorAdapter mFavorAdapter;
    /**
     * Backing list read by FavorAdapter; it is cleared and refilled on every reload rather than
     * swapped for a new list.
     */
    private List<Favor> mList = new LinkedList<Favor>();
    private FavorSQLiteHelper mFavorDb;
    private BookSQLiteHelper mBookDb;
    /**
     * Stays -1 until onCreate reads the id from KjsApplication, and is passed as the provider's
     * selection argument.
     */
    private int mUser_id = -1;
    
	private CheckBox selectAllCheckBox;
	private FavorSyncer mFavorSyncer;
	
	//本地ContentProvider
    private FavorContentObserver mFavorContentObserver;
    /**
     * Message code sent by FavorContentObserver; it is the only case handleMessage acts on, so any
     * other code is ignored.
     */
    private static final int MSG_DOCUMENT = 1;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and reloads run there rather than on the notifying thread.
     */
    private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what){
	            case MSG_DOCUMENT:{
	                //加载数据
	                loadDataFromProvider();
	                break;
	            }
	        }
	    }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);
        mContext = this;
        mFavorDb = new FavorSQLiteHelper(mContext);
        mBookDb = new BookSQLiteHelper(mContext);
        this.mUser_id = ((KjsApplication)this.getApplication()).getUserId();
        
		mListView = (ListView)findViewById(R.id.listView1);
		mFavorAdapter = new FavorAdapter(mContext);
		mListView.setAdapter(mFavorAdapter);
		ViewGroup parentView = (ViewGroup)mListView.getParent();
		// Inflated without a parent, so it is attached by hand below; setEmptyView then shows it
		// only while the adapter count is 0.
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		// Inserting at index 2 requires the list's parent to already hold at least two children,
		// or addView throws IndexOutOfBoundsException.
		parentView.addView(emptyView, 2);
		mListView.setEmptyView(emptyView);
	
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,  FavorEditActivity.class);
	    		startActivity(intent);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent i = new Intent(mContext,  BookDetailActivity.class);
				// The list adds no header views, so the click position indexes mList directly.
				Favor f = mFavorAdapter.getItem(position);
				// Favor only carries the book id; the full Book passed to the detail screen comes
				// from the local book table.
				Book b = mBookDb.query(f.getTypeid());
	    		i.putExtra("book", b);
				startActivity(i);
			}
		});
		
		//从后台同步数据
        mFavorSyncer = new FavorSyncer(mContext);
        mFavorSyncer.performSync();

        // The observer is given mHandler, so onChange is dispatched through it instead of on the
        // thread that sent the notification.
        mFavorContentObserver = new FavorContentObserver(mContext, mHandler);
		registerContentObservers();
    }
    
    private void registerContentObservers() {
        // notifyForDescendants is true, so changes to any URI below FAVOR_URI also trigger a
        // reload.
        mContext.getContentResolver().registerContentObserver(FavorProvider.FAVOR_URI, true, mFavorContentObserver);
    }

    public void loadDataFromProvider() {
        List<Favor> documents = new LinkedList<Favor>();
        // Selection is null and the user id goes in as the only selection argument, so it is up to
        // FavorProvider how that argument filters rows.
        Cursor cursor= mContext.getContentResolver().query(FavorProvider.FAVOR_URI, null, null, new String[] {""+mUser_id}, null);
        while(cursor.moveToNext()){
        	Favor document = FavorSQLiteHelper.beanFromCursor(cursor);
            documents.add(document);
        }
        cursor.close();

        // Hands over a fresh list that addData copies into mList, so a reload replaces the shown
        // rows instead of adding to them.
        mFavorAdapter.addData(documents);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 页面统计
		loadDataFromProvider();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 页面统计
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerContentObservers in onCreate; without it, provider changes would keep
		// reaching this activity after it is destroyed.
		mContext.getContentResolver().unregisterContentObserver(mFavorContentObserver);
	}
	
	public class FavorAdapter extends BaseAdapter{
		private Context mContext = null;
		private LayoutInflater mInflater;
		public FavorAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			mContext = context;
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
		
		public void addData(List<Favor> documents){
			mList.clear();
			mList.addAll(documents);
			// Redraws the list and also flips between the list and the empty view according to the
			// new count.
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			
			if(convertView==null){
				view = mInflater.inflate(R.layout.list_item_save, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView)view.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView)view.findViewById(R.id.image);
				viewHolder.priceHolder = (TextView)view.findViewById(R.id.price);
				// This screen does not offer selection, so the checkbox in the shared row layout
				// is hidden.
				view.findViewById(R.id.checkBox).setVisibility(View.GONE);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			Favor d = this.getItem(position);
			Log.i(TAG, d.toString());
			// Each time a row is bound, its book is read from the local table again.
			Book b = mBookDb.query(d.getTypeid());
			Log.i(TAG, b.toString());
			viewHolder.nameHolder.setText(b.getName());
			// For example, a discount price of 39.5 is shown as "￥39.5".
			viewHolder.priceHolder.setText("￥"+b.getDiscount_price());
			Picasso.with(mContext).load(b.getFullCover())
	        .fit()
	        .into(viewHolder.imageHolder);
			
			return view;
		}
		
		private class ViewHolder{
			public TextView nameHolder;
			public ImageView imageHolder;
			public TextView priceHolder;
			public TextView numberHolder;
		}
	}
	
	public class FavorContentObserver extends ContentObserver {
        private Context mContext;
        private Handler mHandler;
        public FavorContentObserver(Context context, Handler handler){
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The "" payload is ignored by handleMessage; only the message code is used.
            mHandler.obtainMessage( MSG_DOCUMENT  ,  "" ).sendToTarget();
        }
    }
}
