package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.Map;

import org.elnetra.utils.net.RequestObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: a resume's details, and a suggestion on it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeDetailJobsTest {

    @Test
    public void resumeDetailsShownAndSuggestionSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "12800000001", "abcdef");
        Map<String, String> talent = RequestObject.getParamsMap(app);
        talent.put("Name", "吴九");
        talent.put("Brief", "擅长数据分析");
        // The id comes from data.DeleRecId in the post's answer and is passed as key_id to both
        // screens, so both refer to the same record.
        String id = StandIn.post(app, "HrResume/Post", talent).getJsonObject().getJSONObject("data").getString("DeleRecId");

        DetailActivity details = open(DetailActivity.FRAGMENT_CVDETAILS, "key_id", id);
        assertTrue(shown(details), shown(details).contains("吴九") && shown(details).contains("擅长数据分析"));

        // The comment screen is opened directly, not through the details screen.
        DetailActivity comment = open(DetailActivity.FRAGMENT_COMMENT, "key_id", id);
        type(comment, R.id.comment_edit, "简历可以再补充项目经历");
        click(comment, R.id.comment_btn);
        assertEquals("提交成功", toast());
    }
}
