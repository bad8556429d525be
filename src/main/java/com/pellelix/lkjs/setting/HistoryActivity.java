/*
 * Lists locally stored play-history entries, each shown with its course's name and cover plus the
 * played time and total length. onResume reloads every row from PlayHistorySQLiteHelper and copies
 * it into the shared mList through PlayHistoryAdapter.addData. Each row looks up its Course in
 * CourseSQLiteHelper by course id. A tap opens CourseDetailActivity with both the history entry
 * and its course. The edit button opens HistoryEditActivity, and returning from it triggers
 * onResume, which refreshes the list.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.home.CourseDetailActivity;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：播放历史页面
 */
public class HistoryActivity extends Activity {
	private static final String TAG = "HistoryActivity";
	private Context mContext = null;
	private ListView mListView = null;
    private PlayHistoryAdapter mPlayHistoryAdapter;
    /**
     * Backing list read by PlayHistoryAdapter; addData clears and refills it in place.
     */
    private List<PlayHistory> mList = new LinkedList<PlayHistory>();
    private PlayHistorySQLiteHelper mPlayHistoryDb;
    private CourseSQLiteHelper mCourseDb;
    
	private CheckBox selectAllCheckBox;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mContext = this;
        mPlayHistoryDb = new PlayHistorySQLiteHelper(mContext);
        mCourseDb = new CourseSQLiteHelper(mContext);
        
		mListView = (ListView)findViewById(R.id.listView1);
		mPlayHistoryAdapter = new PlayHistoryAdapter(mContext);
		mListView.setAdapter(mPlayHistoryAdapter);
		ViewGroup parentView = (ViewGroup)mListView.getParent();
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		// Index 2 requires the list's parent to already hold at least two children; the empty view
		// shows only while the adapter count is 0.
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
				Intent intent = new Intent(mContext,  HistoryEditActivity.class);
				startActivity( intent); 
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent i = new Intent(mContext,  CourseDetailActivity.class);
				// No header views are added, so the position indexes mList directly.
				PlayHistory p = mPlayHistoryAdapter.getItem(position);
	    		// The detail screen receives both the history entry, under "history", and the
	    		// Course read locally by its course id, under "course".
	    		i.putExtra("history", p);
	    		Course c = mCourseDb.query(p.getCourse_id());
	    		i.putExtra("course", c);
				startActivity(i);
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计
		MobclickAgent.onResume(this);
		// queryAll is called without any user filter, and the result replaces whatever the list
		// held before.
		List<PlayHistory> list = mPlayHistoryDb.queryAll();
		mPlayHistoryAdapter.addData(list);
		// addData has already notified the list, so this second notify only triggers another
		// redraw.
		mPlayHistoryAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 页面统计
	}
	
	public class PlayHistoryAdapter extends BaseAdapter{
		private Context mContext = null;
		private LayoutInflater mInflater;
		public PlayHistoryAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PlayHistory getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addData(List<PlayHistory> documents){
			mList.clear();
			mList.addAll(documents);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			
			if(convertView==null){
				view = mInflater.inflate(R.layout.list_item_history, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView)view.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView)view.findViewById(R.id.image);
				viewHolder.currentDurationHolder = (TextView)view.findViewById(R.id.current_duration);
				viewHolder.totalDurationHolder = (TextView)view.findViewById(R.id.total_duration);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			PlayHistory p = this.getItem(position);
			Log.i(TAG, p.toString());
			// The course is read again from the local table each time a row is bound, to get its
			// name and cover.
			Course c = mCourseDb.query(p.getCourse_id());
			viewHolder.nameHolder.setText(c.getName());
			Picasso.with(mContext).load(c.getFullCover())
	        .fit()
	        .into(viewHolder.imageHolder);
			// Played position and total length come from PlayHistory's own formatting methods.
			viewHolder.currentDurationHolder.setText(p.getDurationText());
			viewHolder.totalDurationHolder.setText(p.formatTotalDuration());
			
			return view;
		}
		
		private class ViewHolder{
			public TextView nameHolder;
			public ImageView imageHolder;
			public TextView currentDurationHolder;
			public TextView totalDurationHolder;
		}
	}
}
