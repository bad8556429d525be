/*
 * Lists live courses fetched from the server. onCreate binds an empty list to
 * PublicCoursesAdapter, then loadCourses asks the API for courses of level "zhibo". On a
 * successful reply it replaces the list's contents and notifies the adapter. Tapping a row hands
 * that Course to CourseDetailActivity as the "course" extra. The request is sent once per
 * creation, so resuming the screen does not refresh it.
 */
package com.pellelix.lkjs.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.Result;
import com.pellelix.lkjs.model.Course;

import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 直播课: the server's "zhibo" courses; tapping one opens its detail.
 */
public class CourseOnlineActivity extends Activity {

    private Context mContext = null;
    /**
     * Handed to the adapter in onCreate and later cleared and refilled in place, never reassigned,
     * so the adapter and this activity work on the same list object.
     */
    private List<Course> mList = new LinkedList<Course>();
    private PublicCoursesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_online);
        mContext = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView1);
        mAdapter = new PublicCoursesAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, CourseDetailActivity.class);
                // CourseDetailActivity reads this back with getParcelableExtra("course"), so the
                // item goes in as a Parcelable Course.
                i.putExtra("course", mAdapter.getItem(position));
                startActivity(i);
            }
        });

        loadCourses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadCourses() {
        Gson gson = new GsonBuilder().create();
        // A new Retrofit client is built for each call, with Gson turning the reply body into
        // Result<List<Course>>.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<Result<List<Course>>> call = service.coursesByLevel("zhibo");
        call.enqueue(new Callback<Result<List<Course>>>() {
            @Override
            public void onResponse(Call<Result<List<Course>>> call, Response<Result<List<Course>>> response) {
                // Retrofit's body() is null when the reply is not successful or has no body, so
                // that case gets the same retry toast as onFailure.
                Result<List<Course>> result = response.body();
                if (result == null) {
                    Toast.makeText(mContext, "查询直播课失败, 请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                System.out.println(result.toString());
                if (result.successed()) {
                    // Clear then addAll replaces the whole list, so a successful reply with an
                    // empty data list empties the screen.
                    mList.clear();
                    mList.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "查询直播课失败，" + result.errmsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Result<List<Course>>> call, Throwable t) {
                t.printStackTrace();
                // UnknownHostException is treated as no network; any other throwable gets the
                // generic retry message.
                if (t instanceof UnknownHostException) {
                    Toast.makeText(mContext, getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "查询直播课失败, 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
