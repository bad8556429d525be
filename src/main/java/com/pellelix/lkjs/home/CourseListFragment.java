/*
 * Shows the courses of one level in a list and opens a detail screen for a tapped course. The
 * level comes from the fragment arguments. loadDataFromProvider queries the course provider with
 * it and hands the rows to the adapter, which replaces the shared mList and redraws. Reloads run
 * on resume, when the page becomes visible after its view exists, and whenever the content
 * observer reports a change under the course URI, which it forwards through mHandler as
 * MSG_DOCUMENT. The observer is registered in onCreateView and must be unregistered in
 * onDestroyView.
 */
package com.pellelix.lkjs.home;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CourseProvider;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class CourseListFragment extends Fragment {
	private static final String TAG = CourseListFragment.class.getSimpleName();
	private static final int MSG_DOCUMENT = 1;
	private Context mContext = null;
	private ListView mListView = null;
	private CourseAdapter mCourseAdapter;
	private CourseContentObserver mCourseContentObserver;
	/**
	 * Backing list read directly by CourseAdapter; only addData changes it, so the adapter and
	 * this fragment see the same rows.
	 */
	private List<Course> mList = new LinkedList<Course>();
	/**
	 * Replaced by the "level" argument in onCreateView, where getArguments() must return a
	 * non-null Bundle.
	 */
	private String mLevel = "zhongxue";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_courselist,
				container, false);
		mContext = this.getActivity();
		mListView = (ListView) rootView.findViewById(R.id.listView1);
		mCourseAdapter = new CourseAdapter(mContext);
		mListView.setAdapter(mCourseAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped Course is passed whole as the "course" extra; the course section and
				// summary fragments read that key back from their activity's intent.
				Intent i = new Intent(mContext, CourseDetailActivity.class);
				Course c = mCourseAdapter.getItem(position);
				i.putExtra("course", c);
				startActivity(i);
			}
		});

		Bundle arguments = getArguments();
		mLevel = arguments.getString("level");

		Log.i(TAG, "onCreateView()------------------");

		// The observer is built with mHandler, so its onChange is delivered through that handler
		// and the reload it triggers runs on the handler's thread.
		mCourseContentObserver = new CourseContentObserver(mContext, mHandler);
		registerContentObservers();
		return rootView;
	}

	private void registerContentObservers() {
		// notifyForDescendants is true, so changes to any URI beneath COURSE_URI also trigger a
		// reload.
		mContext.getContentResolver().registerContentObserver(CourseProvider.COURSE_URI, true,
				mCourseContentObserver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; each new view registers a fresh observer,
		// so skipping this would leave old observers reloading an old adapter.
		mContext.getContentResolver().unregisterContentObserver(mCourseContentObserver);
	}

	public void loadDataFromProvider() {
		List<Course> documents = new LinkedList<Course>();
		// No selection string is given; the level travels only as the single selection argument,
		// and the provider decides how it is applied.
		Cursor cursor = mContext.getContentResolver().query(
				CourseProvider.COURSE_URI, null, null,
				new String[] { mLevel }, null);
		while (cursor.moveToNext()) {
			Course document = CourseSQLiteHelper.beanFromCursor(cursor);
			documents.add(document);
		}
		cursor.close();
		// Replaces rather than appends, so repeated reloads from resume, visibility and change
		// events do not duplicate rows.
		mCourseAdapter.addData(documents);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mContext is set in onCreateView, so this skips hints that arrive before the view and
		// adapter exist.
		if (isVisibleToUser && mContext != null) {
			Log.i(TAG, "setUserVisibleHint()------------------");
			loadDataFromProvider();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()------------------");
		loadDataFromProvider();
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; it turns
	 * MSG_DOCUMENT from the observer into a reload.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOCUMENT:
				loadDataFromProvider();
				break;
			}
		}
	};

	public class CourseContentObserver extends ContentObserver {
		private Handler mHandler;
		@SuppressWarnings("unused")
		private Context mContext;

		public CourseContentObserver(Context context, Handler handler) {
			super(handler);
			mContext = context;
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// handleMessage reads only msg.what; the obj argument plays no part in the reload.
			mHandler.obtainMessage(MSG_DOCUMENT, "").sendToTarget();
		}
	}

	public class CourseAdapter extends BaseAdapter {
		private Context mContext = null;
		/**
		 * Prefix, at least one integer digit and exactly two decimals: 12.5 formats as ￥12.50 and
		 * 0.5 as ￥0.50.
		 */
		DecimalFormat formatter = new DecimalFormat(
				"￥#0.00");

		public CourseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Course getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id names a row only until the next reload.
			return position;
		}

		/**
		 * Called by loadDataFromProvider on every reload; clearing first keeps the list equal to
		 * the latest query result.
		 */
		public void addData(List<Course> documents) {
			mList.clear();
			mList.addAll(documents);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Rows are recycled: a view is inflated and its three children cached in a ViewHolder
			// tag only when ListView offers no old view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_course, null);
				viewHolder = new ViewHolder();
				viewHolder.nameHolder = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.imageHolder = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.summaryHolder = (TextView) convertView
						.findViewById(R.id.summary);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Course d = getItem(position);
			viewHolder.nameHolder.setText(d.getName());

			// fit() scales the loaded image to the ImageView's measured size.
			Picasso.with(mContext).load(d.getFullCover()).fit()
					.into(viewHolder.imageHolder);
			viewHolder.summaryHolder
					.setText(d.getDiscount_price().floatValue() == 0.0F ? "免费" : formatter
							.format(d.getDiscount_price()));
			return convertView;
		}

		private LayoutInflater mInflater;

		private class ViewHolder {
			public TextView nameHolder;
			public TextView summaryHolder;
			public ImageView imageHolder;
		}
	}
}
