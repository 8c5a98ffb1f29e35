/*
 * Shows one job posting in two layers: an outer fragment adds a home shortcut and a bottom action
 * bar, then adds an inner list fragment to its container, and the inner fragment fetches the job
 * and renders it. The inner fragment reads the job id and page-type extras from the hosting
 * activity's intent and loads the job once over the network. Only after that result is stored in
 * the shared mData does it build a header (job facts, bounty, description text or image, rating
 * stars), a footer of similar jobs and a comment list. The outer action text either ends the
 * posting or opens the recommend screen, depending on whether the server marks the viewer as
 * publisher; ending goes through the inner fragment's delete request. Comment posts, votes, bounty
 * top-ups and ratings each post to the server and update the views or reload comments on success,
 * while a static refresh flag is raised after a successful top-up or posting end.
 */
package com.obsalor.qiutuijianand.fragment.position;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.AnimationTools;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * Hosts the job detail screen: its own layout holds the bottom action text and the container that
 * receives the inner fragment, and the inner fragment reads and writes the fields below (jobsid,
 * mData, recommendTxt) directly.
 */
public class PositionDetailFragment extends BaseFragment {

    /**
     * Intent extra keys read by the inner fragment from the hosting activity's intent; the job id
     * under this key overwrites any value passed to setJobsid.
     */
    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_FAME_SCORE = "score";//已投递，可评分
    public static final String INTENT_KEY_FAME_RECOMMEND = "recommend";//作为推荐页
    /**
     * Passed as true to the job list opened from the footer's more button.
     */
    public static final String INTENT_KEY_SHOW_HOME = "show_home";//是否显示home
    //区分是否是已投递，未投递
    public static final String FAME_RECOMMEND = "recommend";
    public static final String FAME_SCORE = "score";
    /**
     * Static and so shared by every instance: set to true after a successful bounty top-up or
     * posting end, and reset to false each time a new outer fragment is constructed.
     */
    public static boolean refresh = false;
    TextView recommendTxt;
    View cvdetails_buttom_frame;
    /**
     * Job id used by every request in this class; set by setJobsid, then overwritten from the
     * intent when the inner fragment starts loading.
     */
    String jobsid;
    /**
     * Last successful job response; null until the first load succeeds, and the header, footer,
     * score block and comment adapter all read its data object.
     */
    JsonBaseBean mData;
    /**
     * Assigned when the inner fragment is added, so the outer action text can call its delete
     * request.
     */
    PositionDetailFragmentIN positionDetailFragmentIN;
    /**
     * Read only in onCreateView, so setIsShowHome must be called before the view is created for it
     * to hide the home button.
     */
    boolean isShowHome = true;
    /**
     * Bounty shown on the header button; seeded from the loaded job and raised locally after each
     * successful top-up instead of reloading the job.
     */
    private int BountyNumber;

    public PositionDetailFragment() {
        super(true);
        // Every new screen instance clears the shared flag, so a raised flag only reflects actions
        // taken since the latest outer fragment was built.
        refresh = false;
    }

