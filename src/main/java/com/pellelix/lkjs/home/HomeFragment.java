/*
 * Builds the home screen: a three-tab TabHost kept in step with a ViewPager of course-list
 * fragments, a five-page image carousel filled from the server, and buttons that open other
 * activities. onCreateView wires the views, tabs, pager and list fragments and sets the carousel's
 * dot indicator. onResume, when the user is logged in, sends an asynchronous Retrofit request
 * whose successful reply is stored in mImageList and turned into carousel pages. Tab changes and
 * pager swipes drive each other through onTabChanged and onPageSelected. syncData, hideImage and
 * showImage use objects created in onCreateView, so they only work after it has run.
 */
package com.pellelix.lkjs.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinth.cantonfair.adapter.CarouselPageAdapter;
import com.kinth.cantonfair.view.CarouselViewPager;
import com.squareup.picasso.Picasso;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Image;
import com.pellelix.lkjs.setting.WebViewActivity;
import com.pellelix.lkjs.sync.CourseSyncer;
import com.pellelix.lkjs.weex.WeexActivity;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private Context mContext = null;
    /**
     * Tab labels; the index order here must match mListFragment and the "level" arguments set in
     * initPagerFragment (0 is "zhongxue", 1 "xiaoxue", 2 "youer").
     */
    private static final String TITLE[] = {"中学", "小学", "幼儿"};
    private TabHost mTabHost;
    private ViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Filled by initPagerFragment, then overwritten by SectionsPagerAdapter.instantiateItem with
     * the fragment the pager actually shows, which can be one the child FragmentManager restored.
     */
    private Fragment mListFragment[] = new Fragment[3];
    private View image_line;

    private CarouselViewPager vpCarousel;
    /**
     * Stays -1 until onCreateView reads it; loadTopImages reads it again before every request so
     * the query uses the current user.
     */
    private int mUser_id = -1;

    /**
     * Set only by a successful image response; getAllCarouselPages reads it, so the carousel can
     * only be built after that response arrives.
     */
    private List<Image> mImageList;
    private boolean mImageLoad = false;

    private LinearLayout lltPageIndicator;
    private CourseSyncer mCourseSyncer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
        // The syncer is created here, so syncData fails if it is called before the view exists.
        mCourseSyncer = new CourseSyncer(mContext);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        mUser_id = ((KjsApplication) getActivity().getApplication()).getUserId();

        initialiseTabHost(savedInstanceState);
        initialiseViewPager();
        // getItem hands out entries of mListFragment, so the array must be filled before the pager
        // builds its first pages.
        initPagerFragment();

        vpCarousel = (CarouselViewPager) rootView.findViewById(R.id.vp_carousel);

        lltPageIndicator = (LinearLayout) rootView.findViewById(R.id.llt_page_indicator);
        // Start with every dot gray, then mark the first dot; this assumes the indicator layout
        // has at least one child.
        clearIndicatorFocusedState();
        lltPageIndicator.getChildAt(0).setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);

        vpCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // The carousel has five pages laid out C A B C A, so page 0 repeats the third image
            // and lights dot 2, page 4 repeats the first and lights dot 0, and pages 1 to 3 light
            // dot position-1 (for example, page 3 lights dot 2).
            @Override
            public void onPageSelected(int position) {

                //clear page indicator focused state first
                clearIndicatorFocusedState();
                //change current page indicator
                if (position == 0) {
                    View view = lltPageIndicator.getChildAt(2);
                    // The null checks skip the highlight when the layout has fewer dots than the
                    // mapped index.
                    if (view != null) view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                } else if (position == 4) {
                    View view = lltPageIndicator.getChildAt(0);
                    if (view != null) view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                } else {
                    View view = lltPageIndicator.getChildAt(position - 1);
                    if (view != null) view.setBackgroundResource(R.drawable.shape_viewpager_indcator_blue_circle);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        image_line = rootView.findViewById(R.id.image_line);

        View  btnGongKaiKe = rootView.findViewById(R.id.btn_gongkaike);
        View btnMockExam = rootView.findViewById(R.id.btn_monikaoshi);
        View btnZhiBoKe = rootView.findViewById(R.id.btn_zhiboke);

        btnMockExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WeexActivity.class);
                startActivity(i);
            }
        });

        btnGongKaiKe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PublicCoursesActivity.class);
                startActivity(i);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so a logged-in user gets a fresh request and a rebuilt
        // carousel adapter each time the fragment returns to the foreground.
        if (KjsApplication.getInstance().isLogined()) {
            loadTopImages();
        }
    }

    public void hideImage() {
        image_line.setVisibility(View.GONE);
    }

    public void showImage() {
        image_line.setVisibility(View.VISIBLE);
    }

    public void syncData(){
        Log.i(TAG, "syncData()------------------");
        mCourseSyncer.performSync();
    }

    /**
     * Each CourseListFragment learns which list to show only from its "level" argument.
     */
    private void initPagerFragment() {
        CourseListFragment fragmentZhong = new CourseListFragment();
        Bundle argsZhong = new Bundle();
        argsZhong.putString("level", "zhongxue");
        fragmentZhong.setArguments(argsZhong);
        mListFragment[0] = fragmentZhong;

        CourseListFragment fragmentXiao = new CourseListFragment();
        Bundle argsXiao = new Bundle();
        argsXiao.putString("level", "xiaoxue");
        fragmentXiao.setArguments(argsXiao);
        mListFragment[1] = fragmentXiao;

        CourseListFragment fragmentYou = new CourseListFragment();
        Bundle argsYou = new Bundle();
        argsYou.putString("level", "youer");
        fragmentYou.setArguments(argsYou);
        mListFragment[2] = fragmentYou;
    }

    private void initialiseViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // This is the pager-to-tab direction of the sync; onPageSelected moves the tab to match.
        mViewPager.setOnPageChangeListener(this);
    }

    private void initialiseTabHost(Bundle args) {
        // setup() must run before tabs are added because this TabHost is not hosted by a
        // TabActivity.
        mTabHost.setup();
        HomeFragment.addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(createTabView(TITLE[0])));
        HomeFragment.addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(createTabView(TITLE[1])));
        HomeFragment.addTab(this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator(createTabView(TITLE[2])));
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        for (int i = 0; i < TITLE.length; i++) {
            // The loop runs over TITLE.length, which works because exactly one tab was added per
            // title above.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_blue);
        }
        mTabHost.setOnTabChangedListener(this);

        // The first tab is colored by hand because the tab listener was attached only after the
        // tabs were added, so it has not fired for the starting tab.
        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.textview);
        tv.setTextColor(getResources().getColor(R.color.blue_main));
    }

    private View createTabView(final String text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_text_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(text);
        return view;
    }

    /**
     * Every tab gets an empty content view from TabFactory; the real page content lives in the
     * ViewPager, and the TabHost only supplies the tab strip.
     */
    private static void addTab(HomeFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(fragment.new TabFactory(fragment.getActivity()));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // This calls onTabChanged, which calls setCurrentItem with the same index; the loop stops
        // there because both setters do nothing when given the index they already show.
        mTabHost.setCurrentTab(pos);
    }

    @Override
    public void onTabChanged(String tabId) {
        int pos = this.mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        // Recolors every tab label: the selected one blue, the rest black.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            if (pos == i) {
                tv.setTextColor(getResources().getColor(R.color.blue_main));
            } else {
                tv.setTextColor(getResources().getColor(android.R.color.black));
            }

        }
    }

    /**
     * Makes a zero-size blank View for each tab, since TabHost needs content but the visible pages
     * come from the ViewPager.
     */
    class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * FragmentPagerAdapter keeps its pages in the child FragmentManager and calls getItem only
     * when no fragment exists yet for a position, so getItem and instantiateItem together keep
     * mListFragment pointing at the live fragments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions outside 0 to 2 return null, but getCount limits the pager to those three.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mListFragment[0];
                    break;
                case 1:
                    fragment = mListFragment[1];
                    break;
                case 2:
                    fragment = mListFragment[2];
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position

            mListFragment[position] = createdFragment;

            return createdFragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * Returns the same label as the matching tab, or null for a position outside 0 to 2.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            String sectionName = null;
            switch (position) {
                case 0:
                    sectionName = HomeFragment.TITLE[0];
                    break;
                case 1:
                    sectionName = HomeFragment.TITLE[1];
                    break;
                case 2:
                    sectionName = HomeFragment.TITLE[2];
                    break;

            }
            return sectionName;
        }
    }

    /**
     * 加载顶部图片
     */
    public void loadTopImages() {
        mUser_id = ((KjsApplication) getActivity().getApplication()).getUserId();

        Gson gson = new GsonBuilder().create();

        // A new Retrofit client and Gson converter are built for each load, aimed at
        // ApiService.API_HOST.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<Result<List<Image>>> call = service.imageList(mUser_id);

        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and show toasts.
        call.enqueue(new Callback<Result<List<Image>>>() {
            @Override
            public void onResponse(Call<Result<List<Image>>> call, Response<Result<List<Image>>> response) {
                Result<List<Image>> result = response.body();
                // no body on HTTP error responses
                if (result == null) {
                    Toast.makeText(mContext, "查询轮播图片失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                // Only a reply the server marks as successful replaces mImageList and rebuilds the
                // carousel; otherwise the server's errmsg is shown.
                if (result.successed()) {
                    mImageList = result.data;
                    initCarouselView();
                } else {
                    Toast.makeText(mContext, "查询轮播图片失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Result<List<Image>>> call, Throwable t) {
                t.printStackTrace();
                // A failed DNS lookup is treated as no network and shows the matching string
                // resource; every other failure shows the generic retry message.
                if (t instanceof UnknownHostException) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "查询轮播图片失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initCarouselView() {
        // A new adapter replaces the old one on every successful load.
        vpCarousel.setAdapter(new CarouselPageAdapter(getAllCarouselPages()));
        //select the first item which is actually the 2nd
        //since the first item is from the tail of the list
        vpCarousel.setCurrentItem(1);
    }

    private List<View> getAllCarouselPages() {
        //build the page list as C A B C A: the last image is put in front
        //and the first image at the end so the carousel can wrap around
        List<View> views = new ArrayList<>();
        View page;
        // Always five pages unless the server returned no images, in which case the list stays
        // empty and the carousel shows nothing.
        for (int i = 0; i < 5 && !mImageList.isEmpty(); i++) {
            page = getCarouselPage(i);
            views.add(page);
        }

        return views;
    }

    /**
     * Builds one carousel page with the images ordered C A B C A. Only the first three entries of
     * mImageList are used; with fewer, the last one stands in for the missing ones, and any extra
     * images are not shown.
     */
    private View getCarouselPage(int i) {
        View pageImage = LayoutInflater.from(mContext).inflate(R.layout.include_carousel_page, null);
        ImageView ivCarouselPage = (ImageView) pageImage.findViewById(R.id.iv_carousel_page);
        Image image = null;
        // Worked cases: with two images (last = 1) pages 0 to 4 use indexes 1, 0, 1, 1, 0; with a
        // single image every page uses index 0.
        int last = mImageList.size() - 1;
        switch (i) {
            case 0:
                image = mImageList.get(Math.min(2, last));
                break;
            case 1:
                image = mImageList.get(0);
                break;
            case 2:
                image = mImageList.get(Math.min(1, last));
                break;
            case 3:
                image = mImageList.get(Math.min(2, last));
                break;
            case 4:
                image = mImageList.get(0);
                break;
        }


        // fit() scales the loaded image to the ImageView's measured size.
        Picasso.with(mContext)
                .load(image.getPath_url())
                .fit()
                .into(ivCarouselPage);
        // The link is captured as a final local so the click listener below can open it in
        // WebViewActivity together with a fixed title.
        final String link_url = image.getLink_url();

        ivCarouselPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", "教师资格证");
                intent.putExtra("url", link_url);
                startActivity(intent);
            }
        });

        return ivCarouselPage;
    }

    /**
     * Sets every indicator dot to the gray drawable; callers then mark the one current dot blue.
     */
    private void clearIndicatorFocusedState() {
        for (int i = 0, count = lltPageIndicator.getChildCount(); i < count; i++) {
            lltPageIndicator.getChildAt(i).setBackgroundResource(R.drawable.shape_viewpager_indcator_gray_circle);
        }
    }
}
