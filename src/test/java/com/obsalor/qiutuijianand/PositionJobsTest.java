package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.follow;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.settle;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.tap;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.PositionSelectAloneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 26, 8, 9, 10: post a position, find it among the positions by name, company and industry, open it with its similar ones, comment and praise it, see it on its company page. */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13600000001", "abcdef");
    }

    static void postPosition(String name) throws Exception {
        postPosition(name, false, "5");
    }

    /** Posts a position with a picture from the gallery, or with a text, as its explanation, and a ceiling of resumes. */
    static void postPosition(String name, boolean picture, String ceiling) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity issue = open(DetailActivity.FRAGMENT_ISSUE_POSITION);
        type(issue, R.id.issue_pos_name, name);
        PositionSelectAloneFragment.storeData(app, "Industry1_id", "4010201");
        PositionSelectAloneFragment.storeData(app, "Industry1_name", "Android");
        Screens.result(issue, 2, null);
        Screens.pickCity(issue, "440300", "深圳");
        type(issue, R.id.issue_pos_pep_count, "2");
        type(issue, R.id.issue_pos_cv_eidt_pep, "2");
        type(issue, R.id.issue_pos_cv_count, ceiling);
        type(issue, R.id.issue_pos_cv_eidt_money, "500");
        if (picture) {
            Screens.pickPicture(issue, "添加图片", CompanyJobsTest.picked(app));
        } else {
            click(issue, R.id.issue_pos_tto_radio2);
            type(issue, R.id.issue_pos_tto_radio2_txt, "负责安卓应用开发");
        }
        click(issue, R.id.cv_verify_btn);
        assertEquals("提交成功", toast());
        assertTrue(issue.isFinishing());
    }

    @Test
    public void postedPositionIsListedOpenedCommentedAndShownOnItsCompanyPage() throws Exception {
        CompanyJobsTest.createCompany(app, "星辰科技", "30101", "电子商务");
        postPosition("安卓工程师", true, "5");
        Activity main = Screens.tab(0);
        tap(main, "安卓工程师");
        DetailActivity detail = follow(main);
        assertTrue(shown(detail), shown(detail).contains("安卓工程师") && shown(detail).contains("深圳")
                && shown(detail).contains("结束招聘"));
        // the picture it was posted with, in the detail and in its picture screen
        assertEquals(8, Screens.pictureWidth(detail.findViewById(R.id.pos_detail_content_img)));
        click(detail, R.id.pos_detail_content_img);
        assertEquals(8, Screens.pictureWidth(Screens.find(follow(detail).getSupportFragmentManager().getFragments().get(0).getView(), android.widget.ImageView.class)));

        // 追加赏金 adds to the bounty
        tap(detail, "追加赏金");
        android.app.AlertDialog more = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        Screens.find(more.getWindow().getDecorView(), android.widget.EditText.class).setText("100");
        more.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shown(detail), shown(detail).contains("赏金：1100元"));
        for (String comment : new String[] {"这个职位还招人吗", "待遇怎么样"}) {
            type(detail, R.id.position_detail_edit, comment);
            click(detail, R.id.position_detail_sendBtn);
        }
        assertTrue(shown(detail), shown(detail).contains("待遇怎么样\n赞成(0)\n不赞成(0)\n这个职位还招人吗")
                && shown(detail).contains("更多评论"));
        // a praise keeps the comments where they stood, newest first
        click(detail, R.id.pos_detail_img_like);
        assertTrue(shown(detail), shown(detail).contains("待遇怎么样\n赞成(1)\n不赞成(0)\n这个职位还招人吗"));

        // the publisher has recommended nobody to it: no score block
        assertTrue(shown(detail), !shown(detail).contains("提交评分") && !shown(detail).contains("匹配度"));
        tap(main, "安卓工程师");
        DetailActivity again = follow(main);

        assertTrue(shown(again), shown(again).contains("赏金：1100元"));
        tap(again, "公司展示");
        assertTrue(shown(again), shown(again).contains("行业:电子商务") && shown(again).contains("安卓工程师")
                && !shown(again).contains("结束招聘"));
    }

    @Test
    public void positionsAreFoundByTheirCompanysNameAndIndustryAndListSimilarOnes() throws Exception {
        StandIn.login(app, "13600000002", "abcdef");
        CompanyJobsTest.createCompany(app, "云帆软件", "30102", "游戏");
        postPosition("安卓开发", false, "6");
        StandIn.login(app, "13600000003", "abcdef");
        CompanyJobsTest.createCompany(app, "蓝海银行", "30201", "银行");
        postPosition("安卓架构师", false, "8");

        Activity main = Screens.tab(0);
        type(main, R.id.bar_edit_search, "云帆");
        tap(main, "搜索");
        assertTrue(shown(main), shown(main).contains("安卓开发") && !shown(main).contains("安卓架构师"));
        type(main, R.id.bar_edit_search, "");
        click(main, R.id.frag_hr_industry_frame);
        android.view.View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((android.widget.ListView) popup.findViewById(R.id.popw_l_list)).performItemClick(null, 2, 0);
        settle();
        ((android.widget.ListView) popup.findViewById(R.id.popw_r_list)).performItemClick(null, 0, 0);
        settle();
        assertTrue(shown(main), shown(main).contains("安卓架构师") && !shown(main).contains("安卓开发"));
        // 全部分类 puts the filter's caption back, shown once
        click(main, R.id.frag_hr_industry_frame);
        ((android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popw_l_list)).performItemClick(null, 0, 0);
        settle();
        assertTrue(shown(main), shown(main).contains("安卓开发") && shown(main).indexOf("行业") == shown(main).lastIndexOf("行业"));
        // 赏金 keeps its caption when its order is reset to 不限
        click(main, R.id.frag_hr_bountyorder_frame);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popw_m_txt_top).performClick();
        settle();
        assertTrue(shown(main), shown(main).contains("赏金\n不限"));
        // a category picked on the job-type pop-up's left marks no row of the middle list
        click(main, R.id.frag_hr_jobstype_frame);
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((android.widget.ListView) popup.findViewById(R.id.popw_l_list)).performItemClick(null, 1, 0);
        settle();
        android.widget.ListView middle = popup.findViewById(R.id.popw_c_list);
        assertEquals(android.view.View.VISIBLE, middle.getAdapter().getView(1, null, middle).findViewById(R.id.item_popw_line_right).getVisibility());

        // 更多职位: the other position of its job type, with its city, its own ceiling and its company, and not itself
        tap(main, "安卓架构师");
        String detail = shown(follow(main));
        assertTrue(detail, detail.contains("安卓开发\n深圳\n0/6") && detail.contains("云帆软件")
                && detail.indexOf("安卓架构师") == detail.lastIndexOf("安卓架构师"));
    }

    /** The id of the position with that name, as the stand-in lists it. */
    static String jobId(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.Map<String, String> p = org.elnetra.utils.net.RequestObject.getParamsMap(app);
        p.put("keyword", name);
        p.put("pageIndex", "1");
        return StandIn.get(app, "Job/Get", p).getJsonObject().getJSONArray("data").getJSONObject(0).getString("JobsId");
    }
}
