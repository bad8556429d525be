/*
 * Shows the home screen as one RecyclerView whose first row is a header. The header holds an image
 * carousel, three shortcut buttons and a level tab bar. Below it are course rows that
 * CourseProvider returns for the selected level. changeCourseLevel is the one reload path, reached
 * from tab clicks, onResume, the fragment becoming visible, and a ContentObserver whose change
 * notices travel through mHandler. A pinned copy of the tab bar is shown or hidden as the list
 * scrolls, and clicks in either bar repaint both, so mLevel stays the one shared selection. The
 * carousel images come from an asynchronous Retrofit call made in onResume for logged-in users.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinth.cantonfair.view.CarouselViewPager;
import com.squareup.picasso.Picasso;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.Image;
import com.pellelix.lkjs.provider.CourseProvider;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;
import com.pellelix.lkjs.setting.WebViewActivity;
import com.pellelix.lkjs.weex.WeexActivity;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeFragment2 extends Fragment {

    /**
     * What the content observer posts to mHandler, and the only message the handler acts on.
     */
    private static final int MSG_DOCUMENT = 1;
    /**
     * Selected level, passed as the provider query argument and used as the tag of the matching
     * tab in each bar; starts on the zhongxue tab.
     */
    private String mLevel = "zhongxue";
    private RecyclerView recyclerView;
    private CoursesRecyclerViewAdapter recyclerViewAdapter;
    private CarouselViewPager carouselViewPager;
    private LinearLayout headerTabbar;
    /**
     * Copy of the tab bar in the fragment layout, pinned above the list; headerTabbar is the copy
     * that scrolls with the header row.
     */
    private LinearLayout hiddenTabbar;
    private CourseContentObserver mCourseContentObserver;

    /**
     * Built with the thread that creates the fragment, so a reload caused by a content change runs
     * on that thread rather than the observer's.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOCUMENT:
                    // Null keeps the current level but still forces the query to run again,
                    // because mLevel.equals(null) is false.
                    changeCourseLevel(null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);

        hiddenTabbar = (LinearLayout)rootView.findViewById(R.id.tabbar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        // Must run before initTabbars, because headerTabbar is only assigned while this builds the
        // header.
        recyclerViewAdapter = getRecyclerViewAdapter(recyclerView);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Screen Y of the pinned bar, captured at each scroll state change; it stays 0 until
            // the first change arrives.
            int hiddenTabbarY = 0;

            public int getViewDistanceY(View view) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                return location[1];
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hiddenTabbarY = getViewDistanceY(hiddenTabbar);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int headerTabbarY = getViewDistanceY(headerTabbar);
                // Once the header's tab bar has scrolled up to or above the pinned bar's position,
                // the pinned copy takes over; for example, a header bar at 180 px and a pinned bar
                // at 200 px shows the pinned bar.
                if (headerTabbarY <= hiddenTabbarY) {
                    hiddenTabbar.setVisibility(View.VISIBLE);
                    // Clicking the selected tab again repaints the selection in both bars;
                    // changeCourseLevel skips the query because the tag equals mLevel.
                    final View view = hiddenTabbar.findViewWithTag(mLevel);
                    if (view != null) {
                        view.performClick();
                    }
                } else {
                    // Moved back to the top before hiding so it reappears in place next time.
                    hiddenTabbar.setY(0);
                    hiddenTabbar.setVisibility(View.GONE);
                    final View view = headerTabbar.findViewWithTag(mLevel);
                    if (view != null) {
                        view.performClick();
                    }
                }
            }
        });
        initTabbars();

        Context context = rootView.getContext();
        mCourseContentObserver = new CourseContentObserver(context, mHandler);
        // Registered with descendants included, so a change at any URI under COURSE_URI reloads
        // the list; onDestroyView unregisters it to match this per-view registration.
        context.getContentResolver().registerContentObserver(CourseProvider.COURSE_URI, true, mCourseContentObserver);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().getContentResolver().unregisterContentObserver(mCourseContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carousel and courses load only for a logged-in user, and every resume fetches the images
        // again and reloads the courses.
        if (KjsApplication.getInstance().isLogined()) {
            initCarouselViewPager();
            changeCourseLevel(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the fragment is attached, when getContext is null and the
        // query could not run.
        if (isVisibleToUser && getContext() != null) {
            changeCourseLevel(null);
        }
    }

    private CoursesRecyclerViewAdapter getRecyclerViewAdapter(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        // Inflated without a parent because the adapter places it as row 0 itself.
        View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_home_header, null);
        headerTabbar = (LinearLayout)headerView.findViewById(R.id.tabbar);
        final LinearLayout lltPageIndicator = (LinearLayout) headerView.findViewById(R.id.llt_page_indicator);
        carouselViewPager = (CarouselViewPager) headerView.findViewById(R.id.vp_carousel);
        carouselViewPager.setAdapter(new HomeCarouselPageAdapter());
        carouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is greyed first. Pages 0 and 4 are copies of the third and first
                // images (see setImages), so they light dots 2 and 0; pages 1 to 3 light dot
                // position − 1, so page 2 lights dot 1.
                int childCount = lltPageIndicator.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    lltPageIndicator.getChildAt(i).setBackgroundResource(R.drawable.shape_viewpager_indcator_gray_circle);
                }

                if (position == 0) {
                    View view = lltPageIndicator.getChildAt(2);
                    if (view != null)
                        view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                } else if (position == 4) {
                    View view = lltPageIndicator.getChildAt(0);
                    if (view != null)
                        view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                } else {
                    View view = lltPageIndicator.getChildAt(position - 1);
                    if (view != null)
                        view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View btnGongKaiKe = headerView.findViewById(R.id.btn_gongkaike);
        View btnMockExam = headerView.findViewById(R.id.btn_monikaoshi);
        View btnZhiBoKe = headerView.findViewById(R.id.btn_zhiboke);
        btnMockExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeexActivity.class);
                startActivity(intent);
            }
        });

        btnGongKaiKe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicCoursesActivity.class);
                startActivity(intent);
            }
        });
        btnZhiBoKe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CourseOnlineActivity.class);
                startActivity(intent);
            }
        });

        // Tapping a course row opens its detail screen with the Course passed as an extra.
        CoursesRecyclerViewAdapter adapter = new CoursesRecyclerViewAdapter(context, new OnItemClickListener() {
            @Override
            public void onItemClick(Course item) {
                Intent i = new Intent(context, CourseDetailActivity.class);
                i.putExtra("course", item);
                startActivity(i);
            }
        });
        adapter.setHeaderView(headerView);
        return adapter;
    }

    private void initTabbars() {
        final List<LinearLayout> tabbars = new ArrayList<>();
        tabbars.add(hiddenTabbar);
        tabbars.add(headerTabbar);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bars are repainted so the pinned and header copies always show the same
                // selected tab.
                for (LinearLayout tabbar: tabbars) {
                    int l = tabbar.getChildCount();
                    for (int i = 0; i < l; i++) {
                        View childView = tabbar.getChildAt(i);
                        if (childView instanceof TextView) {
                            TextView childTV = (TextView)childView;
                            // Tags are compared by reference, so the tab in each bar whose tag is
                            // the same object as the clicked view's tag is highlighted.
                            if (childTV.getTag() == v.getTag()) {
                                childTV.setSelected(true);
                                childTV.setTextColor(getResources().getColor(R.color.blue_main));
                            } else {
                                childTV.setSelected(false);
                                childTV.setTextColor(getResources().getColor(android.R.color.black));
                            }
                        }
                    }
                }
                // Each tab carries its level string as its tag, and that string becomes the new
                // mLevel.
                changeCourseLevel((String) v.getTag());
            }
        };
        // All three tab ids are looked up in both bars, so each tab bar layout must contain all of
        // them.
        for (LinearLayout tabbar : tabbars) {
            tabbar.findViewById(R.id.tabbar_zhongxue).setOnClickListener(onClick);
            tabbar.findViewById(R.id.tabbar_xiaoxue).setOnClickListener(onClick);
            tabbar.findViewById(R.id.tabbar_youer).setOnClickListener(onClick);
        }
    }

    private void changeCourseLevel(String tag) {
        // A click on the tab that is already selected reloads nothing; a null tag always reloads
        // with the current level.
        if (!mLevel.equals(tag)) {
            if (tag != null) {
                mLevel = tag;
            }
            List<Course> documents = new LinkedList<Course>();
            // No selection clause is given and the level is the sole selection argument, so
            // CourseProvider decides which rows match it.
            Cursor cursor = getContext().getContentResolver().query(
                    CourseProvider.COURSE_URI, // Use the default content URI to return for all rows.
                    null,  // return all columns.
                    null, // return all rows.
                    new String[]{mLevel},
                    null); // Use the default sort order.

            // Reads every row in cursor order into a new list, which setCourses copies in place of
            // the old rows.
            while (cursor.moveToNext()) {
                Course document = CourseSQLiteHelper.beanFromCursor(cursor);
                documents.add(document);
            }
            cursor.close();
            recyclerViewAdapter.setCourses(documents);
        }

    }

    /**
     * 显示轮播图片
     *
     */
    private void initCarouselViewPager() {
        // Reaches the application through the activity, so the fragment must be attached when this
        // runs.
        int userId = ((KjsApplication) getActivity().getApplication()).getUserId();
        // the reply may land after the fragment has left its activity
        final Context context = getContext();
        Gson gson = new GsonBuilder().create();
        // A new Retrofit client and service are built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))//设置使用Gson解析(记得加入依赖)
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<Result<List<Image>>> call = service.imageList(userId);
        //4.发送请求
        call.enqueue(new retrofit2.Callback<Result<List<Image>>>() {

            @Override
            public void onResponse(Call<Result<List<Image>>> call, Response<Result<List<Image>>> response) {
                //5.处理结果
                Result<List<Image>> result = response.body();
                // The body is null when the server answers with an error status or sends no body.
                if (result == null) {
                    Toast.makeText(context, "查询轮播图片失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                // On success the pages are rebuilt and page 1, the first real image, is shown,
                // leaving a copy on either side to scroll to.
                if (result.successed()) {
                    ((HomeCarouselPageAdapter)carouselViewPager.getAdapter()).setImages(result.data);
                    carouselViewPager.setCurrentItem(1);
                } else {
                    Toast.makeText(context, "查询轮播图片失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFailure(Call<Result<List<Image>>> call, Throwable t) {
                t.printStackTrace();
                // UnknownHostException is reported as no network; every other failure gets the
                // generic retry message.
                if (t instanceof UnknownHostException) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "查询轮播图片失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    class HomeCarouselPageAdapter extends PagerAdapter {

        /**
         * Both fields are set when the adapter is built inside onCreateView, while the fragment
         * still has a context.
         */
        private final Context mContext = getContext();
        private final LayoutInflater inflater = LayoutInflater.from(getContext());
        /**
         * Pages built by setImages; the pager is handed these same views again whenever it asks
         * for a position.
         */
        private List<View> imageViews = new ArrayList<>();

        public HomeCarouselPageAdapter() {
        }

        public void setImages(List<Image> images) {
            imageViews.clear();
            // fewer than three images: the last one stands in for the missing ones
            int last = images.size() - 1;
            // Builds five pages whenever at least one image exists and none for an empty list.
            // Pages hold images [2, 0, 1, 2, 0] with each index clamped to the last one, so two
            // images give [1, 0, 1, 1, 0] and one image gives five copies of image 0.
            for (int i = 0; i < 5 && last >= 0; i++) {
                Image image = null;
                switch (i) {
                    case 0:
                        image = images.get(Math.min(2, last));
                        break;
                    case 1:
                        image = images.get(0);
                        break;
                    case 2:
                        image = images.get(Math.min(1, last));
                        break;
                    case 3:
                        image = images.get(Math.min(2, last));
                        break;
                    case 4:
                        image = images.get(0);
                        break;
                    default:
                        break;
                }
                // Each page is a new ImageView that Picasso fills and scales to fit.
                ImageView ivCarouselPage = new ImageView(mContext);
                ivCarouselPage.setLayoutParams(new ViewPager.LayoutParams());
                Picasso.with(mContext) //传入Context
                    .load(image.getPath_url()) //加载图片
                    .fit()
                    .into(ivCarouselPage);
                final String link_url = image.getLink_url();
                // Only images with a link open it in the web view; tapping the others does
                // nothing.
                if (!TextUtils.isEmpty(link_url)) {
                    ivCarouselPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("title", "教师资格证");
                            intent.putExtra("url", link_url);
                            startActivity(intent);
                        }
                    });
                }
                imageViews.add(ivCarouselPage);
            }
            // Makes the pager read the new page count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A reused page view may still sit in the parent from an earlier instantiation, and a
            // View can have only one parent, so that parent's children are removed first.
            ViewGroup parent = (ViewGroup)imageViews.get(position).getParent();
            if (parent!=null) {
                parent.removeAllViews();
            }
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * This adapter uses two types of view: a header and normal items.
     */
    private class CoursesRecyclerViewAdapter extends RecyclerView.Adapter<CoursesRecyclerViewAdapter.ViewHolder> {
        /**
         * Courses shown after the header; while a header is set, each list position is one more
         * than the course's index.
         */
        private final List<Course> mCourses;
        private final OnItemClickListener mListener;
        private View mHeaderView;
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        private Context mContext;
        /**
         * 12.5 renders as ￥12.50; a zero price is swapped for the free label in onBindViewHolder.
         */
        DecimalFormat formatter = new DecimalFormat("￥#0.00");

        public CoursesRecyclerViewAdapter(Context context, OnItemClickListener listener) {
            mCourses = new ArrayList<>();
            mListener = listener;
            mContext = context;
        }

        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            // Reports a new row 0 so existing rows shift down by one.
            notifyItemInserted(0);
        }

        public void setCourses(List<Course> courses) {
            mCourses.clear();
            mCourses.addAll(courses);
            notifyDataSetChanged();
        }

        @Override public int getItemViewType(int position) {
            if (mHeaderView == null) {
                return TYPE_NORMAL;
            }
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // The header row reuses the one header view instead of inflating a course row.
            if(mHeaderView != null && viewType == TYPE_HEADER){
                holder = new ViewHolder(mHeaderView);
            }else{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The header row needs no binding here, because its content is wired in
            // getRecyclerViewAdapter.
            if (getItemViewType(position)!=TYPE_HEADER) {
                // Layout position minus one for the header, so row 3 shows mCourses[2].
                int pos = getRealPosition(holder);
                Course course = mCourses.get(pos);
                holder.mItem = course;
                holder.mNameView.setText(course.getName());
                // A zero discount price shows the free label; any other price is formatted.
                holder.mSummaryView.setText(course.getDiscount_price().floatValue()==0F ? "免费":formatter.format(course.getDiscount_price()));
                Picasso.with(mContext) //传入Context
                        .load(course.getFullCover()) //加载图片
                        .fit()
                        .into(holder.mImageView);
                // A new listener is set on each bind and reads holder.mItem when tapped, so it
                // reports the course bound last.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mListener.onItemClick(holder.mItem);
                        }
                    }
                });
            }
        }

        public int getRealPosition(RecyclerView.ViewHolder holder) {
            int position = holder.getLayoutPosition();
            return mHeaderView == null ? position : position - 1;
        }

        @Override
        public int getItemCount() {
            if (mHeaderView == null) {
                return mCourses.size();
            }
            // One extra row for the header.
            return mCourses.size() + 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mNameView;
            public final TextView mSummaryView;
            public Course mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // The header has no course views, so these fields stay null and onBindViewHolder
                // never reaches them for the header row.
                if (view == mHeaderView) {
                    mImageView = null;
                    mNameView = null;
                    mSummaryView = null;
                } else {
                    mImageView = (ImageView) view.findViewById(R.id.image);
                    mSummaryView = (TextView) view.findViewById(R.id.summary);
                    mNameView = (TextView) view.findViewById(R.id.name);
                }
            }
        }
    }

    interface OnItemClickListener {
        void onItemClick(Course item);
    }

    /**
     * Turns any change under COURSE_URI into MSG_DOCUMENT; the handler passed to super also
     * decides which thread onChange runs on.
     */
    public class CourseContentObserver extends ContentObserver {
        private Context mContext;
        private Handler mHandler;

        public CourseContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The handler reads only the message code, not the empty-string object.
            mHandler.obtainMessage(MSG_DOCUMENT, "").sendToTarget();
        }
    }
}
