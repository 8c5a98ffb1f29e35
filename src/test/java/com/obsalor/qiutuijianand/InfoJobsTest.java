/*
 * Opens single DetailActivity screens directly with Screens.open and checks what they show or
 * return: the info pages' text, the industry and position pickers' lists, and the picture details
 * screen's delete result. The tests share no state. The last one calls no login.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.PictureDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 28, 29 and 30: the info pages, the industry and position pickers, a picked picture's details with its deletion. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void infoPagesShowTheirText() throws Exception {
        StandIn.get();
        assertTrue(shown(open(DetailActivity.FRAGMENT_EXPLAIN)).contains("推荐说明"));
        assertTrue(shown(open(DetailActivity.FRAGMENT_KEEP_SECRET)).contains("隐私保护"));
        // shown always builds a string, so this line checks only that the QA screen opens without
        // throwing.
        assertTrue(shown(open(DetailActivity.FRAGMENT_QA_DETAIL)) != null);
    }

    @Test
    public void pickersListIndustriesAndPositions() throws Exception {
        StandIn.login(RuntimeEnvironment.getApplication(), "12700000001", "abcdef");
        // Screens.start types the extras by value: 1 goes in as an int extra and "0" as a String
        // extra.
        String industries = shown(open(DetailActivity.FRAGMENT_INDUSTRY_SELECT_ALONE, "data_type", 1, "data_id", "0"));
        assertTrue(industries, industries.contains("互联网") && industries.contains("金融"));
        String positions = shown(open(DetailActivity.FRAGMENT_POSITION_SELECT_ALONE, "data_type", 1, "data_id", "0"));
        assertTrue(positions, positions.contains("技术") && positions.contains("产品"));
    }

    @Test
    public void pickedPictureIsShownAndDeleted() throws Exception {
        String path = CompanyJobsTest.picked(RuntimeEnvironment.getApplication()).getData().getPath();
        // The path is put into PictureDetailsFragment's static list before the screen opens, so
        // the screen has a picture to show. op_r true is the flag that HrJobsTest expects to be
        // false where deletion is refused.
        PictureDetailsFragment.obtainBitmapPath().add(path);
        DetailActivity details = open(DetailActivity.FRAGMENT_PICTURE_DETAILS, "op_r", true);
        // The first Button in the window is the delete button. The assertions that follow expect
        // RESULT_OK, the deleted path under delUri, and a finishing screen.
        Screens.find(details.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(path, shadowOf(details).getResultIntent().getStringExtra("delUri"));
        assertTrue(details.isFinishing());
    }
}
