/*
 * Builds a SwipeRefreshList and a SwipeRefreshScrollView in code inside a plain Robolectric
 * activity. Each gets a listener that counts its onRefresh calls, is refreshed through onRefresh,
 * and is stepped to the next page. The list is also checked to hide while its adapter is empty.
 */
package org.obsalor.material.pullrefresh.Swipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SwipeRefreshList and SwipeRefreshScrollView refresh and page for their caller. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshTest {

    @Test
    public void listAndScrollViewRefreshAndPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshList list = new SwipeRefreshList(activity);
        // Called by hand because a view built in code is never inflated, so Android never calls
        // onFinishInflate for it.
        list.onFinishInflate();
        activity.setContentView(list);
        // Index 0 counts the list's refreshes and index 1 the scroll view's; the array lets the
        // anonymous listeners change them.
        int[] refreshed = {0, 0};
        list.setOnRefreshListener(new SwipeRefreshList.OnRefreshListener() {
            @Override
            public void onRefresh(ListView listView) {
                refreshed[0]++;
                list.refreshOver();
            }

            @Override
            public void onAutoLoadMore(ListView listView) {
            }
        });
        list.onRefresh();
        // Two seconds of looper time for the refresh to reach the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, refreshed[0]);
        // gotoNextPage returns the new page, 2 here, and gotoFirstPage returns 1.
        assertEquals(2, list.gotoNextPage());
        assertEquals(1, list.gotoFirstPage());
        // empty, the list gives way to its empty view; with rows it shows again
        list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
        // An adapter with no rows is expected to set the list view to GONE, and one with a single
        // row to set it back to VISIBLE.
        assertEquals(android.view.View.GONE, list.getListView().getVisibility());
        list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
        assertEquals(android.view.View.VISIBLE, list.getListView().getVisibility());

        SwipeRefreshScrollView scroll = new SwipeRefreshScrollView(activity);
        // The scroll view's content is added through addScrollViewContent before the view is
        // shown.
        scroll.addScrollViewContent(new TextView(activity));
        activity.setContentView(scroll);
        scroll.setOnRefreshListener(new SwipeRefreshScrollView.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshScrollView view) {
                refreshed[1]++;
            }

            @Override
            public void onAutoLoadMore(SwipeRefreshScrollView view) {
            }
        });
        scroll.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, refreshed[1]);
        // Unlike the list's listener, this one does not call refreshOver, yet gotoNextPage is
        // still expected to return 2.
        assertEquals(2, scroll.gotoNextPage());
    }
}
