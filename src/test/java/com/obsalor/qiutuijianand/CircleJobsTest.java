/*
 * Logs in before each test and checks the circle tab and an article's detail by the text on
 * screen. shown(...) is also the failure message, so a failing assertion prints what the screen
 * showed.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 27: the circle's articles, an article's detail, a comment and its praise. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.login(RuntimeEnvironment.getApplication(), "13400000001", "abcdef");
    }

    @Test
    public void articlesListedOpenedCommentedAndPraised() throws Exception {
        // The third tab lists the circle's articles.
        android.app.Activity main = Screens.tab(2);
        assertTrue(shown(main), shown(main).contains("如何写一份好简历"));

        DetailActivity detail = open(DetailActivity.FRAGMENT_CIRCLE_DETAOL, "key_id", "1");
        assertTrue(shown(detail), shown(detail).contains("如何写一份好简历"));
        // The comment is typed into the bar's text field and sent with the bar's issue button.
        type(detail, R.id.bar_edit_search, "写得很好");
        click(detail, R.id.bar_issueBtn);
        // The new comment must appear, without a more-comments row.
        assertTrue(shown(detail), shown(detail).contains("写得很好") && !shown(detail).contains("更多评论"));
        click(detail, R.id.pos_detail_img_like);
        assertTrue(shown(detail), shown(detail).contains("1"));
    }

    @Test
    public void commentsPageOnAfterAPraise() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // 21 comments are posted directly to article 2 before its page opens, each built on the
        // app's base request parameters.
        for (int i = 0; i < 21; i++) {
            java.util.Map<String, String> comment = org.elnetra.utils.net.RequestObject.getParamsMap(app);
            comment.put("articleid", "2");
            comment.put("CommentContent", "评论" + i);
            StandIn.post(app, "ArticleComment/Post", comment);
        }
        DetailActivity detail = open(DetailActivity.FRAGMENT_CIRCLE_DETAOL, "key_id", "2");
        android.widget.ListView list = Screens.find(detail.getWindow().getDecorView(), android.widget.ListView.class);
        // The row count before the praise, to check the list still grows afterwards.
        int rows = list.getAdapter().getCount();
        click(detail, R.id.pos_detail_img_like);
        // Scrolls the last row into view so the screen can load more.
        list.setSelection(rows - 1);
        Screens.settle();
        Screens.settle();
        // Exactly one row more than before.
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
