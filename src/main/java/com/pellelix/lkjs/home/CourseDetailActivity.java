package com.pellelix.lkjs.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultIfCoursePayed;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.model.Section;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;
import com.pellelix.lkjs.setting.OrderConfirmActivity;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 课程详情: 视频, 简介和目录两个标签. CourseSummaryFragment and CourseSectionFragment read the same
 * "course" (and "history") extras; the section list calls prepareToPlay(Section).
 */
public class CourseDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = CourseDetailActivity.class.getSimpleName();

	private Context mContext = null;
	private Course mCourse;
	private int mUser_id = -1;

	private VideoView mVideoView;
	private TextView[] mTabs;
	private ViewPager mViewPager;
	private View mBuyBar;

	private PlayHistorySQLiteHelper mPlayHistoryDb;
	private CartSQLiteHelper mCartDb;
	/**
	 * The history row of the section now playing, null until prepareToPlay.
	 */
	private PlayHistory mPlayHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		mContext = this;
		mCourse = getIntent().getParcelableExtra("course");
		mUser_id = ((KjsApplication) getApplication()).getUserId();
		mPlayHistoryDb = new PlayHistorySQLiteHelper(mContext);
		mCartDb = new CartSQLiteHelper(mContext);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(mCourse.getName());

		// VideoView tells nobody when it is paused, so pause() is overridden to keep the played
		// time; the media controller pauses through it too.
		mVideoView = new VideoView(mContext) {
			@Override
			public void pause() {
				super.pause();
				savePlayTime(getCurrentPosition());
			}
		};
		mVideoView.setMediaController(new MediaController(mContext));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The duration is known once prepared: the history row gets its total time.
				savePlayTime(mVideoView.getCurrentPosition());
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Played to the end: play time equals total time, shown as "已看完".
				savePlayTime(mVideoView.getDuration());
			}
		});
		FrameLayout videoContainer = (FrameLayout) findViewById(R.id.video_container);
		videoContainer.addView(mVideoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		mTabs = new TextView[] {(TextView) findViewById(R.id.tab_summary), (TextView) findViewById(R.id.tab_section)};
		for (int i = 0; i < mTabs.length; i++) {
			final int position = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
		}
		selectTab(0);

		// Shown only for a priced course the user has not paid for (see queryCoursePayed).
		mBuyBar = findViewById(R.id.buy_bar);
		mBuyBar.setVisibility(View.GONE);

		findViewById(R.id.add_to_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				values.put("user_id", mUser_id);
				values.put("typeid", mCourse.getId());
				values.put("type", "course");
				values.put("buycount", 1);
				mCartDb.merge(values);
				Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.settle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Course> value = new ArrayList<Course>();
				mCourse.setNumber(1);
				value.add(mCourse);
				Intent intent = new Intent(mContext, OrderConfirmActivity.class);
				intent.putParcelableArrayListExtra("goods", value);
				intent.putExtra("from", "course");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Asked again on each resume, so the buttons go once the course has been paid.
		if (mCourse.getDiscount_price().compareTo(BigDecimal.ZERO) > 0) {
			queryCoursePayed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// pause() also keeps the played time.
		mVideoView.pause();
	}

	/**
	 * Plays the section's low_url and makes it the course's history row (insert keeps one per
	 * course). Times are in ms; update_time is in seconds.
	 */
	public void prepareToPlay(Section section) {
		mPlayHistory = new PlayHistory();
		mPlayHistory.setCourse_id(mCourse.getId());
		mPlayHistory.setSection_id(section.getId());
		mPlayHistory.setPlay_time(0);
		mPlayHistory.setTotal_time(0);
		mPlayHistory.setUpdate_time((int) (System.currentTimeMillis() / 1000));
		mPlayHistoryDb.insert(PlayHistory.beanToContentValues(mPlayHistory));

		mVideoView.setVideoURI(Uri.parse(ApiService.HOST + section.getLow_url()));
		mVideoView.start();
	}

	/**
	 * Writes the played time (and the duration, once the video knows it) to the history row.
	 */
	private void savePlayTime(int playTime) {
		if (mPlayHistory == null) {
			return;
		}
		mPlayHistory.setPlay_time(playTime);
		int duration = mVideoView.getDuration();
		if (duration > 0) {
			mPlayHistory.setTotal_time(duration);
		}
		mPlayHistory.setUpdate_time((int) (System.currentTimeMillis() / 1000));
		mPlayHistoryDb.update(PlayHistory.beanToContentValues(mPlayHistory));
	}

	/**
	 * Paid when the reply carries a paytime; otherwise the add-to-cart and buy buttons show.
	 */
	public void queryCoursePayed() {
		Gson gson = new GsonBuilder().create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ApiService.API_HOST)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		ApiService service = retrofit.create(ApiService.class);
		Call<ResultIfCoursePayed> call = service.ifCoursePayed(mUser_id, mCourse.getId());
		call.enqueue(new Callback<ResultIfCoursePayed>() {
			@Override
			public void onResponse(Call<ResultIfCoursePayed> call,
					Response<ResultIfCoursePayed> response) {
				ResultIfCoursePayed result = response.body();
				System.out.println(result.toString());
				if (result.successed()) {
					mBuyBar.setVisibility(result.paytime == null ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(mContext, "查询购买信息失败，" + result.errmsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ResultIfCoursePayed> call, Throwable t) {
				t.printStackTrace();
				if (t instanceof UnknownHostException) {
					Toast.makeText(mContext,
							getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "查询购买信息失败, 请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	/**
	 * The selected tab gets blue text and, through tab_indicator_blue, the bar under it.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.blue : R.color.black));
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new CourseSummaryFragment() : new CourseSectionFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
