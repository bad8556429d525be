/*
 * Lists the sections of the course passed in the activity's intent as an indented flat tree and
 * starts playback of one of them. onCreateView starts a SectionSyncer for the course and registers
 * a content observer. Each change under the section URI reaches mHandler, which clears
 * mSectionList, rebuilds it recursively from parent 0, redraws and calls prepareToPlay.
 * prepareToPlay asks for confirmation when off Wi-Fi. play then picks the section from the play
 * history or the first clickable one, and playSection marks it current and hands it to
 * CourseDetailActivity. The observer must be unregistered in onDestroyView.
 */
package com.pellelix.lkjs.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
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
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.model.Section;
import com.pellelix.lkjs.net.NetworkUtil;
import com.pellelix.lkjs.provider.SectionProvider;
import com.pellelix.lkjs.provider.SectionSQLiteHelper;
import com.pellelix.lkjs.sync.SectionSyncer;

import java.util.ArrayList;
import java.util.List;

public class CourseSectionFragment extends Fragment {
	private static final String TAG = CourseSectionFragment.class
			.getSimpleName();
	private static final int MSG_DOCUMENT = 1;
	private SectionListAdapter mSectionListAdapter;
	private Context mContext = null;
	/**
	 * Set in onCreateView by casting the host activity, so the cast throws if this fragment is
	 * hosted by any other activity.
	 */
	private CourseDetailActivity mParentActivity;
	private SectionSyncer mSectionSyncer;
	private SectionContentObserver mSectionContentObserver;
	private int mUser_id = -1;

