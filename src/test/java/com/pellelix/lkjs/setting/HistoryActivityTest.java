/*
 * Robolectric tests for the play history list and its edit screen. openHistory starts MainActivity
 * and waits until three courses are listed. It then writes the given rows to the local play
 * history table and opens the history from tab 2. row renders one adapter position as "name
 * current total". The tests check the duration text, reopening a course at the stored section with
 * its video, and checked deletion with cancel, confirm and select all.
 */
package com.pellelix.lkjs.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.home.CourseDetailActivity;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.loginNewUser();
    }

    @Test
    public void historyListsTheCoursesAndReopensAtTheSection() {
        // Row format is {course, section, play, total, update_time}. 90000 and 300000 show as 1:30
        // and 5:00. In the second row play equals total, so it shows as watched to the end.
        ActivityController<HistoryActivity> controller = openHistory(new int[][] {{1, 3, 90000, 300000, 200},
                {2, 8, 60000, 60000, 100}});
        HistoryActivity history = controller.get();
        ListView list = (ListView) history.findViewById(R.id.listView1);
        assertEquals("中学教育知识与能力 已观看1:30 5:00", row(list, 0));
        assertEquals("中学综合素质 已看完 1:00", row(list, 1));

        // Position 0 opens CourseDetailActivity with that PlayHistory, section 3, as a parcelable
        // extra.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(3, ((PlayHistory) intent.getParcelableExtra("history")).getSection_id());
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        ListView sections = (ListView) detail.findViewById(R.id.listView1);
        // Waits for the course's six sections before it answers the dialog that the detail screen
        // shows.
        TestServer.waitFor(() -> sections.getAdapter().getCount() == 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the positive answer put the VideoView into the container.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) ((ViewGroup) detail.findViewById(R.id.video_container)).getChildAt(0);
        // The video is the one for section 3, in its "-low" file.
        assertEquals(ApiService.HOST + "/static/video/3-low.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void editDeletesTheCheckedRowsAfterConfirm() {
        ActivityController<HistoryActivity> controller = openHistory(new int[][] {{1, 3, 90000, 300000, 300},
                {2, 8, 60000, 60000, 200}, {4, 20, 1000, 2000, 100}});
        controller.get().findViewById(R.id.edit).performClick();
        HistoryEditActivity edit = Robolectric.buildActivity(HistoryEditActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.listView1);
        TextView delete = (TextView) edit.findViewById(R.id.delete);
        PlayHistorySQLiteHelper db = new PlayHistorySQLiteHelper(edit);

        // Delete with nothing checked only shows a toast, and no confirm dialog opens.
        delete.performClick();
        assertEquals("请先选择要删除的数据", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // getView with a null convertView builds a new row; clicking its checkbox still changes
        // the adapter's checked state, as the label shows.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        // "no" closes the dialog and deletes nothing, so the table keeps all three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(3, db.queryAll().size());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Only row 1 (course 2) is gone; course 1 and course 4 remain in that order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("中学教育知识与能力 已观看1:30 5:00", row(list, 0));
        assertEquals("小学综合素质 已观看0:01 0:02", row(list, 1));
        // no row is left checked after the delete
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox)).isChecked());
        assertEquals("删除", delete.getText().toString());

        // Select all checks both remaining rows; confirming empties the table, and the list
        // reloads empty on resume.
        edit.findViewById(R.id.selectAll).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(0, db.queryAll().size());
        controller.pause().resume();
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /**
     * Starts the app (which syncs the courses), stores the history rows {course, section, play, total,
     * update_time} and opens 播放历史 from the 我的 tab.
     */
    private static ActivityController<HistoryActivity> openHistory(int[][] rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView courses = (RecyclerView) main.findViewById(R.id.list);
        // Three listed courses show that the start's course sync has finished.
        TestServer.waitFor(() -> courses.getAdapter().getItemCount() == 3);
        for (int[] r : rows) {
            PlayHistory p = new PlayHistory();
            p.setCourse_id(r[0]);
            p.setSection_id(r[1]);
            p.setPlay_time(r[2]);
            p.setTotal_time(r[3]);
            p.setUpdate_time(r[4]);
            new PlayHistorySQLiteHelper(main).insert(PlayHistory.beanToContentValues(p));
        }
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.history).performClick();
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String row(ListView list, int position) {
        // Each call builds a fresh row from the adapter, so the result does not depend on what is
        // laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText() + " "
                + ((TextView) row.findViewById(R.id.current_duration)).getText() + " "
                + ((TextView) row.findViewById(R.id.total_duration)).getText();
    }
}
