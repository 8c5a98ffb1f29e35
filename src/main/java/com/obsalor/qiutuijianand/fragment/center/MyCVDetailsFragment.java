/*
 * Shows the signed-in user's own resume and lets them pause or reactivate it, edit it and read the
 * comments left on it. requestData fetches the resume, stores the reply in mBaseBean and calls
 * paddingData to fill the views. Only after that succeeds does it fetch page 1 of the comments
 * into mListBean and MyAdapter; the more button appends later pages to the same JSON array. The
 * resumeStatus field decides whether the status button calls activate or unActivate, and both
 * update it on success. An edit that returns RESULT_OK triggers a fresh resume fetch and repaint.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class MyCVDetailsFragment extends BaseFragment {

    /**
     * Intent extra keys read from the host activity's intent in onCreateViewRequestData;
     * FRAME_MARK is the frame value compared against frameTag.
     */
    public static final String INENT_KEY_ID = "key_id";
    public static final String INENT_KEY_FRAME = "key_frame";
    public static final String INENT_KEY_ISDElEGATE = "key_IsDelegate";
    public static final String FRAME_MARK = "frame_mark";
    /**
     * Defaults apply only until onCreateViewRequestData runs. After that, getStringExtra yields
     * null for a missing extra, and getBooleanExtra falls back to false.
     */
    private String id = "0";
    private String frameTag = "";
    private boolean isDelegate = false;
    /**
     * Latest resume reply. It must be set before paddingData runs, and photo clicks read it again
     * at click time.
     */
    private JsonBaseBean mBaseBean;
    private Button scoreBtn;
    TextView activate;
    private View buttomFrame;
    private LinearLayout contentImg;
    private TextView alter;
    private ListView listView;
    private TextView nameTxt;
    private TextView sexTxt;
    private TextView corpindustryTxt1;
    private TextView corpindustryTxt2;
    private TextView corpindustryTxt;
    private TextView jobstypeTxt;
    private TextView summary;
    private TextView txtHint;
    /**
     * First comment page reply. Later pages are appended into its "data" array instead of
     * replacing it.
     */
    private JsonBaseBean mListBean;
    MyAdapter adapter;
    private Button moreBtn;
    /**
     * One-based page number for requestList. The first request sends 1, and each press of the more
     * button increments it before asking for the next page.
     */
    private int mPageindex = 1;

    public MyCVDetailsFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view once per inflation; paddingData and the callbacks later write into
        // these fields, so they must not be replaced elsewhere.
        View root = inflater.inflate(R.layout.fragment_my_cvdetails, container, false);
        nameTxt = (TextView) root.findViewById(R.id.cvdetails_name);
        sexTxt = (TextView) root.findViewById(R.id.cvdetails_sex);
        corpindustryTxt = (TextView) root.findViewById(R.id.cvdetails_corpindustry);
        jobstypeTxt = (TextView) root.findViewById(R.id.cvdetails_jobstype);
        summary = (TextView) root.findViewById(R.id.cvdetails_summary);
        contentImg = (LinearLayout) root.findViewById(R.id.cvdetails_scroll_frame);
        alter = (TextView) root.findViewById(R.id.cvdetails_summary);
        activate = (TextView) root.findViewById(R.id.cvdetails_alter1);
        buttomFrame = root.findViewById(R.id.cvdetails_buttom_frame);
        txtHint = (TextView) root.findViewById(R.id.position_detail_score_hint);
        listView = (ListView) root.findViewById(R.id.my_cv_list);
        // A null divider removes the lines between comment rows.
        listView.setDivider(null);
        corpindustryTxt1 = (TextView) root.findViewById(R.id.cvdetails_corpindustry1);
        corpindustryTxt2 = (TextView) root.findViewById(R.id.cvdetails_corpindustry2);
        moreBtn = (Button) root.findViewById(R.id.pos_detail_b_more);

        if (FRAME_MARK.equals(frameTag)) {
        }

        TextView details = (TextView) root.findViewById(R.id.cvdetails_alter);
        // isDelegate is used as it stands when the view is built. Without it, the view opens the
        // resume editor; with it, the view only shows a different label and gets no click
        // listener.
        if (!isDelegate) {
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_MY_CV);
                    intent.putExtra("title", "修改简历");
                    // Request code 1 starts the editor for a result; onActivityResult reloads the
                    // resume when the editor returns RESULT_OK.
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            details.setText("建议");
        }

        // paddingData replaces this listener once resume data arrives, and that replacement is
        // what switches between activate and unActivate.
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return root;
    }

    View scoreRoot;

    /**
     * Wires two star rows. Each of the five images in a row gets a listener holding that row and
     * its zero-based position, so tapping the third star of row 2 creates a listener with (root2,
     * 2).
     */
    private void paddingScore(View scoreRoot) {
        LinearLayout root1 = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame1_1);
        LinearLayout root2 = (LinearLayout) scoreRoot.findViewById(R.id.position_detail_score_frame2_1);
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

    // Children 1..5 of the row are the star images, child 6 shows the score text.
    class ScoreOnClickListener implements View.OnClickListener {

        LinearLayout root;
        int index;

        public ScoreOnClickListener(LinearLayout root, int index) {
            this.root = root;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Fills stars up to and including the tapped one. For index 2, children 1 to 3 get the
            // filled image and children 4 and 5 the empty one; children are offset by one because
            // child 0 is not a star.
            for (int i = 0; i < 5; i++) {
                ImageView img = (ImageView) root.getChildAt(i + 1);
                if (i <= index) {
                    img.setImageResource(R.mipmap.stary);
                } else {
                    img.setImageResource(R.mipmap.starn);
                }
            }
            // Child 6 shows the score with a suffix, and its tag keeps the bare number. For index
            // 2 the text is "3分" and the tag is "3".
            TextView txt = (TextView) root.getChildAt(6);
            txt.setText((index + 1) + "分");
            txt.setTag((index + 1) + "");
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        id = getActivity().getIntent().getStringExtra(INENT_KEY_ID);
        frameTag = getActivity().getIntent().getStringExtra(INENT_KEY_FRAME);
        isDelegate = getActivity().getIntent().getBooleanExtra(INENT_KEY_ISDElEGATE, false);

        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the resume, whatever the request code. The fetch uses network only
        // and shows no progress text.
        if (resultCode == Activity.RESULT_OK) {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            RequestObject object = new RequestObject(context, "http://service.example/Api/PersonalResume/Get", params);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        // The reply is stored and painted only when restartLoadingContent returns
                        // true. Otherwise the fetched bean is dropped, and a non-zero ret shows
                        // the server message instead.
                        if (restartLoadingContent()) {
                            MyCVDetailsFragment.this.mBaseBean = baseBean;
                            paddingData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }
    }

    /**
     * Resume state from the server. "1" is treated as active; any other value, including an empty
     * string, is treated as inactive.
     */
    private String resumeStatus;

    /**
     * Requires mBaseBean to be set. If the reply has no "data" object, no view changes. org.json's
     * optString returns an empty string for a missing key, so an absent field shows as blank text
     * rather than failing.
     */
    public void paddingData() {
        JSONObject object = mBaseBean.getJsonObject().optJSONObject("data");
        if (object != null) {
            nameTxt.setText(object.optString("Name"));
            sexTxt.setText(object.optString("GenderDisplay"));
            corpindustryTxt.setText(object.optString("WorkRegionDisplay"));
            // Shows the salary range as min, separator, max; a minimum of 3000 and a maximum of
            // 5000 give "3000  至  5000".
            jobstypeTxt.setText(object.optString("SalaryMin") + "  至  " + object.optString("SalaryMax"));
            summary.setText("简历摘要：" + object.optString("Brief"));
            resumeStatus = object.optString("ResumeStatus");
            corpindustryTxt1.setText(object.optString("JobstypeDisplay"));
            corpindustryTxt2.setText(object.optString("CorpindustryDisplay"));
            // The label offers the opposite action: an active resume ("1") offers pausing, and any
            // other state offers activation.
            if ("1".equals(resumeStatus)) {
                activate.setText("暂停简历");
            } else {
                activate.setText("激活简历");
            }
            activate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resumeStatus is read at click time, not captured when the listener is set,
                    // so the updates made by activate and unActivate flip the next click's action
                    // without rebuilding the listener.
                    if ("1".equals(resumeStatus)) {
                        unActivate();
                    } else {
                        activate();
                    }
                }
            });
            JSONArray photo = object.optJSONArray("Photo");
            // Adds one image per photo URL to the scroll frame. Each image is half the screen
            // width, so two fit across; a 1080-pixel-wide screen gives 540-pixel images with 5 dp
            // padding converted to pixels.
            if (photo != null) {
                final int size = photo.length();
                for (int i = 0; i < size; i++) {
                    ImageView img = new ImageView(getActivity());
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MyGlobal.screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The launcher icon shows until ImageLoader replaces it, and the loading
                    // drawable is passed to displayImage as its placeholder.
                    img.setImageResource(R.mipmap.ic_launcher);
                    int padding = DensityUtil.dip2px(getActivity(), 5.0F);
                    img.setPadding(padding, padding, padding, padding);
                    contentImg.addView(img, llp);
                    ImageLoader.createImageLoader(getActivity()).displayImage(photo.optString(i), img, R.drawable.loading);
                    // A final copy of the loop index lets the anonymous listener capture it, so
                    // each image opens the viewer at its own position.
                    final int pos = i;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTURE_DETAILS);
                            intent.putExtra("hd", true);
                            // Rebuilds the URL array from mBaseBean at click time, so the viewer
                            // receives every photo of the latest reply plus the tapped index.
                            JSONArray photo = mBaseBean.getJsonObject().optJSONObject("data").optJSONArray("Photo");
                            int size = photo.length();
                            String[] url = new String[size];
                            for (int i = 0; i < size; i++) {
                                url[i] = photo.optString(i);
                            }
                            intent.putExtra("urls", url);
                            intent.putExtra("index", pos);
                            intent.putExtra("title", "");
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the resume with network only. The comment list is requested only from inside the
     * success branch, so comments never load before the resume has been stored and painted.
     */
    private void requestData() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        RequestObject object = new RequestObject(context, "http://service.example/Api/PersonalResume/Get", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    // loadingWithAnimationContent gates the whole success path. When it returns
                    // false, nothing is stored, painted or requested.
                    if (loadingWithAnimationContent()) {
                        MyCVDetailsFragment.this.mBaseBean = baseBean;
                        paddingData();
                        requestList(new SimpleTask.GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                                if (baseBean.getRet() == 0) {
                                    mListBean = baseBean;
                                    // A fresh adapter is built from page 1; the transparent
                                    // selector removes the tap highlight on rows.
                                    adapter = new MyAdapter(getActivity(), mListBean, R.layout.list_item_mycvdetails);
                                    listView.setAdapter(adapter);
                                    listView.setSelector(android.R.color.transparent);

                                    // An empty first page hides the more button; otherwise the
                                    // button is shown and each press fetches the next page.
                                    if (baseBean.getJsonObject().optJSONArray("data").length() == 0) {
                                        moreBtn.setVisibility(View.GONE);
                                    } else {
                                        moreBtn.setVisibility(View.VISIBLE);
                                        moreBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The page number is incremented before the request,
                                                // so the first press asks for page 2.
                                                mPageindex++;
                                                requestList(new SimpleTask.GetTaskCallBack() {
                                                    @Override
                                                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                                                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                                                        if (baseBean.getRet() == 0) {
                                                            JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                                                            // An empty page only shows a toast and leaves the
                                                            // list unchanged.
                                                            if (newDatas.length() == 0) {
                                                                ToastUtil.toast2_bottom(getActivity(), "亲，没有更多数据了");
                                                            } else {
                                                                // The new rows are appended into the JSON array held
                                                                // by mListBean. The adapter then gets the same bean
                                                                // again and is told to redraw.
                                                                JSONArray oldDatas = mListBean.getJsonObject().optJSONArray("data");
                                                                JsonBaseBean.addListJSONArray(oldDatas, newDatas);
                                                                adapter.setData(mListBean);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        } else {
                                                            ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Sends the shared request parameters plus the current page and an empty keyword. The caller's
     * callback handles the reply, and the request uses network only with no progress text.
     */
    private void requestList(SimpleTask.GetTaskCallBack callBack) {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("pageindex", mPageindex + "");
        params.put("keyword", "");
        RequestObject object = new RequestObject(context, "http://service.example/Api/PersonalComment/Get", params);
        task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Reads rows straight from the reply's "data" array and shows each comment's text in one
     * TextView per row.
     */
    class MyAdapter extends JsonBeanAdapter {

        JSONArray mDatas;

        public MyAdapter(Context context, JsonBaseBean datas, int layID) {
            super(context, datas, layID);
            // org.json's optJSONArray returns the stored array itself. mDatas is therefore the
            // same object that later pages are appended into, so getCount and the row binding see
            // the appended rows.
            mDatas = datas.getJsonObject().optJSONArray("data");
        }

        @Override
        public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
            // A position without a JSON object at that index keeps whatever text the recycled row
            // already had.
            JSONObject object = mDatas.optJSONObject(pos);
            if (object != null) {
                holder.txt1.setText(object.optString("CommentContent"));
            }
        }

        @Override
        public void OnInitViewHolder(ViewHolder holder, View root) {
            holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
        }

        @Override
        public int getCount() {
            // A reply without a "data" array gives an empty list instead of failing.
            return mDatas != null ? mDatas.length() : 0;
        }
    }

    /**
     * Activates the resume with a PUT that sends only the shared parameters and an empty file map,
     * showing a progress message while it runs.
     */
    private void activate() {
        UploadPostTask task = new UploadPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        Map<String, File> files = new HashMap<>();
        // The signature setting is changed before the task is built, so it is in place when this
        // request is sent.
        UrlConstructor.configurationIsSignature(false);
        // The cycle listener runs on the request object just before the PUT is sent.
        task.setCycleListener(new SimpleTask.CycleListener() {

            // The PUT request is sent without the timestamp parameter.
            @Override
            public void doPostBefore(RequestObject requestObject) {
                requestObject.getSimpleParams().remove("timestamp");
            }
        });
        task.doPut("http://service.example/Api/PersonalResumeSwitch/Put", params, files, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                // On success the label switches to the pause action and resumeStatus becomes "1",
                // so the next tap calls unActivate. On failure the server message is shown and the
                // state stays as it was.
                if (bean.getRet() == 0) {
                    activate.setText("暂停简历");
                    resumeStatus = "1";
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                }
            }
        });
    }

    /**
     * Pauses the resume with a DELETE request that sends the shared parameters, using network only
     * and showing the same progress message as activate.
     */
    private void unActivate() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        UrlConstructor.configurationIsSignature(false);
        RequestObject object = new RequestObject(context, "http://service.example/Api/PersonalResumeSwitch/Delete", params);
        task.doDeleteTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // The server message is shown on every reply, success or not.
                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                // On success the label switches to the activate action and resumeStatus becomes
                // "0", so the next tap calls activate.
                if (baseBean.getRet() == 0) {
                    activate.setText("激活简历");
                    resumeStatus = "0";
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

}