	private Course mCourse;
	/**
	 * Optional "history" extra; when null, play starts the first clickable section instead of the
	 * remembered one.
	 */
	private PlayHistory mPlayHistory;
	private ListView mListView = null;
	/**
	 * Flat depth-first list shared with SectionListAdapter; it is cleared and refilled in the
	 * MSG_DOCUMENT branch of mHandler.
	 */
	private List<Section> mSectionList = new ArrayList<Section>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_course_section,
				container, false);
		mUser_id = ((KjsApplication) getActivity().getApplication()).getUserId();
		mContext = this.getActivity();
		mCourse = getActivity().getIntent().getParcelableExtra("course");
		mPlayHistory = getActivity().getIntent().getParcelableExtra("history");
		mListView = (ListView) rootView.findViewById(R.id.listView1);

		// The empty view is attached to the list's root view so it is part of the hierarchy;
		// setEmptyView then shows it while the adapter has no rows, such as before the first
		// reload.
		ViewGroup parentView = (ViewGroup) mListView.getRootView();
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		parentView.addView(emptyView);
		mListView.setEmptyView(emptyView);

		Log.i(TAG, "onCreateView()------------------");
		mSectionListAdapter = new SectionListAdapter(mContext);
		mListView.setAdapter(mSectionListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Section sec = mSectionListAdapter.getItem(position);
				// Non-clickable sections are drawn but ignore taps.
				if (sec.isClickable()) {
					playSection(sec);
				}
			}

		});
		mParentActivity = ((CourseDetailActivity) getActivity());

		mSectionSyncer = new SectionSyncer(mContext);
		// The list is loaded only from the observer path, so rows appear once something, such as
		// this sync, changes data under SECTION_URI.
		mSectionSyncer.performSync(mCourse.getId());

		mSectionContentObserver = new SectionContentObserver(mContext, mHandler);
		registerContentObservers();
		return rootView;
	}

	private void registerContentObservers() {
		mContext.getContentResolver().registerContentObserver(SectionProvider.SECTION_URI, true,
				mSectionContentObserver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.getContentResolver().unregisterContentObserver(mSectionContentObserver);
	}

	// Walks the section tree depth-first so each child follows its parent in the flat list.
	public void loadDataFromProvider(int parentId) {
		// Each call issues one query for the direct children of parentId within this course,
		// ordered by rank descending, and recurses per row while its own cursor stays open. The
		// handler starts at parent 0 and must clear the list first, since rows are only appended.
		// Example: top-level A (rank 2) and B (rank 1), with A1 under A, yields A, A1, B.
		Cursor cursor = mContext.getContentResolver()
				.query(SectionProvider.SECTION_URI,
						null,
						"parent_id = ? AND course_id = ?",
						new String[] { "" + parentId,
								"" + mCourse.getId() }, "rank DESC");
		while (cursor.moveToNext()) {
			Section document = SectionSQLiteHelper.beanFromCursor(cursor);
			mSectionList.add(document);
			loadDataFromProvider(document.getId());
		}
		cursor.close();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOCUMENT:
				// loadDataFromProvider only appends, so without this clear every change would add
				// a second copy of the whole tree.
				mSectionList.clear();
				loadDataFromProvider(0);
				mSectionListAdapter.notifyDataSetChanged();
				// Runs after every reload, so each change under the section URI repeats the Wi-Fi
				// check and may start playback again.
				prepareToPlay();
				break;
			}
		}
	};

	public class SectionContentObserver extends ContentObserver {
		private Handler mHandler;
		@SuppressWarnings("unused")
		private Context mContext;

		public SectionContentObserver(Context context, Handler handler) {
			super(handler);
			mContext = context;
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.obtainMessage(MSG_DOCUMENT, "").sendToTarget();
		}
	}

	public class SectionListAdapter extends BaseAdapter {
		private Context mContext = null;
		/**
		 * Paint flags captured whenever a row is inflated, then reused to add or strip the
		 * underline on every bind.
		 */
		private int defaultPaintFlag = 0;

		public SectionListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mSectionList.size();
		}

		@Override
		public Section getItem(int position) {
			return mSectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mSectionList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_section_child_item, null);
				TextView txtView = (TextView) convertView.findViewById(R.id.name);
				// The TextView is cached as a keyed tag so recycled rows skip findViewById.
				convertView.setTag(R.id.name, txtView);
				defaultPaintFlag = txtView.getPaintFlags();
			}

			Section section = getItem(position);
			TextView txtName = (TextView) convertView.getTag(R.id.name);
			txtName.setText(section.getName());
			// Only the section marked by setCurrentPlayed turns blue; others are reset to black
			// because recycled views keep their old colour.
			if (section.isCurrentPlayed()) {
				txtName.setTextColor(getResources().getColor(R.color.blue_main));
			} else {
				txtName.setTextColor(getResources().getColor(R.color.black));
			}
			if (section.isClickable()) {
				txtName.setPaintFlags(defaultPaintFlag | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				txtName.setPaintFlags(defaultPaintFlag);
			}
			// Indent grows 30 px per level from a 10 px base: level 0 starts at 10, level 2 at 70.
			txtName.setPadding(30 * (section.getLevel()) + 10, 10, 10, 10);
			return convertView;
		}

		private LayoutInflater mInflater;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mContext != null) {
			Log.i(TAG, "setUserVisibleHint()------------------");
		}
	}

	private void playSection(Section sec) {
		setCurrentPlayed(sec);
		mSectionListAdapter.notifyDataSetChanged();
		mParentActivity.prepareToPlay(sec);
	}

	public void play() {
		if (mPlayHistory == null) {
			// Without history the first clickable section in list order plays, so non-clickable
			// entries before it are skipped.
			for (int i = 0; i < mSectionListAdapter.getCount(); i++) {
				Section p = mSectionListAdapter.getItem(i);
				if (p.isClickable()) {
					playSection(p);
					return;
				}
			}
		} else {
			// With history only the clickable section whose id equals the stored section id plays;
			// if none matches, nothing starts.
			for (int i = 0; i < mSectionListAdapter.getCount(); i++) {
				Section p = mSectionListAdapter.getItem(i);
				if (p.isClickable()
						&& p.getId() == mPlayHistory.getSection_id()) {
					playSection(p);
					break;
				}
			}
		}
	}

	public void prepareToPlay() {
		// Any status other than TYPE_WIFI asks for confirmation first; the negative button only
		// closes the dialog without playing.
		if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_WIFI) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("当前不是Wifi网络，是否要继续播放吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							play();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			play();
		}
	}

	public void setCurrentPlayed(Section s) {
		// Clears the flag on each listed section and on its children list, then sets it on s, so s
		// is the only one of these sections left marked.
		for (Section p : mSectionList) {
			p.setCurrentPlayed(false);
			for (Section c : p.getChildrenList()) {
				c.setCurrentPlayed(false);
			}
		}
		s.setCurrentPlayed(true);
	}

}
