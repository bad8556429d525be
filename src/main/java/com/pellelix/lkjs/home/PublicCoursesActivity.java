/*
 * Shows public courses through a PublicCoursesAdapter built from the context alone, so the adapter
 * supplies its own rows and no request is sent from here. Tapping a row opens CourseDetailActivity
 * with that Course as the "course" extra.
 */
package com.pellelix.lkjs.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;

/**
 * 公开课: the local "gongkai" courses; tapping one opens its detail.
 */
public class PublicCoursesActivity extends Activity {

    private Context mContext = null;
    private PublicCoursesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_courses);
        mContext = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView1);
        // Unlike CourseOnlineActivity, no list is passed in, so nothing here can refill or refresh
        // the rows.
        mAdapter = new PublicCoursesAdapter(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, CourseDetailActivity.class);
                i.putExtra("course", mAdapter.getItem(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so that MobclickAgent can time how long the page is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
