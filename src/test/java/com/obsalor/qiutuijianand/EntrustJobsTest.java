/*
 * Entrusts a resume as a logged-in user, then checks the record list and cancels the entry,
 * judging each step by toasts and visible text.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: entrust a resume, see it among my entrust records, cancel it. */
@RunWith(RobolectricTestRunner.class)
public class EntrustJobsTest {

    @Test
    public void entrustedResumeIsRecordedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "12900000001", "abcdef");
        DetailActivity entrust = open(DetailActivity.FRAGMENT_ENTRUST);
        type(entrust, R.id.cv_verify_name, "周八");
        // The resume picture arrives as a gallery result built by CompanyJobsTest's picture
        // helper, without opening a gallery.
        result(entrust, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app));
        click(entrust, R.id.hr_btn);
        assertEquals("提交成功", toast());

        // The record list must show an entry dated today in the yyyy-MM-dd form.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        DetailActivity records = open(DetailActivity.FRAGMENT_MY_RESUME_DELEGAT);
        assertTrue(shown(records), shown(records).contains(today));
        // Tapping the record's item_txt6 removes the entry.
        click(records, R.id.item_txt6);
        assertEquals("删除成功", toast());
    }
}
