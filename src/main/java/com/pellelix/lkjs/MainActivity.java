/*
 * Hosts three fragment tabs, starts the course and book syncers on every creation, and opens the
 * login screen over itself when no user is stored. An intent carrying a "selected" extra picks the
 * tab, both at launch and when the activity is reached again through onNewIntent.
 */
package com.pellelix.lkjs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pellelix.lkjs.book.BookFragment;
import com.pellelix.lkjs.home.HomeFragment2;
import com.pellelix.lkjs.login.LoginActivity;
import com.pellelix.lkjs.setting.MeFragment;
import com.pellelix.lkjs.sync.BookSyncer;
import com.pellelix.lkjs.sync.CourseSyncer;

/**
 * 主界面: 首页, 教材, 我的 三个标签. 启动时同步课程和教材, 未登录时打开登录界面.
 */
public class MainActivity extends FragmentActivity {

    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; each tab's fragment is placed in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(createTabView("首页")), HomeFragment2.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("book").setIndicator(createTabView("教材")), BookFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("me").setIndicator(createTabView("我的")), MeFragment.class, null);
        // The extra must hold one of the tags "home", "book" or "me"; when it is absent the first
        // tab added stays current.
        selectTab(getIntent());

        // Both syncs start whether or not a user is stored, before the login check below.
        new CourseSyncer(this).performSync();
        new BookSyncer(this).performSync();

        if (!KjsApplication.getInstance().isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        String selected = intent.getStringExtra("selected");
        if (selected != null) {
            mTabHost.setCurrentTabByTag(selected);
        }
    }

    private View createTabView(String text) {
        // Inflated with no parent because the tab host attaches the view as the tab's indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_text_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(text);
        return view;
    }
}
