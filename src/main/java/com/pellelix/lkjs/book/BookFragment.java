/*
 * Presents the book section as three pages, one BookListFragment per school level, under a row of
 * three tabs. The TabHost acts only as the tab strip, since each tab's content is an empty view
 * from TabFactory, and a ViewPager shows the lists. onPageSelected moves the tab and onTabChanged
 * moves the pager and recolors the titles, so swiping and tapping stay in step. Index i means the
 * same thing throughout: TITLE[i], tab i, page i and mBookListFragment[i].
 */
package com.pellelix.lkjs.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellelix.lkjs.R;
import com.pellelix.lkjs.sync.BookSyncer;

public class BookFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = BookFragment.class.getSimpleName();
    /**
     * Tab and page titles; their order has to match the level arguments set in initPagerFragment.
     */
    private static final String[] TITLE = {"中学", "小学", "幼儿"};

    private Context mContext = null;
    private BookSyncer mBookSyncer;

    private TabHost mTabHost;
    private ViewPager mViewPager; 
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Read by the adapter's getItem and getCount; instantiateItem overwrites a slot with the
     * fragment the pager actually shows.
     */
    private Fragment[] mBookListFragment = new Fragment[3];
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book, container, false);
        mContext = this.getActivity();
        mBookSyncer = new BookSyncer(mContext);
        
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        
        // The tabs are built before the pager and its fragments; the array is read only when the
        // pager asks the adapter for a page.
        initialiseTabHost(savedInstanceState);
        initialiseViewPager(); /* 设置ViewPager */
        initPagerFragment();
        
        return rootView;
    }
    
    /**
     * Public hook that hands the work to BookSyncer; nothing here refreshes the pages directly.
     */
    public void syncData() {
        Log.i(TAG, "syncData()------------------");
        mBookSyncer.performSync();
    }

    /* 添加顶部页面 */
    private void initPagerFragment() {
        // Each page gets its level through its arguments so it can query its own rows; index 0 is
        // zhongxue, 1 xiaoxue and 2 youer, matching TITLE.
        BookListFragment zhongxueFragment = new BookListFragment();
        Bundle zhongxueArgs = new Bundle();
        zhongxueArgs.putString("level", "zhongxue");
        zhongxueFragment.setArguments(zhongxueArgs);
        mBookListFragment[0] = zhongxueFragment;
        
        BookListFragment xiaoxueFragment = new BookListFragment();
        Bundle xiaoxueArgs = new Bundle();
        xiaoxueArgs.putString("level", "xiaoxue");
        xiaoxueFragment.setArguments(xiaoxueArgs);
        mBookListFragment[1] = xiaoxueFragment;
        
        BookListFragment youerFragment = new BookListFragment();
        Bundle youerArgs = new Bundle();
        youerArgs.putString("level", "youer");
        youerFragment.setArguments(youerArgs);
        mBookListFragment[2] = youerFragment;
    }
    
    /* 初始化页面，设置适配器和页面切换监听 */
    private void initialiseViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    /* 初始化TAP，设置TabView */
    private void initialiseTabHost(Bundle args) {
        // When a TabHost comes from a layout, setup() has to run before any tab is added.
        mTabHost.setup(); 

        addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(createTabView(TITLE[0]))); 
        addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(createTabView(TITLE[1]))); 
        addTab(this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator(createTabView(TITLE[2])));
        
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        // Every tab gets the same background drawable; the divider between tabs was made
        // transparent just above.
        for (int i=0; i<TITLE.length; i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_white);
        }
        // The listener is attached after the tabs exist, so onTabChanged does not run for the
        // initial tab and its white text is set by hand below.
        mTabHost.setOnTabChangedListener(this);
        TextView tv = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.textview);
        tv.setTextColor(getResources().getColor(R.color.white));
    }

    /* 设置标签属性 */
    private View createTabView(String text){
        // Inflated without a parent; the tab widget attaches it when the tab is added.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_text_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(text);
        return view;
    }

    /* 添加标签 */
    private static void addTab(BookFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec) {
        // Each tab gets an empty placeholder view, because the pager shows the content, not the
        // TabHost.
        tabSpec.setContent(fragment.new TabFactory(fragment.getActivity()));
        tabHost.addTab(tabSpec);
    }

    /* 空实现 */
    @Override
    public void onPageScrollStateChanged(int state) {}

    /* 空实现 */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /* ViewPager选择事件 */
    @Override
    public void onPageSelected(int pos) {
        // Moving the tab fires onTabChanged, which sets the pager to the page it already shows.
        mTabHost.setCurrentTab(pos);
    }

    /* 标签点击事件 */
    @Override
    public void onTabChanged(String tabId) {
        // The selected tab drives the pager, then every title is recolored: white for the selected
        // tab and black for the rest.
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            if (pos == i) {
                tv.setTextColor(this.getResources().getColor(R.color.white));
            } else {
                tv.setTextColor(this.getResources().getColor(android.R.color.black));
            }
        }
    }
    
    /* 只需返回一个TabContent对象即可 */  
    class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-size empty view, since a tab needs some content but shows none here.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
    
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 falls through and returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mBookListFragment[0];
                    break;
                case 1:
                    fragment = mBookListFragment[1];
                    break;
                case 2:
                    fragment = mBookListFragment[2];
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment the child manager restored instead of
            // calling getItem, so the slot is updated to the live instance.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            mBookListFragment[position] = createdFragment;
            return createdFragment;
        }

        @Override
        public int getCount() {
            // Three pages, one for each array slot.
            return mBookListFragment.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // As in getItem, a position outside 0 to 2 returns null.
            String title = null;
            switch (position) {
                case 0:
                    title = TITLE[0];
                    break;
                case 1:
                    title = TITLE[1];
                    break;
                case 2:
                    title = TITLE[2];
                    break;
            }
            return title;
        }
    }
}
