package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 and 16: an HR verifies with real name and a picture, then shows on the HR tab and opens. */
@RunWith(RobolectricTestRunner.class)
public class HrJobsTest {

    @Test
    public void verifiedHrIsListedOnTheHrTabAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13100000001", "abcdef");
        DetailActivity verify = open(DetailActivity.FRAGMENT_HR_VERIFY);
        type(verify, R.id.hr_verify_name, "赵六");
        type(verify, R.id.hr_verify_position, "招聘经理");
        result(verify, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app));
        click(verify, R.id.hr_verify_btn);
        assertEquals("提交成功", toast());

        Activity main = Screens.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("goto", 1));
        assertTrue(shown(main), shown(main).contains("赵六"));
        ListView list = null;
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(main.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof ListView && ((ListView) v).getCount() > 0) {
                list = (ListView) v;
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        DetailActivity detail = (DetailActivity) Screens.start(DetailActivity.class, Screens.next(main));
        assertTrue(shown(detail), shown(detail).contains("赵六") && shown(detail).contains("招聘经理"));
    }
}
