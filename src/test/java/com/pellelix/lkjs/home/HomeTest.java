package com.pellelix.lkjs.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.setting.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.loginNewUser();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void carouselAndLevelTabsListCoursesThatOpen() {
        final RecyclerView list = activity.findViewById(R.id.list);
        final ViewPager carousel = activity.findViewById(R.id.vp_carousel);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && carousel.getAdapter().getCount() == 5);
        Set<String> links = new HashSet<>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            carousel.getChildAt(i).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            links.add(web.getStringExtra("url"));
        }
        assertTrue(links.contains("http://www.example.com/kjs/bishi"));

        ViewGroup header = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.tabbar_xiaoxue).performClick();
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("小学教育教学知识与能力", name(list, 1));
        assertEquals("小学综合素质", name(list, 2));
        View sticky = ((ViewGroup) list.getParent()).getChildAt(1);
        for (View bar : new View[]{header.findViewById(R.id.tabbar), sticky}) {
            assertTrue(bar.findViewById(R.id.tabbar_xiaoxue).isSelected());
            assertFalse(bar.findViewById(R.id.tabbar_zhongxue).isSelected());
        }

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(3, openedCourse(activity).getId());
    }

    @Test
    public void publicAndLiveCourseButtonsListCoursesThatOpen() {
        final RecyclerView list = activity.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;

        header.findViewById(R.id.btn_gongkaike).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PublicCoursesActivity gongkai = Robolectric.buildActivity(PublicCoursesActivity.class, intent).setup().get();
        assertEquals(7, tapFirst(gongkai.findViewById(R.id.listView1), 2));
        assertEquals(7, openedCourse(gongkai).getId());

        header.findViewById(R.id.btn_zhiboke).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        CourseOnlineActivity zhibo = Robolectric.buildActivity(CourseOnlineActivity.class, intent).setup().get();
        final ListView live = zhibo.findViewById(R.id.listView1);
        TestServer.waitFor(() -> live.getAdapter().getCount() == 2);
        assertEquals(9, tapFirst(live, 2));
        assertEquals(9, openedCourse(zhibo).getId());
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    /** Checks the list's size, taps its first row; that row's course id. */
    private static int tapFirst(ListView list, int count) {
        assertEquals(count, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return ((Course) list.getAdapter().getItem(0)).getId();
    }

    private static Course openedCourse(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("course");
    }
}
