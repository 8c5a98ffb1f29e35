/*
 * Loads one resume record from the server, shows its fields and photos, and lets the user score it
 * on three star rows or view its existing composite score. onCreateViewRequestData reads the
 * record id, job id, delegate flag and function key from the activity intent, then requestData
 * picks an endpoint and, on success, stores the response in mBaseBean and calls paddingData to
 * fill the views. A RecResumeScore of zero turns on three tappable five-star rows and a submit
 * button; a positive score shows one read-only row with half stars. When the edit or comment
 * screen returns RESULT_OK, the record is fetched again and repainted.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CVDetailsFragment extends BaseFragment{
    public static final String FRAME_MARK = "frame_mark";

    /**
     * Intent extra keys read in onCreateViewRequestData; INENT_KEY_ID is also used to pass ids on
     * to DetailActivity.
     */
    public static final String INENT_KEY_JOBID = "JOBID";
    public static final String INENT_KEY_ID = "key_id";
    public static final String INENT_KEY_FUN_ALTER = "key_fun_frame";
    public static final String INENT_KEY_ISDElEGATE = "key_IsDelegate";
    public static final String INENT_KEY_FRAME = "key_frame";
    /**
     * When the INENT_KEY_FUN_ALTER extra equals this value, the bottom action frame is hidden.
     */
    public static final String FUN_NO_ALTER = "NO_ALTER";

    /**
     * These defaults are replaced by intent extras in onCreateViewRequestData; getStringExtra
     * yields null for an absent extra, so the string fields can become null.
     */
    private String keyFun = "";
    private String jobID = "0";
    private String id = "0";
    private String frameTag ="" ;
    private boolean isDelegate = false;
    private TextView nameTxt;
    private TextView sexTxt;
    private TextView corpindustryTxt;
    private TextView jobstypeTxt;
    private TextView alter;
    private TextView summary;
    private LinearLayout contentImg;
    private View buttomFrame;
    /**
     * Gates ScoreOnClickListener; it is set to true only when the loaded RecResumeScore is exactly
     * zero.
     */
    private boolean CanScore;

    View position_detail_score_hint_frame;
    /**
     * The score panel; root1 to root3 stay null until paddingScore binds them.
     */
    View scoreRoot;
    LinearLayout root1;
    LinearLayout root2;
    LinearLayout root3;
    private Button scoreBtn;

    /**
     * Expects each score row to hold a label at child 0, five star images at children 1 to 5 and a
     * text view at child 6. Tapping star index k fills stars 0 through k, empties the rest, and
     * writes k+1 both as the "分" text and as a string tag; for example, index 2 gives three filled
     * stars, text "3分" and tag "3". The submit handler later reads those tags as the submitted
     * values.
     */
    class ScoreOnClickListener implements View.OnClickListener{

        LinearLayout root ;
        int index;

        public ScoreOnClickListener(LinearLayout root, int index) {
            this.root = root;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing unless scoring is enabled, which keeps the read-only composite
            // display from being changed.
            if(CanScore){
                for (int i = 0; i < 5; i++) {
                    ImageView img = (ImageView)root.getChildAt(i+1);
                    if(i<=index){
                        img.setImageResource(R.mipmap.stary);
                    }else{
                        img.setImageResource(R.mipmap.starn);
                    }
                }

                TextView txt = (TextView)root.getChildAt(6);
                txt.setText(index+1+"分");
                txt.setTag(""+(index+1));
            }
        }
    }

    public CVDetailsFragment() {
        super(false);
    }

    /**
     * Adds a house icon to the hosting activity's top bar that opens MainActivity with goto set to
     * 0; the cast requires the host to be a BaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).getTopBar().

                getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("goto", 0);
                startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cvdetails, container, false);

        nameTxt = (TextView) root.findViewById(R.id.cvdetails_name);
        sexTxt = (TextView) root.findViewById(R.id.cvdetails_sex);
        corpindustryTxt = (TextView) root.findViewById(R.id.cvdetails_corpindustry);
        jobstypeTxt = (TextView) root.findViewById(R.id.cvdetails_jobstype);
        summary = (TextView) root.findViewById(R.id.cvdetails_summary);
        contentImg = (LinearLayout) root.findViewById(R.id.cvdetails_scroll_frame);
        alter = (TextView) root.findViewById(R.id.cvdetails_summary);
        buttomFrame = root.findViewById(R.id.cvdetails_buttom_frame);

        position_detail_score_hint_frame = root.findViewById(R.id.position_detail_score_hint_frame);
        // keyFun and isDelegate here hold their intent values only if onCreateViewRequestData has
        // already run; otherwise they keep their field defaults and the bottom frame stays
        // visible.
        if (FUN_NO_ALTER.equals(keyFun)) {
            buttomFrame.setVisibility(View.GONE);
        }



        scoreRoot= root.findViewById(R.id.position_detail_score_frame);
        scoreBtn = (Button) root.findViewById(R.id.position_detail_score_btn);
        TextView details = (TextView) root.findViewById(R.id.cvdetails_alter);

        // A non-delegated record opens the resume editor with the record id, while a delegated one
        // relabels the button and opens the comment screen with the talent id; both use request
        // code 1, and onActivityResult handles the result.
        if (!isDelegate) {
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_CV);
                    intent.putExtra("title", "修改简历");
                    intent.putExtra(INENT_KEY_ID, id);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            details.setText("建议");
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The talent id is read from the loaded response at tap time, so it depends on
                    // mBaseBean being set by a successful load.
                    JSONObject object = mBaseBean.getJsonObject().optJSONObject("data");
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COMMENT);
                    intent.putExtra("title", "简历建议");
                    intent.putExtra(INENT_KEY_ID, object.optString("TalentGuid"));
                    startActivityForResult(intent, 1);
                }
            });
        }

        return root;
    }



    /**
     * Any RESULT_OK return, whatever the request code, stores "mystoreRefresh" = "true" in the
     * session and fetches the record again through the HrResume endpoint keyed by deleRecId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            SessionUtils.storeData(getActivity(), "mystoreRefresh", "true");
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("deleRecId", id);
            RequestObject obj = new RequestObject(context,
                    "http://talent-api.example/Api/HrResume/Get", params);

            task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    //加载完成
                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                    // ret 0 means success. The new bean is stored and repainted only when
                    // restartLoadingContent() returns true; on any other ret the server message is
                    // shown as a toast.
                    if(bean.getRet() == 0){
                        if(restartLoadingContent()){
                            mBaseBean = bean;
                            paddingData();
                        }
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }
    }

    /**
     * Binds the three score rows and gives each of their five stars a listener carrying its row
     * and a star index from 0 to 4. It has to run before paddingData touches root1 to root3.
     */
    private void paddingScore(View scoreRoot) {

        root1  = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame1_1);
        root2 = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame2_1);
        root3 = (LinearLayout)scoreRoot.findViewById(R.id.position_detail_score_frame3_1);

        ImageView img1_1 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_1);
        img1_1.setOnClickListener(new ScoreOnClickListener(root1,0));
        ImageView img1_2 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_2);
        img1_2.setOnClickListener(new ScoreOnClickListener(root1,1));
        ImageView img1_3 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_3);
        img1_3.setOnClickListener(new ScoreOnClickListener(root1,2));
        ImageView img1_4 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_4);
        img1_4.setOnClickListener(new ScoreOnClickListener(root1,3));
        ImageView img1_5 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_5);
        img1_5.setOnClickListener(new ScoreOnClickListener(root1,4));

        ImageView img2_1 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_1);
        img2_1.setOnClickListener(new ScoreOnClickListener(root2,0));
        ImageView img2_2 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_2);
        img2_2.setOnClickListener(new ScoreOnClickListener(root2,1));
        ImageView img2_3 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_3);
        img2_3.setOnClickListener(new ScoreOnClickListener(root2,2));
        ImageView img2_4 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_4);
        img2_4.setOnClickListener(new ScoreOnClickListener(root2,3));
        ImageView img2_5 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_5);
        img2_5.setOnClickListener(new ScoreOnClickListener(root2,4));

        ImageView img3_1 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img3_1);
        img3_1.setOnClickListener(new ScoreOnClickListener(root3,0));
        ImageView img3_2 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img3_2);
        img3_2.setOnClickListener(new ScoreOnClickListener(root3,1));
        ImageView img3_3 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img3_3);
        img3_3.setOnClickListener(new ScoreOnClickListener(root3,2));
        ImageView img3_4 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img3_4);
        img3_4.setOnClickListener(new ScoreOnClickListener(root3,3));
        ImageView img3_5 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img3_5);
        img3_5.setOnClickListener(new ScoreOnClickListener(root3,4));

    }

    private void showScore(int index, LinearLayout root) {
        for (int i = 0; i < 5; i++) {
            ImageView img = (ImageView)root.getChildAt(i+1);
            if(i<=index){
                img.setImageResource(R.mipmap.stary);
            }else{
                img.setImageResource(R.mipmap.starn);
            }
        }

        TextView txt = (TextView)root.getChildAt(6);
        txt.setText(index+1+"分");
        txt.setTag(""+(index+1));
    }


    /**
     * The intent extras are read before requestData, because the request parameters and endpoint
     * choice depend on id and jobID.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        id = getActivity().getIntent().getStringExtra(INENT_KEY_ID);
        frameTag = getActivity().getIntent().getStringExtra(INENT_KEY_FRAME);
        isDelegate = getActivity().getIntent().getBooleanExtra(INENT_KEY_ISDElEGATE, false);
        jobID = getActivity().getIntent().getStringExtra(INENT_KEY_JOBID);
        keyFun = getActivity().getIntent().getStringExtra(INENT_KEY_FUN_ALTER);
        requestData();
    }

    /**
     * Holds the last successful response, set only in the load callbacks; paddingData and the
     * click handlers read it, so they must not run before a load succeeds.
     */
    private JsonBaseBean mBaseBean;
    /**
     * Fills the views from the response's "data" object and does nothing if that object is absent.
     */
    public  void paddingData(){
        JSONObject data = mBaseBean.getJsonObject().optJSONObject("data");
        if(data != null){
            nameTxt.setText(data.optString("Name"));
            sexTxt.setText(data.optString("GenderDisplay"));
            corpindustryTxt.setText(data.optString("WorkRegionDisplay"));
            jobstypeTxt.setText(data.optString("JobstypeDisplay"));
            summary.setText("简历摘要："+data.optString("Brief"));

            // Each photo becomes an ImageView half the screen wide and as tall as its parent, with
            // 5 dp padding. It starts with the launcher icon, and the loader then fetches the URL
            // with a loading drawable in the meantime.
            JSONArray imgs = data.optJSONArray("Photo");
            if(imgs != null){
                final int ln = imgs.length();
                for (int i = 0;i<ln;i++){
                    // A final copy of the loop index, so each click handler opens the gallery at
                    // its own photo.
                    final int pos = i;
                    ImageView img = new ImageView(getActivity());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MyGlobal.screenWidth/2, LinearLayout.LayoutParams.MATCH_PARENT);

                    img.setImageResource(R.mipmap.ic_launcher);
                    final int margin = DensityUtil.dip2px(getActivity(), 5f);
                    img.setPadding(margin, margin, margin, margin);
                    contentImg.addView(img, llp);
                    String imgAddress = imgs.optString(i);
                    ImageLoader imageLoader = ImageLoader.createImageLoader(getActivity());
                    imageLoader.displayImage(imgAddress, img, R.drawable.loading);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                            intent.putExtra("hd", true);
                            JSONObject obj = mBaseBean.getJsonObject();
                            // The URL array is rebuilt from the current mBaseBean on every tap and
                            // passed along with the tapped position.
                            JSONArray imgs = obj.optJSONObject("data").optJSONArray("Photo");
                            int ln = imgs.length();
                            String[] imgUrl = new String[ln];
                            for(int i=0;i<ln;i++){
                                imgUrl[i] = imgs.optString(i);
                            }
                            intent.putExtra("urls", imgUrl);
                            intent.putExtra("index", pos);
                            intent.putExtra("title", "");
                            startActivity(intent);
                        }
                    });
                }
            }


            // With org.json, optDouble gives NaN for a missing or non-numeric value, which fails
            // the >= 0 test below and leaves the panel as inflated. optInt truncates, so 3.5
            // becomes 3, and that integer part drives the star loop.
            double RecResumeScore  = data.optDouble("RecResumeScore");
            int score =  data.optInt("RecResumeScore");

            if(RecResumeScore>=0){
                //自己操作显示操作分
                scoreRoot.setVisibility(View.VISIBLE);

                // A score of zero means the resume is unscored: the hint is shown, star taps are
                // enabled, and the button submits the three row values.
                if(RecResumeScore == 0){
                    position_detail_score_hint_frame.setVisibility(View.VISIBLE);
                    this.CanScore = true;
                    paddingScore(scoreRoot);

                    scoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetPostTask task = new NetPostTask(getActivity());
                            Map<String, String> params = RequestObject.getParamsMap(getActivity());
                            params.put("ResumeRecId", id);
                            // The tags hold the strings "1" to "5" that ScoreOnClickListener set,
                            // and are sent as Matching, Effective and PictureClarity.
                            params.put("Matching",(String)scoreRoot.findViewById(R.id.position_detail_score_txt1).getTag());
                            params.put("Effective",(String)scoreRoot.findViewById(R.id.position_detail_score_txt2).getTag());
                            params.put("PictureClarity",(String)scoreRoot.findViewById(R.id.position_detail_score_txt3).getTag());

                            RequestObject obj = new RequestObject(getActivity(), "http://talent-api.example/Api/ResumeRecommendScore/Post",
                                    params);
                            task.doTask(obj, new JsonBaseBean(), "正在提交评分...", new SimpleTask.GetTaskCallBack() {
                                @Override
                                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                                    //加载完成
                                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                                    // On success the button is relabelled and made unclickable so
                                    // the score is not posted twice; the server message is shown
                                    // either way.
                                    if(bean.getRet() == 0){
                                    scoreBtn.setText("已评分");
                                    scoreBtn.setClickable(false);
                                    }

                                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                                }
                            });
                        }
                    });


                }else if(RecResumeScore>0){
                    this.CanScore = false;
                    paddingScore(scoreRoot);

                    scoreBtn.setVisibility(View.GONE);
                    root2.setVisibility(View.GONE);
                    root3.setVisibility(View.GONE);
                    ((TextView)root1.getChildAt(0)).setText("简历综合得分：");
                    for (int i = 0; i < 5; i++) {
                        // dt is the distance from this star's position down to the score. Trace
                        // for 3.5: score starts at 3, stars 0 to 2 have dt < 0 and fill, star 3
                        // has dt 0.5 and is half, and star 4 has dt 1.5 and is empty. For 3.7,
                        // star 3 has dt 0.3 and fills fully; for 3.2 it has dt 0.8 and is half. A
                        // fractional part above .5 therefore shows as a full star.
                        double dt = (i+1)-RecResumeScore;
                        ImageView img = (ImageView)root1.getChildAt(i+1);

                        // For a fractional score, score is set to the index of the star that holds
                        // the fraction, which equals the truncated value.
                        if((dt>0)&&(dt<1)){
                            score = i;
                        }
                        // dt is exactly 0 only at the last star of an integer score; for 4.0,
                        // stars 0 to 3 fill and star 4 has dt 1 and stays empty.
                        if(dt==0){
                            //整数
                            if(i<=score){
                                img.setImageResource(R.mipmap.stary);
                            }else if((dt>0)&&(dt<=0.5)){
                                img.setImageResource(R.mipmap.stary_b);                    }
                            else{
                                img.setImageResource(R.mipmap.starn);
                            }
                        }else{
                            if(i<score){
                                img.setImageResource(R.mipmap.stary);
                            }else if((dt>0)&&(dt<0.5)){
                                img.setImageResource(R.mipmap.stary);
                            }else if((dt>=0.5)&&(dt<1)){
                                img.setImageResource(R.mipmap.stary_b);
                            }else{
                                img.setImageResource(R.mipmap.starn);
                            }
                        }
                    }
                    TextView txt = (TextView)root1.getChildAt(6);
                    // The label shows the raw score string from the response, for example "3.5分",
                    // rather than the rounded star count.
                    txt.setText(data.optString("RecResumeScore")+"分");
                }
            }
        }
    }


    /**
     * With a non-empty jobID it loads the recommended resume through ResumeRecommend/Get using
     * jobsid and resumeRecId; otherwise it loads the delegated record through HrResume/Get using
     * deleRecId. Only the network is used, not the cache.
     */
    private void requestData() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        String path = "/Api/HrResume/Get";
        if (!StringUtil.isEmpty(jobID)) {
            params.put("jobsid", jobID);
            params.put("resumeRecId", id);
            path = "/Api/ResumeRecommend/Get";
        } else {
            params.put("deleRecId", id);
        }


        RequestObject obj = new RequestObject(context,
                "http://talent-api.example" + path, params);
        task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                //加载完成
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if(bean.getRet() == 0){
                    // The response is stored and painted only when loadingWithAnimationContent()
                    // returns true; a non-zero ret shows the server message as a toast instead.
                    if(loadingWithAnimationContent()){
                        mBaseBean = bean;
                        paddingData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
}
