/*
 * Reads a candidate name, a company name, a job name and two ids from the host activity's intent,
 * and shows them in a confirmation sentence with each name in bold. When the button is pressed, it
 * posts the typed remark with the two ids to the resume-recommend endpoint. A ret of 0 opens a
 * dialog offering three next screens, and the server message is toasted either way. The intent
 * fields must be filled before the view is built, because the hint sentence reads pram1 to pram3.
 */
package com.obsalor.qiutuijianand.fragment.position;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;
import com.obsalor.qiutuijianand.popupwindow.RecommendDialog;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class RecommendFragment extends BaseFragment {


    /**
     * These are the extra keys the host activity's intent carries. RecommendListFragment's row
     * button puts its extras under these same key strings: the candidate name as pram1, the
     * company as pram2 and the job name as pram3.
     */
    public final static String INTENT_KEY_PRAM1 = "pram1";
    public final static String INTENT_KEY_PRAM2 = "pram2";
    public final static String INTENT_KEY_PRAM3 = "pram3";
    public final static String INTENT_KEY_JOBSID = "JobsId";
    public final static String INTENT_KEY_DELERECID = "DeleRecId";

    /**
     * These start as empty strings, and onCreateView resets them to "" when an extra is absent, so
     * the sentence building and span offset arithmetic always have a string to work on.
     */
    private String pram1 = "";
    private String pram2 = "";
    private String pram3 = "";
    /**
     * These are read without a default, so they hold null when the extra is missing, and they go
     * into the POST parameters unchanged.
     */
    private String JobsId;
    private String DeleRecId;

    private TextView hintTxt;

    public RecommendFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The extras are read before delegating to the base class because the hint sentence built
        // in onLoadingCreateView depends on pram1 to pram3.
        JobsId = getActivity().getIntent().getStringExtra(INTENT_KEY_JOBSID);
        DeleRecId = getActivity().getIntent().getStringExtra(INTENT_KEY_DELERECID);
        pram1 = getActivity().getIntent().getExtras().getString(INTENT_KEY_PRAM1, "");
        pram2 = getActivity().getIntent().getExtras().getString(INTENT_KEY_PRAM2, "");
        pram3 = getActivity().getIntent().getExtras().getString(INTENT_KEY_PRAM3, "");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommend, container, false);

        hintTxt = (TextView) root.findViewById(R.id.rec_hint_txt);

        final EditText editText = (EditText) root.findViewById(R.id.rec_edit);

        ButtonRectangle btn = (ButtonRectangle) root.findViewById(R.id.rec_btn);

        // The remark is read when the button is clicked rather than when the view is inflated, so
        // the text sent is whatever the box holds at that moment.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData(editText.getText().toString());
            }
        });

        // The fixed text before pram1 is 4 characters, the text between pram1 and pram2 is 8, and
        // the text between pram2 and pram3 is 5. For example, with pram1 "AB" and pram2 "XYZ",
        // pram1 is bold over 4..6, pram2 over 14..17, and pram3 starts at 22. Rewording the
        // sentence means recounting these offsets.
        String content = "您将把\"" + pram1 + "\"的简历推荐给\"" + pram2 + "\"发布的\"" + pram3 + "\"职位";
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // An empty name gets no span. Its length still enters the later offsets, which stays
        // correct because an empty name adds no characters to the sentence.
        if (!StringUtil.isEmpty(pram1))
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 4, 4 + pram1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!StringUtil.isEmpty(pram2))
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 4 + pram1.length() + 8, 4 + pram1.length() + 8 + pram2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!StringUtil.isEmpty(pram3))
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 4 + pram1.length() + 8 + pram2.length() + 5, 4 + pram1.length() + 8 + pram2.length() + 5 + pram3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintTxt.setText(ssb);
        return root;
    }

    /**
     * Adds the remark, JobsId and DeleRecId to the base parameter map from
     * RequestObject.getParamsMap, then posts it. The task shows a progress message while the
     * request runs.
     */
    private void submitData(String userName) {

        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("RecommendRemark", userName);
        params.put("JobsId", JobsId);
        params.put("DeleRecId",DeleRecId);
        RequestObject object = new RequestObject(getActivity(), "http://api.recruit.example/Api/ResumeRecommend/Post", params);
        task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // Only ret 0 opens the follow-up dialog. The toast below runs in every case, so on
                // success it appears after the dialog opens.
                if (baseBean.getRet() == 0) {
                    RecommendDialog operateDialog = new RecommendDialog((BaseActivity) RecommendFragment.this.getActivity());
                    operateDialog.setSelectListener(new RecommendDialog.SelectListener() {
                        @Override
                        public void onSelect(int select) {
                            // OPERATE_1 closes this screen with RESULT_OK, so a caller that started it for
                            // a result sees success. OPERATE_2 opens MainActivity. Any other value opens
                            // the recommendation record list.
                            if (select == RecommendDialog.OPERATE_1) {
                                RecommendFragment.this.getActivity().setResult(Activity.RESULT_OK);
                                RecommendFragment.this.getActivity().finish();
                            } else if (select == RecommendDialog.OPERATE_2) {
                                Intent intent = new Intent(RecommendFragment.this.getActivity(),MainActivity.class);
                                RecommendFragment.this.startActivity(intent);
                            } else {//查看推荐记录
                                Intent intent = new Intent(RecommendFragment.this.getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index",DetailActivity.FRAGMENT_MY_DELEGAT);
                                intent.putExtra("title","推荐记录");
                                RecommendFragment.this.startActivity(intent);
                            }
                        }
                    });
                    operateDialog.show();
                }
                ToastUtil.toast2_bottom(RecommendFragment.this.getActivity(), baseBean.getMsg());
            }
        });
    }
}