    public void setIsShowHome(boolean showHome) {
        this.isShowHome = showHome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds a house icon to the activity's top bar that opens the main activity with goto set
        // to 0; the cast requires the host activity to be a BaseActivity.
        if (isShowHome) {
            ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("goto", 0);
                    startActivity(intent);
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer layout holds the action text, the bottom frame whose visibility follows the
        // job status, and the container the inner fragment is added to.
        View root = inflater.inflate(R.layout.fragment_pos_d_out, container, false);
        recommendTxt = (TextView) root.findViewById(R.id.cvdetails_alter);
        recommendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mData is set only after the job request succeeds, so a tap before that, or after
                // a failed load, just shows a toast.
                if (mData == null) {
                    ToastUtil.toast2_bottom(getActivity(), "职位数据获取失败，无法操作");
                } else {
                    JSONObject object = mData.getJsonObject().optJSONObject("data");
                    // IsPublisher arrives as a string and only the exact text true counts; in that
                    // case paddingHeaderView has already relabelled this text to end recruiting.
                    if ("true".equals(object.optString("IsPublisher"))) {//结束招聘
                        AlertDialog.Builder customizeDialog =
                                new AlertDialog.Builder(getActivity());
                        customizeDialog.setTitle("提示").setMessage("结束招聘后该职位将无法收到简历，确认要结束吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ending goes through the inner fragment, which sends the
                                        // delete request and finishes the activity on success.
                                        positionDetailFragmentIN.deleteAddMoney();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                    } else {//推荐人才
                        // Non-publishers open the recommend list, passing the job id twice (as id
                        // and jobs_id) plus the company name and job type as pram1 and pram2.
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RECOMMEND_LIST);
                        intent.putExtra("title", "我要推荐");
                        intent.putExtra("id", jobsid);
                        intent.putExtra("pram1", object.optString("CorpName"));
                        intent.putExtra("pram2", object.optString("JobsTypeDisplay"));
                        intent.putExtra("jobs_id", jobsid);
                        startActivity(intent);
                    }
                }
            }
        });
        // Kept so the inner fragment's paddingHeaderView can show it for JobsStatus 1 and hide it
        // otherwise.
        cvdetails_buttom_frame = root.findViewById(R.id.cvdetails_buttom_frame);
        return root;
    }

    /**
     * Instead of requesting data itself, the outer fragment adds the inner list fragment, which
     * does the loading; the field is assigned in the same statement so the action text can reach
     * that fragment later.
     */
    @Override
    protected void onCreateViewRequestData() {
        //加载业务部分片段
        replaceFragment(positionDetailFragmentIN = new PositionDetailFragmentIN());
    }

    /**
     * Uses the activity's fragment manager, so the container id must exist in the view hierarchy
     * the activity shows; commitAllowingStateLoss lets the commit go through even after the
     * activity has saved its state.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.store_frag_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Has effect only until the inner fragment reads the intent extra, which overwrites jobsid.
     */
    public void setJobsid(String id) {
        this.jobsid = id;
    }

    /**
     * Inner, non-static fragment that reads and writes the outer fields directly, so it works only
     * inside a live outer instance that has created its view.
     */
    @SuppressLint("ValidFragment")
    public class PositionDetailFragmentIN extends TabListFragment {

        /**
         * Comment adapter; replaced by a new instance after a successful comment post and job
         * refetch.
         */
        MyAdapter adapter;
        private Button sendBtn;
        private String recommendTag;//是否为推荐页
        private String scoreTag;//是否为已投递，可评分
        private EditText editText;
        private Button recommendBtn;
        TextView title1;
        TextView title2;
        TextView title3;
        TextView title4;
        TextView title5;
        TextView title6;
        TextView title7;
        TextView content;
        ImageView contentImg;
        LinearLayout detailBFrame;
        View scoreRoot;
        /**
         * Star rows for the two ratings; children 1 to 5 are read as the stars and child 6 as the
         * score text, an order that showScore and ScoreOnClickListener both depend on.
         */
        LinearLayout root1;
        LinearLayout root2;
        /**
         * True only when the server's CanScore is above zero; star taps are ignored while it is
         * false.
         */
        private boolean CanScore;
        Button scoreBtn;

        public PositionDetailFragmentIN() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            // Extras are read here, before requestData, because every request and the header
            // layout depend on jobsid and recommendTag; this overwrites the outer jobsid set by
            // setJobsid.
            jobsid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
            recommendTag = getActivity().getIntent().getStringExtra(INTENT_KEY_FAME_RECOMMEND);
            scoreTag = getActivity().getIntent().getStringExtra(INTENT_KEY_FAME_SCORE);
            requestData();
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            // Runs after requestData has stored mData, so everything below dereferences it; the
            // header and footer are inflated and filled before the adapter is set.
            super.onPaddingListData(listView);

            //添加顶部
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_position_detail, null);
            // Header widgets are bound here so paddingHeaderView can fill them from mData.
            recommendBtn = (Button) view.findViewById(R.id.position_detail_btn);
            title1 = (TextView) view.findViewById(R.id.pos_detail_txt1);
            title2 = (TextView) view.findViewById(R.id.pos_detail_txt2);
            title3 = (TextView) view.findViewById(R.id.pos_detail_txt3);
            title4 = (TextView) view.findViewById(R.id.pos_detail_txt4);
            title5 = (TextView) view.findViewById(R.id.pos_detail_txt5);
            title6 = (TextView) view.findViewById(R.id.pos_detail_txt6);
            title7 = (TextView) view.findViewById(R.id.pos_detail_txt7);
            content = (TextView) view.findViewById(R.id.pos_detail_content);
            editText = (EditText) view.findViewById(R.id.position_detail_edit);
            sendBtn = (Button) view.findViewById(R.id.position_detail_sendBtn);
            contentImg = (ImageView) view.findViewById(R.id.pos_detail_content_img);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitJobComment();
                }
            });

            recommendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Filled before it is added so the header shows job facts as soon as the list appears.
            paddingHeaderView();
            listView.addHeaderView(view);

            //添加底部
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_position_detail_b, null);
            // Similar jobs are appended as child rows of this frame, not as list items.
            detailBFrame = (LinearLayout) footerView.findViewById(R.id.pos_detail_b_frame);
            paddingFootView();
            listView.addFooterView(footerView);

            // The adapter shows only the Comments array of the job response; header and footer sit
            // outside its count.
            adapter = new MyAdapter(getActivity(), mData, R.layout.list_item_pos_detail);
            listView.setAdapter(adapter);

            closeSwipeRefresh();

            // Runs after paddingHeaderView, so on a page opened from the similar-jobs footer the
            // add-bounty text and bounty button stay hidden even when the viewer is the publisher.
            if (FAME_RECOMMEND.equals(recommendTag)) {
                title7.setVisibility(View.GONE);
                recommendBtn.setVisibility(View.GONE);
            }

            //更多
            Button moreBtn = (Button) footerView.findViewById(R.id.pos_detail_b_more);
            // Opens the general job list with the home button shown.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MAIN);
                    intent.putExtra(INTENT_KEY_SHOW_HOME, true);
                    intent.putExtra("title", "职位列表");
                    startActivity(intent);
                }
            });

            //打分
            JSONObject object = mData.getJsonObject().optJSONObject("data");
            // optInt yields 0 when CanScore is missing, which lands in the read-only branch below;
            // a negative value leaves the score frame as the layout sets it.
            int mCanScore = object.optInt("CanScore");
            if (mCanScore >= 0) {
                // Shown for any CanScore of zero or more; paddingScore binds both star rows before
                // either branch below uses them.
                scoreRoot = view.findViewById(R.id.position_detail_score_frame);
                scoreRoot.setVisibility(View.VISIBLE);
                paddingScore(scoreRoot);

                scoreBtn = (Button) view.findViewById(R.id.position_detail_score_btn);
                // Above zero the viewer may rate: star taps take effect and the button posts the
                // two chosen scores.
                if (mCanScore > 0) {
                    CanScore = true;
                    scoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NetPostTask task = new NetPostTask(getActivity());
                            Map<String, String> params = RequestObject.getParamsMap(getActivity());
                            params.put("JobsId", jobsid);
                            // The scores come from the tags a star tap wrote on the score texts,
                            // e.g. tapping the third star of a row sets that row's tag to 3.
                            params.put("ExplainDescribe", (String) scoreRoot.findViewById(R.id.position_detail_score_txt1).getTag());
                            params.put("ResumeEvaluate", (String) scoreRoot.findViewById(R.id.position_detail_score_txt2).getTag());
                            RequestObject object = new RequestObject(getActivity(), "http://api.recruit-portal.example/Api/JobScore/Post", params);
                            task.doTask(object, new JsonBaseBean(), "正在提交评分...", new SimpleTask.GetTaskCallBack() {
                                @Override
                                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                                    // On success the button is relabelled as rated and made
                                    // unclickable so the score is not posted again; the server
                                    // message is toasted either way.
                                    if (baseBean.getRet() == 0) {
                                        scoreBtn.setText("已评分");
                                        scoreBtn.setClickable(false);
                                    }
                                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                                }
                            });
                        }
                    });
                } else if (mCanScore == 0) {
                    // Zero means a score already exists: the button is hidden and the stored
                    // scores are drawn read-only, shifted down by one because showScore takes a
                    // zero-based index, e.g. a stored 4 becomes index 3 and fills four stars.
                    CanScore = false;
                    scoreBtn.setVisibility(View.GONE);
                    JSONObject JobsScore = object.optJSONObject("JobsScore");
                    showScore(JobsScore.optInt("ExplainDescribe") - 1, root1);
                    showScore(JobsScore.optInt("ResumeEvaluate") - 1, root2);
                }
            }
        }

        /**
         * Binds both star rows and gives each of the ten stars a listener holding its row and
         * zero-based position; root1 and root2 are assigned here and showScore relies on them.
         */
        private void paddingScore(View scoreRoot) {
            root1 = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame1_1);
            root2 = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame2_1);
            ImageView img1_1 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_1);
            img1_1.setOnClickListener(new ScoreOnClickListener(root1, 0));
            ImageView img1_2 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_2);
            img1_2.setOnClickListener(new ScoreOnClickListener(root1, 1));
            ImageView img1_3 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_3);
            img1_3.setOnClickListener(new ScoreOnClickListener(root1, 2));
            ImageView img1_4 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_4);
            img1_4.setOnClickListener(new ScoreOnClickListener(root1, 3));
            ImageView img1_5 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img1_5);
            img1_5.setOnClickListener(new ScoreOnClickListener(root1, 4));

            ImageView img2_1 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_1);
            img2_1.setOnClickListener(new ScoreOnClickListener(root2, 0));
            ImageView img2_2 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_2);
            img2_2.setOnClickListener(new ScoreOnClickListener(root2, 1));
            ImageView img2_3 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_3);
            img2_3.setOnClickListener(new ScoreOnClickListener(root2, 2));
            ImageView img2_4 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_4);
            img2_4.setOnClickListener(new ScoreOnClickListener(root2, 3));
            ImageView img2_5 = (ImageView) scoreRoot.findViewById(R.id.position_detail_score_img2_5);
            img2_5.setOnClickListener(new ScoreOnClickListener(root2, 4));

        }

        /**
         * Fills stars up to index and empties the rest, then writes the one-based score as text
         * and as the tag submitted later. Example: index 2 fills the first three stars and writes
         * 3; index -1, from a stored score of 0, empties all five and writes 0.
         */
        private void showScore(int index, LinearLayout root) {
            for (int i = 0; i < 5; i++) {
                ImageView img = (ImageView) root.getChildAt(i + 1);
                if (i <= index) {
                    img.setImageResource(R.mipmap.stary);
                } else {
                    img.setImageResource(R.mipmap.starn);
                }
            }
            TextView txt = (TextView) root.getChildAt(6);
            txt.setText(index + 1 + "分");
            txt.setTag(index + 1 + "");
        }

        public void paddingFootView() {
            // Each null check lets a response without data or SimilarJobs, or with non-object
            // entries, simply add fewer rows.
            JSONObject object = mData.getJsonObject().optJSONObject("data");
            if (null != object) {
                final JSONArray similarJobs = object.optJSONArray("SimilarJobs");
                if (null != similarJobs) {
                    int size = similarJobs.length();
                    for (int i = 0; i < size; i++) {
                        final JSONObject itemData = similarJobs.optJSONObject(i);
                        if (null != itemData) {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_main, null);
                            detailBFrame.addView(view);
                            TextView txt1 = (TextView) view.findViewById(R.id.item_txt1);
                            TextView txt2 = (TextView) view.findViewById(R.id.item_txt2);
                            TextView txt3 = (TextView) view.findViewById(R.id.item_txt3);
                            TextView txt4 = (TextView) view.findViewById(R.id.item_txt4);
                            TextView txt5 = (TextView) view.findViewById(R.id.item_txt5);
                            TextView titleTxt = (TextView) view.findViewById(R.id.item_txt6);

                            txt1.setText(itemData.optString("JobsName"));
                            txt2.setText(itemData.optString("WorkRegion"));
                            // Shown as received count over ceiling, e.g. 3/10.
                            txt3.setText(itemData.optString("ReceivedResumeCount") + "/" + itemData.optString("RecResumeCeiling"));
                            txt4.setText(itemData.optString("CorpName"));
                            txt5.setText(itemData.optString("PublishTime"));
                            titleTxt.setText(itemData.optString("BountyNumber") + "元");

                            // Opens the same detail screen for the similar job, marked as a
                            // recommend page so its bounty controls are hidden; itemData is final,
                            // so each row's listener keeps its own job.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_DETAIL);
                                    intent.putExtra(INTENT_KEY_ID, itemData.optString("JobsId"));//初始化跳转位置内容id
                                    intent.putExtra(INTENT_KEY_FAME_RECOMMEND, FAME_RECOMMEND);//是否为推荐页
                                    intent.putExtra("title", "职位详情");
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }

        public void paddingHeaderView() {
            // Does nothing when the response has no data object; otherwise the bottom frame,
            // titles, publisher controls, bounty and description follow the fields below.
            JSONObject object = mData.getJsonObject().optJSONObject("data");
            if (null != object) {
                final JSONObject data = object;
                // Only JobsStatus 1 shows the outer bottom action bar; any other value, including
                // a missing one, hides it.
                if ("1".equals(object.optString("JobsStatus"))) {
                    cvdetails_buttom_frame.setVisibility(View.VISIBLE);
                } else {
                    cvdetails_buttom_frame.setVisibility(View.GONE);
                }
                title1.setText(object.optString("JobsName"));
                title2.setText(object.optString("CorpName"));
                title3.setText(object.optString("JobsTypeDisplay"));
                title4.setText(object.optString("WorkRegion"));
                title5.setText(object.optString("ReceivedResumeCount") + "/" + object.optString("RecResumeCeiling"));
                title6.setText(object.optString("CorpindustryDisplay"));
                // For the publisher the outer action text becomes end recruiting, and title7 opens
                // a number-only dialog for topping up the bounty.
                if ("true".equals(object.optString("IsPublisher"))) {
                    PositionDetailFragment.this.recommendTxt.setText("结束招聘");
                    title7.setVisibility(View.VISIBLE);
                    title7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = getActivity();
                            final EditText userName = new EditText(context);
                            userName.setInputType(InputType.TYPE_CLASS_NUMBER);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("输入追加赏金").setView(userName)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Empty or non-positive input is rejected with a
                                            // toast; a positive number is sent as the typed text,
                                            // e.g. 50 posts money=50.
                                            if (StringUtil.isEmpty(userName.getText().toString())) {
                                                ToastUtil.toast2_bottom(getActivity(), "请输入追加赏金");
                                            } else {
                                                int i = Integer.valueOf(userName.getText().toString());
                                                if (i <= 0) {
                                                    ToastUtil.toast2_bottom(getActivity(), "请输入追加赏金");
                                                } else {
                                                    submitAddMoney(userName.getText().toString());
                                                }
                                            }

                                        }
                                    })
                                    .setNegativeButton("取消", null);
                            builder.show();
                        }
                    });
                } else {
                    title7.setVisibility(View.GONE);
                }
                // optInt gives 0 if the field is missing or not a number, and that value is the
                // base for later top-ups; the button text uses the raw string.
                BountyNumber = object.optInt("BountyNumber");
                recommendBtn.setText("  赏金：" + object.optString("BountyNumber") + "元  ");

                // JobsExplainType is a string flag: false shows JobsExplain as text, true treats
                // it as an image URL, and any other value leaves both views as the layout sets
                // them.
                if ("false".equals(object.optString("JobsExplainType"))) {//文字
                    content.setText(object.optString("JobsExplain"));
                } else if ("true".equals(object.optString("JobsExplainType"))) {//图片
                    content.setVisibility(View.GONE);
                    contentImg.setVisibility(View.VISIBLE);
                    ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("JobsExplain"), contentImg, R.drawable.loading);
                    // Tapping the image opens the picture viewer with a one-element url array,
                    // index 0 and high-definition mode on.
                    contentImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                            intent.putExtra("hd", true);
                            String[] url = new String[1];
                            for (int i = 0; i < 1; i++) {
                                url[i] = data.optString("JobsExplain");
                            }
                            intent.putExtra("urls", url);
                            intent.putExtra("index", 0);
                            intent.putExtra("title", "");
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        /**
         * money is the validated positive number as text; it goes into the params map and then,
         * just before posting, is moved into the URL query string.
         */
        private void submitAddMoney(final String money) {
            NetPostTask task = new NetPostTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("jobsId", jobsid);
            params.put("money", money);
            task.setCycleListener(new SimpleTask.CycleListener() {
                @Override
                public void doPostBefore(RequestObject requestObject) {
                    // doPostBefore runs on the request object before it is sent, so the server
                    // receives jobsId and money only in the query string, not in the body.
                    requestObject.setUrl(requestObject.getUrl() + "&jobsId=" + jobsid + "&money=" + money);
                    requestObject.getSimpleParams().remove("jobsId");
                    requestObject.getSimpleParams().remove("money");
                }
            });
            RequestObject object = new RequestObject(getActivity(), "http://api.recruit-portal.example/Api/JobReleased/Post", params);
            task.doTask(object, new JsonBaseBean(), "正在追加赏金...", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                    if (baseBean.getRet() == 0) {
                        // Adds locally rather than reloading, e.g. a bounty of 100 plus a 50
                        // top-up shows 150; the shared refresh flag is raised as well.
                        BountyNumber += Integer.valueOf(money);
                        recommendBtn.setText("  赏金：" + BountyNumber + "元  ");
                        PositionDetailFragment.refresh = true;
                    }
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            });
        }

        /**
         * Called from the outer confirm dialog. Ends the posting with a network-only delete
         * request; on success it raises refresh and closes the activity, and the server message is
         * toasted in both cases.
         */
        public void deleteAddMoney() {
            final Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("jobsId", jobsid);
            RequestObject object = new RequestObject(context, "http://api.recruit-portal.example/Api/JobReleased/Delete", params);
            // Static setting changed right before the delete request is issued; this class never
            // sets it back to true.
            UrlConstructor.configurationIsSignature(false);
            task.doDeleteTask(object, new JsonBaseBean(), "正在结束悬赏...", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                    if (baseBean.getRet() == 0) {
                        PositionDetailFragment.refresh = true;
                        getActivity().finish();
                    }
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }

        /**
         * Blank input is ignored without a message. On success the field is cleared and the job is
         * fetched again, since the comment list comes from the job's Comments array; the post's
         * message is toasted whatever the result.
         */
        private void submitJobComment() {
            if (!StringUtil.isEmpty(editText.getText().toString())) {
                NetPostTask task = new NetPostTask(getActivity());
                Map<String, String> params = RequestObject.getParamsMap(getActivity());
                params.put("JobsId", jobsid);
                params.put("CommentContent", editText.getText().toString());//职位讨论内容
                RequestObject object = new RequestObject(getActivity(), "http://api.recruit-portal.example/Api/JobComment/Post", params);
                task.doTask(object, new JsonBaseBean(), "正在提交评论...", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                        if (baseBean.getRet() == 0) {
                            editText.setText("");
                            //提交成功，刷新职位信息
                            final Context context = getActivity();
                            NetGetTask task = new NetGetTask(context);
                            Map<String, String> params = RequestObject.getParamsMap(context);
                            params.put("jobsid", jobsid);
                            RequestObject object = new RequestObject(context, "http://api.recruit-portal.example/Api/Job/Get", params);
                            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                                @Override
                                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                                    if (baseBean.getRet() == 0) {
                                        // Replacing mData and building a new adapter resets the
                                        // list to the job's Comments, discarding pages loaded
                                        // through requestList; header and footer are not rebuilt.
                                        mData = baseBean;
                                        adapter = new MyAdapter(getActivity(), mData, R.layout.list_item_pos_detail);
                                        mListView.setAdapter(adapter);
                                    } else {
                                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                                    }
                                }
                            }, SimpleTask.CacheMode.ONLY_NETWORK);
                        }
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                });
            }
        }

        /**
         * Always goes to the network; on success, and only if loadingContent reports true, stores
         * the result in the outer mData before paddingListData, which is what onPaddingListData
         * relies on. A failure only toasts and leaves mData null.
         */
        private void requestData() {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("jobsid", jobsid);
            RequestObject object = new RequestObject(context, "http://api.recruit-portal.example/Api/Job/Get", params);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                    if (baseBean.getRet() == 0) {
                        if (loadingContent()) {
                            mData = baseBean;
                            paddingListData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }

        /**
         * Star tap listener with the same fill logic as showScore, acting only while CanScore is
         * true so a read-only score cannot be changed. Example: index 4 fills all five stars and
         * tags the text 5.
         */
        class ScoreOnClickListener implements View.OnClickListener {
            LinearLayout root;
            int index;

            public ScoreOnClickListener(LinearLayout root, int index) {
                this.root = root;
                this.index = index;
            }

            @Override
            public void onClick(View view) {
                if (CanScore) {
                    for (int i = 0; i < 5; i++) {
                        ImageView img = (ImageView) root.getChildAt(i + 1);
                        if (i <= index) {
                            img.setImageResource(R.mipmap.stary);
                        } else {
                            img.setImageResource(R.mipmap.starn);
                        }
                    }
                    TextView txt = (TextView) root.getChildAt(6);
                    txt.setText(index + 1 + "分");
                    txt.setTag(index + 1 + "");
                }
            }
        }

        /**
         * Adapter over the Comments array rather than the bean handed to the base class; count,
         * rows and paging all use mComments.
         */
        class MyAdapter extends JsonBeanAdapter {

            JSONArray mComments;

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                // Reads data.Comments from the job response; a missing array leaves mComments
                // null, which getCount turns into an empty list.
                mComments = datas.getJsonObject().optJSONObject("data").optJSONArray("Comments");
            }

            @Override
            public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
                // Rows whose entry is not an object keep whatever the recycled view last showed.
                final JSONObject object = mComments.optJSONObject(pos);
                if (null != object) {
                    holder.titleTxt.setText(object.optString("CommentContent"));
                    // Only the last row shows the more icon and makes its parent load 20 more
                    // comments; other rows clear that listener because a recycled view would
                    // otherwise keep it.
                    if (pos == mComments.length() - 1) {
                        holder.logo2.setVisibility(View.VISIBLE);
                        ((View) holder.logo2.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestList("正在加载评论...", "20");
                            }
                        });
                    } else {
                        holder.logo2.setVisibility(View.GONE);
                        ((View) holder.logo2.getParent()).setOnClickListener(null);
                    }
                    // 更多评论 stands beside the more picture and shows only with it.
                    ((View) holder.logo2.getParent()).setVisibility(holder.logo2.getVisibility());
                    // Counts are shown as sent; after a vote they change only through the reload
                    // in requestPraise, not locally.
                    holder.txt1.setText("赞成(" + object.optString("PraiseTotal") + ")");
                    holder.txt2.setText("不赞成(" + object.optString("NotSupportTotal") + ")");
                    // Icon and count text both send the same vote, agree here and disagree below,
                    // and animate the matching icon.
                    holder.logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPraise(object.optString("JobsComId"), "true", holder.txt1, object.optInt("PraiseTotal"));
                            AnimationTools.imgAnimation(holder.logo);
                        }
                    });
                    holder.txt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPraise(object.optString("JobsComId"), "true", holder.txt1, object.optInt("PraiseTotal"));
                            AnimationTools.imgAnimation(holder.logo);
                        }
                    });
                    holder.logo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPraise(object.optString("JobsComId"), "false", holder.txt2, object.optInt("NotSupportTotal"));
                            AnimationTools.imgAnimation(holder.logo1);
                        }
                    });
                    holder.txt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPraise(object.optString("JobsComId"), "false", holder.txt2, object.optInt("NotSupportTotal"));
                            AnimationTools.imgAnimation(holder.logo1);
                        }
                    });
                }
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                // Binds the row views once per inflated root; OnPaddingItemData then only rewrites
                // their text, visibility and listeners.
                holder.logo = (ImageView) root.findViewById(R.id.pos_detail_img_like);
                holder.logo1 = (ImageView) root.findViewById(R.id.pos_detail_img_unlike);
                holder.logo2 = (ImageView) root.findViewById(R.id.pos_detail_img_more);
                holder.txt1 = (TextView) root.findViewById(R.id.pos_detail_txt_like);
                holder.txt2 = (TextView) root.findViewById(R.id.pos_detail_txt_unlike);
                holder.titleTxt = (TextView) root.findViewById(R.id.pos_detail_content);
            }

            @Override
            public int getCount() {
                return null != mComments ? mComments.length() : 0;
            }

            /**
             * Like the bounty top-up, the comment id and vote are moved from the body into the URL
             * query string just before posting.
             */
            private void requestPraise(final String jobscomid, final String agreeorno, final TextView txt, int PraiseTotal) {
                NetPostTask task = new NetPostTask(getActivity());
                Map<String, String> params = RequestObject.getParamsMap(getActivity());
                params.put("jobscomid", jobscomid);//评论id
                params.put("agreeorno", agreeorno);//true为赞同，false为反对
                task.setCycleListener(new SimpleTask.CycleListener() {
                    @Override
                    public void doPostBefore(RequestObject requestObject) {
                        requestObject.setUrl(requestObject.getUrl() + "&jobscomid=" + jobscomid + "&agreeorno=" + agreeorno);
                        requestObject.getSimpleParams().remove("jobscomid");
                        requestObject.getSimpleParams().remove("agreeorno");
                    }
                });
                RequestObject object = new RequestObject(getActivity(), "http://api.recruit-portal.example/Api/JobCommentPraise/Post", params);
                task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                        if (baseBean.getRet() == 0) {
                            //操作成功，刷新列表
                            int pageSize = getPage() * 20;
                            // On success reloads every loaded comment in one request: the page
                            // size is 20 times the current page, e.g. page 3 gives 60, and paging
                            // restarts from the first page so the new counts show.
                            gotoFirstPage();
                            requestList("", pageSize + "");
                        }
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());

                    }
                });
            }

            /**
             * Loads one page of comments at the current page index; page 1 replaces the list and
             * later pages are appended to mComments. The page counter advances after every
             * successful response, and an empty page toasts that there are no more comments.
             */
            private void requestList(String msg, String pagesize) {
                Context context = getActivity();
                NetGetTask task = new NetGetTask(context);
                Map<String, String> params = RequestObject.getParamsMap(context);
                params.put("jobsid", jobsid);
                params.put("pageindex", getPage() + "");
                params.put("pagesize", pagesize);
                RequestObject object = new RequestObject(context, "http://api.recruit-portal.example/Api/JobComment/Get", params);
                task.doTask(object, new JsonBaseBean(), msg, new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                        if (baseBean.getRet() == 0) {
                            // Comment pages arrive as a top-level data array, unlike the job
                            // response, whose comments sit in data.Comments.
                            JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                            if (null != newDatas) {
                                if (getPage() == 1) {
                                    mComments = newDatas;
                                    MyAdapter.this.notifyDataSetChanged();
                                } else {
                                    JsonBaseBean.addListJSONArray(mComments, newDatas);
                                    MyAdapter.this.notifyDataSetChanged();
                                }
                                gotoNextPage();
                                if (newDatas.length() == 0) {
                                    ToastUtil.toast2_bottom(getActivity(), "没有更多评论了");
                                }
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                        }
                    }
                }, SimpleTask.CacheMode.ONLY_NETWORK);
            }
        }
    }

}
