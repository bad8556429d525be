/*
 * Robolectric tests of the course detail screen against the local API server, each run as a newly
 * registered user. They cover opening a course from the home list, playing sections and recording
 * play history, and ordering sections by rank with children under their parent. They also cover
 * the network check before autoplay, that no dialog appears after the screen is destroyed, and the
 * buy bar for a priced course before and after payment. The helpers at the end open a detail
 * screen for a course, answer the network dialog, look a course up on the server and wait for a
 * section count.
 */
package com.pellelix.lkjs.home;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.model.Section;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;
import com.pellelix.lkjs.provider.SectionProvider;
import com.pellelix.lkjs.setting.OrderConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Collections;
import java.util.List;
import kjsapi.PaidOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {
    /**
     * Registered for each test; its id and phone number are also used to create the address and
     * order in the buy test.
     */
    private ResultUser user;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    @Test
    public void openCourseFromHomeTapASectionPlaysItAndRecordsHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView courses = (RecyclerView) main.findViewById(R.id.list);
        // A header plus two courses, so adapter position 1 is the first course.
        TestServer.waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // RecyclerView creates no view holders until it is measured and laid out, so the item
        // can't be clicked before this.
        courses.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        courses.layout(0, 0, 480, 2000);
        courses.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click's intent is replayed into a controller so that the test can pause the activity
        // later.
        ActivityController<CourseDetailActivity> controller =
                Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CourseDetailActivity detail = controller.get();
        assertEquals("中学教育知识与能力", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // Six sections arrive through the section sync; the first one plays only once the network
        // dialog is answered.
        ListView sections = sections(detail, 6);
        // Robolectric's network is mobile: the first lesson plays after 确认.
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowVideoView video = shadowOf(video(detail));
        // The first lesson's URL is HOST plus the section's low-quality video path.
        assertEquals(ApiService.HOST + "/static/video/2-low.mp4", video.getVideoURIString());

        // Item position 2 with row id 3 selects the section whose video is 3-low.mp4.
        sections.performItemClick(null, 2, 3);
        assertEquals(ApiService.HOST + "/static/video/3-low.mp4", video.getVideoURIString());
        // 300000 ms gives the 5:00 total; the test calls onPrepared itself to trigger the history
        // write.
        video.setDuration(300000);
        video.getOnPreparedListener().onPrepared(null);
        // A history row is written on prepare, with 0:00 watched.
        assertEquals("已观看0:00 5:00", history(detail));
        // Seeking to 90000 ms and then pausing the activity stores 1:30 as the watched time.
        video(detail).seekTo(90000);
        controller.pause();
        // one row per course: the last section played, its played and total time
        assertEquals("已观看1:30 5:00", history(detail));
        // The single row names section 3, the last one played.
        assertEquals(3, new PlayHistorySQLiteHelper(detail).queryAll().get(0).getSection_id());
        // Completion switches the row to the finished text and keeps the 5:00 total.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("已看完 5:00", history(detail));
    }

    @Test
    public void sectionsAreRankedHighestFirstWithChildrenUnderTheirParent() {
        // Local rows of a course the server has no sections for, stored out of rank order.
        Object[][] rows = {{91, "A", 0, 1, 1}, {92, "B", 0, 3, 1}, {93, "C", 0, 2, 1},
                {94, "B1", 92, 1, 2}, {95, "B2", 92, 2, 2}, {96, "C1", 93, 5, 2}};
        // Top level: A rank 1, B rank 3, C rank 2; B's children B1 rank 1 and B2 rank 2; C's child
        // C1 rank 5; all of them belong to course 99.
        ContentValues[] values = new ContentValues[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Section s = new Section();
            s.setId((Integer) rows[i][0]);
            s.setName((String) rows[i][1]);
            s.setParent_id((Integer) rows[i][2]);
            s.setRank((Integer) rows[i][3]);
            s.setLevel((Integer) rows[i][4]);
            s.setCourse_id(99);
            s.setLow_url("/static/video/" + rows[i][0] + "-low.mp4");
            values[i] = Section.beanToContentValues(s);
        }
        // Inserted straight into the provider, as a sync would insert them.
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(SectionProvider.SECTION_URI, values);
        // Only the fields the detail screen reads are set on this local course.
        Course course = new Course();
        course.setId(99);
        course.setName("X");
        course.setTeacher("");
        course.setDescription("");
        course.setDiscount_price("0");

        ListView sections = sections(open(course).get(), 6);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            names.append(((Section) sections.getAdapter().getItem(i)).getName()).append(' ');
        }
        // Trace: top-level sections by rank from high to low give B (3), C (2), A (1); each is
        // followed by its children, also highest first, so B2 (2) comes before B1 (1), and C1
        // comes under C.
        assertEquals("B B2 B1 C C1 A ", names.toString());
    }

    @Test
    public void playsWithoutAskingOnlyOnWifi() {
        // Course 2 from the server; on the default mobile network a dialog asks before playing.
        CourseDetailActivity detail = open(course(2)).get();
        sections(detail, 6);
        // Declining leaves the video without a URI and writes no history row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(video(detail)).getVideoURIString());
        assertTrue(new PlayHistorySQLiteHelper(detail).queryAll().isEmpty());

        // Clears the recorded dialogs so that the check below sees only dialogs shown after this
        // point.
        ShadowDialog.reset();
        Context context = RuntimeEnvironment.getApplication();
        // With the active network set to Wi-Fi, a new screen plays its first section at once,
        // without a dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        detail = open(course(2)).get();
        sections(detail, 6);
        assertNull(ShadowDialog.getLatestDialog());
        // 8-low.mp4 is the section of course 2 that plays first.
        assertEquals(ApiService.HOST + "/static/video/8-low.mp4", shadowOf(video(detail)).getVideoURIString());
    }

    @Test
    public void sectionsLeftAskNoMoreOnChanges() {
        ActivityController<CourseDetailActivity> controller = open(course(2));
        sections(controller.get(), 6);
        // The screen is torn down after its sections have loaded.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        // A change notification on the section URI after destroy must not reach the old screen's
        // observer and open a dialog.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(SectionProvider.SECTION_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyButtonsOnlyForAPricedCourseNotPaid() throws Exception {
        CourseDetailActivity free = open(course(2)).get();
        sections(free, 6);
        // The free course's buy bar is gone once its sections have loaded.
        assertEquals(View.GONE, free.findViewById(R.id.buy_bar).getVisibility());

        ActivityController<CourseDetailActivity> controller = open(course(1));
        CourseDetailActivity priced = controller.get();
        View buyBar = priced.findViewById(R.id.buy_bar);
        // The buy bar appears only after the server's answer on the priced course arrives.
        TestServer.waitFor(() -> buyBar.getVisibility() == View.VISIBLE);
        priced.findViewById(R.id.add_to_cart).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        priced.findViewById(R.id.settle).performClick();
        Intent order = shadowOf(priced).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // The "from" extra tells the order screen that its goods came from a course.
        assertEquals("course", order.getStringExtra("from"));

        ApiService api = TestServer.api();
        // An order needs an address, and the first listed address is this new user's only one.
        api.newAddress(user.user_id, "张老师", user.phonenum, "110101", "东城区1号").execute();
        int addrid = api.listAddress(user.user_id).execute().body().data.get(0).getId();
        // The order holds one of course_1, and its order number is then marked paid on the server
        // directly.
        String orderno = api.newOrder(user.user_id, Collections.singletonMap("course_1", "1"), addrid)
                .execute().body().orderno;
        PaidOrders.markPaid(TestServer.start(), orderno);
        // Pause then resume makes the screen ask the server again, and the bar goes once the
        // course is reported paid.
        controller.pause().resume();
        TestServer.waitFor(() -> buyBar.getVisibility() == View.GONE);
    }

    /**
     * Builds the detail screen through setup with the course as its extra; the returned controller
     * lets tests drive later lifecycle steps.
     */
    private static ActivityController<CourseDetailActivity> open(Course course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("course", course);
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
    }

    /**
     * Taps a button of the Wi-Fi dialog; the dialog runs its listener through the main looper.
     */
    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the course up in the server's list fetched with user id 0; an IO error or a missing id
     * fails the test.
     */
    private static Course course(int id) {
        try {
            for (Course c : TestServer.api().coursesList(0).execute().body().data) {
                if (c.getId() == id) {
                    return c;
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no course " + id);
    }

    /**
     * Waits, up to waitFor's limit, until the section list holds exactly count rows.
     */
    private static ListView sections(CourseDetailActivity detail, int count) {
        ListView sections = (ListView) detail.findViewById(R.id.listView1);
        TestServer.waitFor(() -> sections.getAdapter().getCount() == count);
        return sections;
    }

    /**
     * The video view is the first child of video_container, which the screen adds there itself.
     */
    private static VideoView video(CourseDetailActivity detail) {
        return (VideoView) ((ViewGroup) detail.findViewById(R.id.video_container)).getChildAt(0);
    }

    /**
     * Asserts that there is exactly one history row and returns its watched text and total time,
     * joined by a space.
     */
    private static String history(Context context) {
        List<PlayHistory> rows = new PlayHistorySQLiteHelper(context).queryAll();
        assertEquals(1, rows.size());
        return rows.get(0).getDurationText() + " " + rows.get(0).formatTotalDuration();
    }
}
