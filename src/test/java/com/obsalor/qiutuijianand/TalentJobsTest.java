package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.settle;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.CitySelectFragment;
import com.obsalor.qiutuijianand.fragment.PositionSelectFragment;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13, 11, 12: a talent's resume into the store, recommended to a position, in my recommendations and out again, deleted from the store. */
@RunWith(RobolectricTestRunner.class)
public class TalentJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13300000001", "abcdef");
    }

    @Test
    public void uploadResumeListItRecommendItAndSeeTheRecommendation() throws Exception {
        DetailActivity upload = open(DetailActivity.FRAGMENT_UPDATA_CV);
        type(upload, R.id.cv_verify_name, "王五");
        long t = SystemClock.uptimeMillis();
        upload.findViewById(R.id.cv_verify_sex).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        ShadowDialog.getLatestDialog().findViewById(com.pridato.library_main.R.id.gender_select_m).performClick();
        java.lang.reflect.Field id = CitySelectFragment.ResultData.class.getDeclaredField("cityID");
        id.setAccessible(true);
        id.set(CitySelectFragment.getResultData(), "110100");
        result(upload, 1, null);
        PositionSelectFragment.storeData(app, "Industry1_id", "4010101");
        PositionSelectFragment.storeData(app, "Industry1_name", "Java");
        result(upload, 2, null);
        result(upload, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app));
        click(upload, R.id.cv_verify_btn);
        assertEquals("提交成功", toast());

        DetailActivity store = open(DetailActivity.FRAGMENT_MY_STORE);
        assertTrue(shown(store), shown(store).contains("王五"));

        PositionJobsTest.postPosition("后端工程师");
        DetailActivity pick = open(DetailActivity.FRAGMENT_RECOMMEND_LIST, "id", PositionJobsTest.jobId("后端工程师"));
        assertTrue(shown(pick), shown(pick).contains("王五"));
        click(pick, R.id.item_main_btn);
        DetailActivity confirm = (DetailActivity) Screens.start(DetailActivity.class, Screens.next(pick));
        type(confirm, R.id.rec_edit, "三年Java经验，熟悉分布式");
        click(confirm, R.id.rec_btn);
        assertEquals("提交成功", toast());

        DetailActivity mine = open(DetailActivity.FRAGMENT_MY_DELEGAT);
        assertTrue(shown(mine), shown(mine).contains("王五") && shown(mine).contains("后端工程师"));
        click(mine, R.id.item_main_btn_back);
        assertEquals("删除成功", toast());
        assertTrue(shown(open(DetailActivity.FRAGMENT_MY_DELEGAT)).indexOf("王五") < 0);

        store = open(DetailActivity.FRAGMENT_MY_STORE);
        android.widget.ListView list = Screens.find(store.getWindow().getDecorView(), android.widget.ListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(com.pridato.library_main.R.id.gender_select_esc).performClick();
        settle();
        assertEquals("删除成功", toast());
        assertTrue(shown(open(DetailActivity.FRAGMENT_MY_STORE)).indexOf("王五") < 0);
    }
}
