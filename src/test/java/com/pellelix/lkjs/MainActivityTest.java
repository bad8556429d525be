/*
 * Robolectric tests of the main screen, each run as a newly registered user. The first checks that
 * the tab host has three tabs, and that selecting each one and then running the pending fragment
 * transactions shows the home, book and me fragments under their tags. The second waits until the
 * home list, filled by the course sync against the local API server, holds a header and two
 * courses.
 */
package com.pellelix.lkjs;

import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;

import com.pellelix.lkjs.book.BookFragment;
import com.pellelix.lkjs.home.HomeFragment2;
import com.pellelix.lkjs.setting.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // A new user per test keeps server-side data made by earlier tests out of the assertions.
        TestServer.loginNewUser();
    }

    @Test
    public void threeTabsShowTheirFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());

        Class<?>[] fragments = {HomeFragment2.class, BookFragment.class, MeFragment.class};
        String[] tags = {"home", "book", "me"};
        for (int i = 0; i < 3; i++) {
            tabHost.setCurrentTab(i);
            // Tab changes commit fragment transactions asynchronously; running them now lets
            // findFragmentByTag see the new fragment.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
    }

    @Test
    public void startSyncsCoursesIntoTheHomeList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is polled by waitFor, which runs the main looper so that the sync's reply and
        // the provider's change notification can land.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // the header, then the two seeded 中学 courses
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
