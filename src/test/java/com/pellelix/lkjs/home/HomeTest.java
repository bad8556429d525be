/*
 * Tests MainActivity's home screen under Robolectric against TestServer, with a freshly logged-in
 * user. Each test builds the screen, polls with TestServer.waitFor until the asynchronous replies
 * have filled the carousel and the course list, then clicks views and checks the intents that the
 * shadow activity recorded. ServerErrors.during and CarouselImages.keepFirst wrap a block, so the
 * server fails or trims its image list only while that block runs. The helpers read a row's title,
 * tap a list's first row, and pop the next started intent, which must open CourseDetailActivity
 * with a "course" extra.
 */
package com.pellelix.lkjs.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CourseProvider;
import com.pellelix.lkjs.setting.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kjsapi.CarouselImages;
import kjsapi.ServerErrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Built again in setUp for each test, so no test sees views or pending replies from an earlier
     * one.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The user is logged in before MainActivity is built, so the screen starts in the
        // logged-in state.
        TestServer.loginNewUser();
        // setup() takes the activity through create, start and resume, so the home requests are
        // already sent when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void carouselAndLevelTabsListCoursesThatOpen() {
        final RecyclerView list = activity.findViewById(R.id.list);
        final ViewPager carousel = activity.findViewById(R.id.vp_carousel);
        // Both counts come from asynchronous replies, so the test polls for them. The carousel
        // reaches a count of 5 even when the server keeps only 1 or 2 images, as the later tests
        // show.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && carousel.getAdapter().getCount() == 5);
        Set<String> links = new HashSet<>();
        // The loop walks the pager's laid-out child pages, not the adapter count. A set collects
        // the urls, so pages that repeat an image count once.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            carousel.getChildAt(i).performClick();
            // getNextStartedActivity removes the recorded intent, so each click's intent is read
            // exactly once.
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            links.add(web.getStringExtra("url"));
        }
        assertTrue(links.contains("http://www.example.com/kjs/bishi"));

        // Adapter position 0 is the header that holds the tab bar; the course rows follow at
        // positions 1 and 2.
        ViewGroup header = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.tabbar_xiaoxue).performClick();
        // A tab click reloads the list, so the test waits until position 2 is bound before it
        // reads the rows.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("小学教育教学知识与能力", name(list, 1));
        assertEquals("小学综合素质", name(list, 2));
        // The second child of the list's parent is a sticky copy of the tab bar. The loop checks
        // that the header bar and the sticky bar show the same selection.
        View sticky = ((ViewGroup) list.getParent()).getChildAt(1);
        for (View bar : new View[]{header.findViewById(R.id.tabbar), sticky}) {
            assertTrue(bar.findViewById(R.id.tabbar_xiaoxue).isSelected());
            assertFalse(bar.findViewById(R.id.tabbar_zhongxue).isSelected());
        }

        // Row 1 is the first course under tabbar_xiaoxue; clicking it must open course id 3.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(3, openedCourse(activity).getId());
    }

    @Test
    public void publicAndLiveCourseButtonsListCoursesThatOpen() {
        final RecyclerView list = activity.findViewById(R.id.list);
        // The header at position 0 must also be bound before its buttons can be found.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;

        header.findViewById(R.id.btn_gongkaike).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PublicCoursesActivity gongkai = Robolectric.buildActivity(PublicCoursesActivity.class, intent).setup().get();
        // There is no waitFor here, so PublicCoursesActivity must already hold both rows right
        // after setup().
        assertEquals(7, tapFirst(gongkai.findViewById(R.id.listView1), 2));
        assertEquals(7, openedCourse(gongkai).getId());

        header.findViewById(R.id.btn_zhiboke).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        CourseOnlineActivity zhibo = Robolectric.buildActivity(CourseOnlineActivity.class, intent).setup().get();
        final ListView live = zhibo.findViewById(R.id.listView1);
        // The live list fills asynchronously, so the test polls for two rows before it taps the
        // first.
        TestServer.waitFor(() -> live.getAdapter().getCount() == 2);
        assertEquals(9, tapFirst(live, 2));
        assertEquals(9, openedCourse(zhibo).getId());
    }

    @Test
    public void carouselOfFewerThanThreeImagesWrapsAround() {
        // While the block runs, the server answers with only the first 2 images. A new
        // MainActivity is built inside the block so that its request sees that shorter list, and
        // its pager must still reach a count of 5.
        CarouselImages.keepFirst(TestServer.start(), 2, () -> {
            final ViewPager carousel = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.vp_carousel);
            TestServer.waitFor(() -> carousel.getAdapter().getCount() == 5);
        });
    }

    @Test
    public void homeLeftBeforeItsRepliesKeepsItsToastAndStopsReloading() {
        ViewPager carousel = activity.findViewById(R.id.vp_carousel);
        TestServer.waitFor(() -> carousel.getAdapter().getCount() == 5);
        // Only image/list fails, and only inside this block.
        ServerErrors.during(TestServer.start(), "image/list", () -> {
            // the stand-in answers one request at a time, its API under this lock: the home
            // screen's requests are answered once it has gone
            synchronized (TestServer.start()) {
                // The whole lifecycle up to destroy runs before the server can answer, so the
                // failed reply reaches a screen that is already gone.
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            }
            // The failure toast must still appear, even though its screen was destroyed.
            TestServer.waitFor(() -> "查询轮播图片失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A change on COURSE_URI after the screen is gone must not make it reload; the test passes
        // when idling the main looper raises nothing.
        activity.getContentResolver().notifyChange(CourseProvider.COURSE_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderHomeTabCarouselCopesWithErrorsAndFewImages() {
        // A plain FragmentActivity hosts HomeFragment directly, without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        ServerErrors.during(TestServer.start(), "image/list", () -> {
            // commitNow adds the fragment synchronously, so its image request goes out while
            // image/list is still failing.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
            TestServer.waitFor(() -> "查询轮播图片失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        final ViewPager carousel = home.getView().findViewById(R.id.vp_carousel);
        CarouselImages.keepFirst(TestServer.start(), 1, () -> {
            // After the failure the pager may have no adapter yet, hence the null check. A second
            // load with a single image must still give 5 pages.
            home.loadTopImages();
            TestServer.waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 5);
        });
        // The observer count on COURSE_URI is taken just before removal. Removing the fragment
        // must unregister exactly two observers.
        int observers = shadowOf(host.getContentResolver()).getContentObservers(CourseProvider.COURSE_URI).size();
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        assertEquals(observers - 2, shadowOf(host.getContentResolver()).getContentObservers(CourseProvider.COURSE_URI).size());
    }

    @Test
    public void publicCourseRowWithoutCoverDropsTheRecycledCover() {
        // The course sets only a discount price of "0" and no cover.
        Course course = new Course();
        course.setDiscount_price("0");
        ListView parent = new ListView(activity);
        // A row built with a null convertView has a drawable put on its image, the way a recycled
        // row would still carry a cover.
        View row = new PublicCoursesAdapter(activity).getView(0, null, parent);
        ImageView image = row.findViewById(R.id.image);
        image.setImageResource(R.drawable.saved_icon);
        // Passing row as convertView reuses it; a course without a cover must clear that old
        // drawable.
        new PublicCoursesAdapter(activity, Collections.singletonList(course)).getView(0, row, parent);
        assertNull(image.getDrawable());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not bound, so the
     * caller must wait for binding first.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    /** Checks the list's size, taps its first row; that row's course id. */
    private static int tapFirst(ListView list, int count) {
        assertEquals(count, list.getAdapter().getCount());
        // The clicked view is built from the adapter, with position 0 and id 0. The course id
        // returned is read from the adapter item, so the caller can compare it with the course
        // that was opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return ((Course) list.getAdapter().getItem(0)).getId();
    }

    private static Course openedCourse(Activity from) {
        // This removes the next recorded intent and fails unless it targets CourseDetailActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("course");
    }
}
