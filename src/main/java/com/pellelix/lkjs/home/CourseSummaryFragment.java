/*
 * Shows the name, teacher and description of the course passed as the "course" intent extra. The
 * views are bound in onCreateView, and init fills them on every resume and whenever the page
 * becomes visible after its view exists.
 */
package com.pellelix.lkjs.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellelix.lkjs.R;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.BookSQLiteHelper;

public class CourseSummaryFragment extends Fragment {
	private static final String TAG = CourseSummaryFragment.class
			.getSimpleName();

	private Context mContext = null;
	private Course mCourse;
	private BookSQLiteHelper mBookDb;
	private View book_line;
	private TextView summary;
	private TextView description;
	private TextView teacher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_course_sumary, container, false);
		mContext = this.getActivity();
		mCourse = getActivity().getIntent().getParcelableExtra("course");
		mBookDb = new BookSQLiteHelper(mContext);

		summary = (TextView) rootView.findViewById(R.id.summary);
		teacher = (TextView) rootView.findViewById(R.id.teacher);
		description = (TextView) rootView.findViewById(R.id.description);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		init();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mContext is assigned in onCreateView alongside the TextViews, so a non-null value means
		// init can write to them.
		if (isVisibleToUser && mContext != null) {
			Log.i(TAG, "setUserVisibleHint()------------------");
			init();
		}
	}

	public void init() {
		System.out.println(mCourse.getDescription());

		summary.setText(mCourse.getName());
		// Teacher and description are rendered from HTML markup, while the name is shown as plain
		// text.
		teacher.setText(Html.fromHtml(mCourse.getTeacher()));
		description.setText(Html.fromHtml(mCourse.getDescription()));
	}
}
