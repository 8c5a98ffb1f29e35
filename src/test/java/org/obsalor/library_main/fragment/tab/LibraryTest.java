/*
 * Each test starts a DetailActivity with host(), puts a small subclass of a library fragment into
 * it with replaceFragment, then moves the main looper's clock with idle() so that posted and
 * delayed work runs before the asserts. Pages plays the caller of the list tab, Grid the grid tab
 * and Roll the tab pager, which uses a fresh Pages for each of its pages. The last tests cover the
 * picture row, the activity's own switch fragment and two dialogs, each reading its result back
 * through a listener, a getter or the fragment manager.
 */
package org.obsalor.library_main.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.position.CompanyShowFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.obsalor.library_main.widget.dialog.OperateDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The UI library's parts as a caller uses them, hosted by the app's DetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Builds the activity through setup() (create, start, resume) with the extras it reads. Most
     * tests pass -1 and then supply their own fragment; the switch test passes
     * FRAGMENT_POSITION_SWITCH instead.
     */
    private static DetailActivity host(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", index).putExtra("title", "t").putExtra("id", "1");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Runs every main-looper task that falls due within ms milliseconds of simulated time. Nothing
     * waits in real time, so a delay in the code under test only needs a large enough ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Gives the labels "row from" to "row from+count-1". For example, rows(20, 20) gives row 20 to
     * row 39, which is the page Pages appends after its first 20 rows.
     */
    private static List<String> rows(int from, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /** A caller of TabListFragment: pages of 20 rows, the next page on reaching the last row. */
    public static class Pages extends TabListFragment {
        /**
         * Rows are added to this same list, so the adapter built over it shows them after
         * notifyDataSetChanged.
         */
        final List<String> data = rows(0, 20);
        ArrayAdapter<String> adapter;
        /**
         * Counts the calls to onListPullDownToRefresh for the refresh assert.
         */
        int refreshed;

        public Pages() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            // The list is filled only when loadingContent() returns true.
            if (loadingContent()) {
                paddingListData();
            }
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            // The adapter is kept in a field so that onListLastItemVisible can notify it and a
            // test can check that this page has loaded.
            listView.setAdapter(adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data));
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            // Adds 20 rows numbered from the current size, so 20 rows become 40. The test then
            // expects getPage() to read 2.
            data.addAll(rows(data.size(), 20));
            gotoNextPage();
            adapter.notifyDataSetChanged();
            refreshOver();
        }

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            refreshed++;
            refreshOver();
        }
    }

    @Test
    public void tabListShowsPagesLoadsNextAndRefreshes() {
        DetailActivity activity = host(-1);
        Pages pages = new Pages();
        activity.replaceFragment(pages);
        // Gives the fragment time to build its view and put its first 20 rows in the list.
        idle(100);
        assertEquals(20, pages.mListView.getCount());

        // Selecting row 19, the last one, is expected to reach onListLastItemVisible. The test
        // idles 100 ms and then 1000 ms before it checks the page and the row count.
        pages.mListView.setSelection(19);
        idle(100);
        idle(1000);
        assertEquals(2, pages.getPage());
        assertEquals(40, pages.mListView.getCount());

        // Calls the refresh directly, with no pull gesture.
        pages.onRefresh();
        idle(1000);
        assertEquals(1, pages.refreshed);
    }

    /** A caller of TabGridFragment. */
    public static class Grid extends TabGridFragment {
        int more;

        public Grid() {
            super(true);
        }

        @Override
        protected void onPaddingGridData(GridView gridView) {
            // 60 cells, which make 20 rows in the three columns set below, so position 59 is the
            // last cell.
            gridView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows(0, 60)));
        }

        @Override
        protected void onGridLastItemVisible(GridView gridView) {
            // The count lets the test check that reaching the end asks for exactly one more page.
            more++;
            gotoNextPage();
        }

        @Override
        public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View root = super.onLoadingCreateView(inflater, container, state);
            // Set after the superclass has built the view that mGridView belongs to.
            mGridView.setNumColumns(3);
            return root;
        }
    }

    @Test
    public void tabGridShowsDataAndAsksForTheNextPage() {
        DetailActivity activity = host(-1);
        Grid grid = new Grid();
        activity.replaceFragment(grid);
        idle(100);
        // Grid does not override onCreateViewRequestData as Pages does, so the test fills the grid
        // itself.
        grid.paddingGridData();
        idle(100);
        assertEquals(60, grid.mGridView.getCount());
        grid.mGridView.setSelection(59);
        idle(100);
        idle(1500);
        // One request and page 2, the same outcome Pages gives for the list.
        assertEquals(1, grid.more);
        assertEquals(2, grid.getPage());
    }

    /** A caller of TabsRollFragment with three pages. */
    public static class Roll extends TabsRollFragment {
        public Roll() {
            super(true);
        }

        @Override
        public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View root = super.onLoadingCreateView(inflater, container, state);
            // Three pages and three tabs; onTabViewItem and onViewPagerItem then fill positions 0
            // to 2.
            paddingViewPagerAndTabs(3);
            return root;
        }

        @Override
        public void onTabViewItem(int pos, TextView textView) {
            textView.setText("tab " + pos);
        }

        @Override
        public Fragment onViewPagerItem(int pos) {
            // A new Pages for each position, so each tab has its own list.
            return new Pages();
        }
    }

    @Test
    public void tabsRollSwitchesPagesFromItsTabs() {
        DetailActivity activity = host(-1);
        Roll roll = new Roll();
        activity.replaceFragment(roll);
        idle(100);
        // The tab strip is taken as the first child of the horizontal scroll view, with one
        // TextView per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) roll.mHScrollView).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("tab 2", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third tab is expected to move the pager to index 2.
        tabs.getChildAt(2).performClick();
        idle(500);
        assertEquals(2, roll.mPager.getCurrentItem());
    }

    @Test
    public void tabsRollOpensLoadedOnTheGivenPageAndKeepsItsPages() {
        // Built by hand to add INTENT_KEY_VIEWPAGER_INDEX = 2, so the fragment should open on its
        // third page without a click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", -1).putExtra("title", "t").putExtra(TabsRollFragment.INTENT_KEY_VIEWPAGER_INDEX, 2);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Roll roll = new Roll();
        activity.replaceFragment(roll);
        idle(100);
        assertEquals(2, roll.mPager.getCurrentItem());
        // The page the pager opened on. A non-null adapter shows that its list was filled.
        Pages start = (Pages) ((TabsRollFragment.ViewPagerAdapter) roll.mPager.getAdapter()).getItem(2);
        assertTrue("the start page loads", start.adapter != null);
        // The pages must belong to the roll fragment's child manager and not to the activity's
        // manager.
        assertTrue(roll.getChildFragmentManager().getFragments().contains(start));
        assertTrue(!activity.getSupportFragmentManager().getFragments().contains(start));
    }

    @Test
    public void pictureRowDecodesASquarePhotoSmallerAndKeepsAPathPerPicture() throws Exception {
        DetailActivity activity = host(-1);
        // A 1000 x 1000 PNG in the cache folder. The assert expects getDecodeBitmap to return it
        // 500 pixels wide.
        java.io.File file = new java.io.File(activity.getCacheDir(), "square.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(1000, 1000, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.pridato.layout.LoadBitmapLayout row = new com.pridato.layout.LoadBitmapLayout(activity, new android.widget.LinearLayout(activity));
        assertEquals(500, row.getDecodeBitmap(file.getPath()).getWidth());
        // a picture that fails to load keeps its place in the path list
        row.addImageViewByUrl("http://api.example/files/gone", null);
        // Gives the failing load time to finish before the path list is counted.
        idle(2000);
        assertEquals(1, row.getBitpath().size());
    }

    @Test
    public void switchFragmentShowsTheOtherFragmentFromTheTopBar() {
        DetailActivity activity = host(DetailActivity.FRAGMENT_POSITION_SWITCH);
        idle(300);
        // The top bar's second choice should show the other fragment.
        activity.getTopBar().getSelectFrameTxt2().performClick();
        idle(300);
        Fragment b = null;
        // Keeps the last CompanyShowFragment in the manager. The test passes only if one is there
        // and it is not hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompanyShowFragment) {
                b = f;
            }
        }
        assertTrue(b != null && !b.isHidden());
    }

    @Test
    public void dialogsHandTheChoiceToTheirListener() {
        DetailActivity activity = host(-1);
        // Slot 0 is for the gender dialog and slot 1 for the operate dialog; -1 means no listener
        // has been called. An array is used because lambdas can only change what they capture
        // through a reference.
        int[] chosen = {-1, -1};
        GenderSelectDialog gender = new GenderSelectDialog(activity);
        gender.setSelectListener(g -> chosen[0] = g);
        gender.show();
        // The women's option must hand GENDER_WOMAN to the listener and close the dialog.
        gender.findViewById(com.pridato.library_main.R.id.gender_select_w).performClick();
        assertEquals(GenderSelectDialog.GENDER_WOMAN, chosen[0]);
        assertTrue(!gender.isShowing());

        OperateDialog operate = new OperateDialog(activity);
        operate.setSelectListener(o -> chosen[1] = o);
        operate.show();
        // The view is reached through ShadowDialog's latest dialog. Clicking gender_select_esc
        // there must hand OPERATE_2 to the listener.
        ShadowDialog.getLatestDialog().findViewById(com.pridato.library_main.R.id.gender_select_esc).performClick();
        assertEquals(OperateDialog.OPERATE_2, chosen[1]);
    }
}
