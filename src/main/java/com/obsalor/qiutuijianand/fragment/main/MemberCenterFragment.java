/*
 * Builds a member-center screen: a header of profile fields, score rows, counters and shortcut
 * buttons, above a list of three fixed entry rows. On first show it fetches the user's reminder
 * flags, then from that callback fetches the user's profile, so the first header can already use
 * reminder data. mData and mUserRemind hold the last successful responses, and the header, the
 * click handlers and the adapter rows all read them. Later refreshes fetch both again in parallel
 * and rewrite the existing header views in place. A response with ret 10002 clears the session,
 * opens login and finishes the host activity.
 */
package com.obsalor.qiutuijianand.fragment.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.obsalor.library_main.widget.RoundImageView;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * Header views are held in fields so that paddingData can rewrite them without inflating a second
 * header. The list rows are drawn by MyAdapter from mData, not from adapter data.
 */
public class MemberCenterFragment extends TabListFragment{

    /**
     * Last user-info response with ret 0, or null before the first one. The header, every click
     * handler and every adapter row read its "data" object, so none of them can run before it is
     * set.
     */
    JsonBaseBean mData;
    /**
     * Last reminder response with ret 0. A failed request leaves the older value in place, so
     * markers can show stale flags until the next success; null means no success yet.
     */
    JsonBaseBean mUserRemind;
    /**
     * Assigned only in onPaddingListData, so null means the list and header have not been built
     * yet; refresh uses this to choose between a first build and an in-place update.
     */
    MyAdapter adapter;
    /**
     * Bound once by initHeader and written again by paddingData; calling paddingData before
     * initHeader has bound them would hit null fields.
     */
    TextView title,title1,title2,judge,speed,successrate;
    TextView line2Txt1,line2Txt2,line2Txt3,line2Txt4;
    /**
     * point is the daily-task marker driven by DailyTaskRemind; point2 is shown while the profile
     * Status is below 5.
     */
    View point;
    View point2;
    /**
     * Shown only when Status is exactly 5, so it and point2 are never visible at the same time.
     */
    ImageView certification;
    private RoundImageView imageView;

    public MemberCenterFragment(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        // The base setup runs first; this override only chains two requests after it.
        super.onCreateViewRequestData();
        // 请求消息提醒红点
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        RequestObject obj = new RequestObject(getActivity(),"http://service.example/Api/UserRemind/Get",params);
        task.doTask(obj, new JsonBaseBean(),"", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType dataType) {
                JsonBaseBean data = (JsonBaseBean)result.datas;
                // Any ret other than 0 leaves mUserRemind null, and the markers then keep whatever
                // visibility their layouts give them.
                if(data.getRet() == 0){
                    // 获取消息提醒红点信息成功
                    mUserRemind = data;
                }
                // the user's details load whether or not the reminders did
                requestData();
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen here is opened with request code 1, but the codes are not checked:
        // any returning activity, whatever its result, triggers a full reload.
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible again; hiding it does nothing.
        if(!hidden) refresh();
    }

    private void refresh() {
        // Starts the reminder request, then the user-info request at once, without waiting. Either
        // can finish first, so the header marker may use the older reminder data while row 0 picks
        // up the newer one.
        requestUserRemind();
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        // Sends an empty talentguid, the same as requestData.
        params.put("talentguid", "");
        RequestObject obj = new RequestObject(context,"http://service.example/Api/UserInfo/Get",params);
        task.doTask(obj, new JsonBaseBean(),"", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType dataType) {
                JsonBaseBean data = (JsonBaseBean)result.datas;
                if(data.getRet() == 0){
                    // 成功加载数据
                    mData = data;
                    if(loadingContent()){
                        // A null adapter means the list was never built, so the full build runs;
                        // otherwise the header views already exist and are rewritten.
                        if(adapter==null){
                            paddingListData();
                        }else{
                            paddingData();
                            // Redraws the three rows so that they read the new mData, for example
                            // a changed HasManageCorp or HasOwnResume.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else if(data.getRet() == 10002){
                    // 清除会话并跳转登录
                    SessionUtils.clearSession(getActivity());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivity(intent);
                    // The result is set before finish() so that the launching activity receives
                    // RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }else{
                    // Any other ret shows the server's msg as a toast and leaves the current views
                    // and mData unchanged.
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // 设置头部
        listView.addHeaderView(initHeader());
        // A transparent selector means tapped rows show no highlight.
        listView.setSelector(android.R.color.transparent);
        // The adapter gets null data and a fixed count, so row content comes only from mData and
        // mUserRemind.
        adapter = new MyAdapter(getActivity(), null, R.layout.list_item_member);
        listView.setAdapter(adapter);
        // The swipe refresh indicator is closed once the list is filled.
        closeSwipeRefresh();
    }

    private View initHeader() {
        // Needs mData to be set. If the response has no "data" object, no view is inflated and
        // null is returned.
        JSONObject json = mData.getJsonObject().optJSONObject("data");

        final View headerView;
        if(json == null){
            headerView = null;
        }else{
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_member_center, null);
            imageView=(RoundImageView) headerView.findViewById(R.id.fragment_member_roundImage_one_border);
            // Shows the loading drawable until the avatar arrives; the listener sets the bitmap
            // itself and returns true.
            ImageLoader.createImageLoader(getActivity()).displayImage(
                    json.optString("HeadPortrait"), imageView, R.drawable.loading,
                    new ImageLoader.onloadListener() {

                        @Override
                        public boolean onloaded(ImageView image, Bitmap bitmap) {
                            image.setImageBitmap(bitmap);
                            return true;
                        }
                    }
            );
            TextView helpTxt = (TextView)headerView.findViewById(R.id.member_TT);
            helpTxt.setText("使用帮助");
            View exitBtn = headerView.findViewById(R.id.center_exit);
            // Logout asks for confirmation first; only the positive button clears the session.
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("您确定要退出吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same steps as the ret 10002 path: clear the session, open
                                    // login, report RESULT_OK and finish.
                                    SessionUtils.clearSession(getActivity());
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                                    intent.putExtra("title", "登录");
                                    startActivity(intent);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only dismisses the dialog; the session and screen
                                    // stay as they are.
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            });


            point2 = headerView.findViewById(R.id.member_point2);
            title = (TextView)headerView.findViewById(R.id.center_txt_title1);
            title.setText(json.optString("RealName"));
            // A missing Status reads as 0 with optInt, so point2 is shown. For example, Status 3
            // shows point2 and Status 5 hides it.
            if(json.optInt("Status")<5){
                point2.setVisibility(View.VISIBLE);
            }else{
                point2.setVisibility(View.GONE);
            }
            String gender = json.optString("Gender");
            // Gender is compared as the string "true": a boolean true in the JSON reads as "true"
            // and gets ♂; false, a missing field (read as "") or any other value gets ♀. The name
            // set just above is overwritten here.
            if("true".equals(gender)){
                title.setText(json.optString("RealName") + "  ♂");
            }else{
                title.setText(json.optString("RealName") + "  ♀");
            }
            title1 = (TextView)headerView.findViewById(R.id.center_txt_title2);
            title1.setText(json.optString("PlaceDisplay"));
            title2 = (TextView)headerView.findViewById(R.id.center_txt_title3);
            title2.setText(json.optString("Autograph"));
            speed = (TextView)headerView.findViewById(R.id.center_line1_txt2);
            successrate = (TextView)headerView.findViewById(R.id.center_line1_txt4);
            judge = (TextView)headerView.findViewById(R.id.center_line1_txt6);
            // 红点
            point = headerView.findViewById(R.id.member_point);


            // 有残留数据，先显示着
            if(mUserRemind != null){
                // 设置红点
                JSONObject data = mUserRemind.getJsonObject().optJSONObject("data");
                // 今日任务提醒 >0 有提醒
                int num = data.optInt("DailyTaskRemind");
                if(num>0){
                    // 有提醒
                    point.setVisibility(View.VISIBLE);
                }else{
                    // 没提醒
                    point.setVisibility(View.GONE);
                }
            }

            if(mUserRemind != null){
                // 设置红点
                JSONObject data = mUserRemind.getJsonObject().optJSONObject("data");
                // 今日任务提醒 >0 有提醒
                int num = data.optInt("DailyTaskRemind");
                if(num>0){
                    // 有提醒
                    point.setVisibility(View.VISIBLE);
                }else{
                    // 没提醒
                    point.setVisibility(View.GONE);
                }
            }

            // 推荐评分
            JSONObject RecScoreDetail = json.optJSONObject("RecScoreDetail");
            // Without RecScoreDetail the three score views keep their layout text.
            if(RecScoreDetail != null){
                // The speed row runs opposite to the other two rows: a compare value of 0 or more
                // gives a down arrow with #00C557, while success rate and score give an up arrow
                // with #EE0000. A missing compare value reads as NaN with optDouble; NaN >= 0 is
                // false, so the else branch is taken.
                if(RecScoreDetail.optDouble("JobResponseSpeedSysAvgCompare")>=0 ) {
                    speed.setText(RecScoreDetail.optString("JobResponseSpeed")+"↓");
                    speed.setTextColor(Color.parseColor("#00C557"));
                }else{
                    speed.setText(RecScoreDetail.optString("JobResponseSpeed")+"↑");
                    speed.setTextColor(Color.parseColor("#EE0000"));
                }

                if(RecScoreDetail.optDouble("SuccessRateSysAvgCompare") >=0){
                    successrate.setText(RecScoreDetail.optString("SuccessRate")+"↑");
                    successrate.setTextColor(Color.parseColor("#EE0000"));
                }else{
                    successrate.setText(RecScoreDetail.optString("SuccessRate")+"↓");
                    successrate.setTextColor(Color.parseColor("#00C557"));
                }
                if(RecScoreDetail.optDouble("ScoreSysAvgCompare") >=0){
                    judge.setText(RecScoreDetail.optString("Score")+"↑");
                    judge.setTextColor(Color.parseColor("#EE0000"));
                }else{
                    judge.setText(RecScoreDetail.optString("Score")+"↓");
                    judge.setTextColor(Color.parseColor("#00C557"));
                }

            }

            // 各个指标
            line2Txt1 = (TextView)headerView.findViewById(R.id.center_line2_txt1);
            // optString turns numeric fields into text, so a balance of 12.5 shows as "12.5";
            // missing fields show as empty.
            line2Txt1.setText(json.optString("CashBalance"));
            line2Txt2 = (TextView)headerView.findViewById(R.id.center_line2_txt2);
            line2Txt2.setText(json.optString("ResumeTotal"));
            line2Txt3 = (TextView)headerView.findViewById(R.id.center_line2_txt3);
            line2Txt3.setText(json.optString("RecommendedTotal"));
            line2Txt4 = (TextView)headerView.findViewById(R.id.center_line2_txt4);
            line2Txt4.setText(json.optString("DailyTasksTotal"));

            // 功能点击--我的账户
            headerView.findViewById(R.id.center_func_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mData at click time, so the balances passed along are from the latest
                    // refresh, not from when the header was built.
                    JSONObject json = mData.getJsonObject().optJSONObject("data");
                            Intent intent = new Intent(getActivity(),DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_ACCOUNT);
                            intent.putExtra("title", "我的账户");
                            intent.putExtra("param1", json.optString("CashBalance"));
                            intent.putExtra("param2", json.optString("BonusBalance"));
                            startActivity(intent);
                        }
            });

            // 功能点击--我的人才储备
            headerView.findViewById(R.id.center_func_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =	new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_STORE);
                    intent.putExtra("title", "我的人才储备");
                    // Request code 1 brings control back through onActivityResult, which reloads
                    // the screen after the child closes.
                    startActivityForResult(intent, 1);

                }
            });
            headerView.findViewById(R.id.center_func_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =	new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_DELEGAT);
                    intent.putExtra("title", "推荐记录");
                    startActivityForResult(intent, 1);

                }
            });
            headerView.findViewById(R.id.center_func_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HasManageCorp is read at click time; a missing value is passed as 0.
                    int num = mData.getJsonObject().optJSONObject("data").optInt("HasManageCorp");
                    Intent intent =	new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_TASK);
                    intent.putExtra("title", "每日任务");
                    intent.putExtra("hasManageCorp", num);
                    startActivityForResult(intent, 1);

                }
            });
            headerView.findViewById(R.id.center_func_5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =	new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_QA_DETAIL);
                    intent.putExtra("title", "简历帮Q&A");
                    startActivityForResult(intent, 1);

                }
            });
            headerView.findViewById(R.id.center_func_6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is passed on as a string; a missing field gives "".
                    String status = mData.getJsonObject().optJSONObject("data").optString("Status");
                    Intent intent =	new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HR_VERIFY);
                    intent.putExtra("title", "实名职业验证");
                    intent.putExtra("status", status);
                    startActivityForResult(intent, 1);

                }
            });
            // 跳转个人资料
            View topBar = headerView.findViewById(R.id.member_top_bar);
            // Opening the profile editor for a result means the header reloads with any edits on
            // return.
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_USER_INFO);
                    intent.putExtra("title", "我的资料");
                    startActivityForResult(intent, 1);
                }
            });

            //是否已认证
            int Status = json.optInt("Status");
            certification = (ImageView)headerView.findViewById(R.id.center_certification);
            // Status 5 shows the badge and anything else hides it, so Status 6 hides both the
            // badge and point2.
            if(Status == 5){
                certification.setVisibility(View.VISIBLE);
            }else{
                certification.setVisibility(View.GONE);
            }

        }

        // May be null when the response had no "data" object.
        return headerView;
    }

    private void paddingData(){
        // Rewrites the views that initHeader bound, using the same field rules, so it must only
        // run after initHeader; refresh ensures this by calling it only once adapter is set.
        // Listeners are not rebound because they read mData when clicked.
        JSONObject json = mData.getJsonObject().optJSONObject("data");
        if(json != null){
            // Reloads the avatar into the imageView bound by initHeader, with the same placeholder
            // and listener.
            ImageLoader.createImageLoader(getActivity()).displayImage(
                    json.optString("HeadPortrait"), imageView, R.drawable.loading,
                    new ImageLoader.onloadListener() {

                        @Override
                        public boolean onloaded(ImageView image, Bitmap bitmap) {
                            image.setImageBitmap(bitmap);
                            return true;
                        }
                    }
            );

            title.setText(json.optString("RealName"));
            String gender = json.optString("Gender");
            if("true".equals(gender)){
                title.setText(json.optString("RealName") + "  ♂");
            }else{
                title.setText(json.optString("RealName") + "  ♀");
            }
            title1.setText(json.optString("PlaceDisplay"));
            title2.setText(json.optString("Autograph"));

            // Same arrow and color rules as in initHeader; a missing RecScoreDetail leaves the
            // previous values shown.
            JSONObject RecScoreDetail = json.optJSONObject("RecScoreDetail");
            if(RecScoreDetail != null){
                if(RecScoreDetail.optDouble("JobResponseSpeedSysAvgCompare")>=0 ) {
                    speed.setText(RecScoreDetail.optString("JobResponseSpeed")+"↓");
                    speed.setTextColor(Color.parseColor("#00C557"));
                }else{
                    speed.setText(RecScoreDetail.optString("JobResponseSpeed")+"↑");
                    speed.setTextColor(Color.parseColor("#EE0000"));
                }

                if(RecScoreDetail.optDouble("SuccessRateSysAvgCompare") >=0){
                    successrate.setText(RecScoreDetail.optString("SuccessRate")+"↑");
                    successrate.setTextColor(Color.parseColor("#EE0000"));
                }else{
                    successrate.setText(RecScoreDetail.optString("SuccessRate")+"↓");
                    successrate.setTextColor(Color.parseColor("#00C557"));
                }
                if(RecScoreDetail.optDouble("ScoreSysAvgCompare") >=0){
                    judge.setText(RecScoreDetail.optString("Score")+"↑");
                    judge.setTextColor(Color.parseColor("#EE0000"));
                }else{
                    judge.setText(RecScoreDetail.optString("Score")+"↓");
                    judge.setTextColor(Color.parseColor("#00C557"));
                }

            }

            line2Txt1.setText(json.optString("CashBalance"));
            line2Txt2.setText(json.optString("ResumeTotal"));
            line2Txt3.setText(json.optString("RecommendedTotal"));
            line2Txt4.setText(json.optString("DailyTasksTotal"));
            // With a null mUserRemind the marker keeps its current state instead of being reset.
            if(mUserRemind != null){
                // 设置红点
                JSONObject data = mUserRemind.getJsonObject().optJSONObject("data");
                // 今日任务提醒 >0 有提醒
                int num = data.optInt("DailyTaskRemind");
                if(num>0){
                    // 有提醒
                    point.setVisibility(View.VISIBLE);
                }else{
                    // 没提醒
                    point.setVisibility(View.GONE);
                }
            }

            // 红点状态
            if(json.optInt("Status")<5){
                point2.setVisibility(View.VISIBLE);
            }else{
                point2.setVisibility(View.GONE);
            }

            //实名职业认证
            int Status = json.optInt("Status");
            // Same split as in initHeader: only Status 5 shows the badge, while any Status below 5
            // shows point2.
            if(Status == 5){
                certification.setVisibility(View.VISIBLE);
            }else{
                certification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used only by refresh. On ret 0 it stores the flags and redraws the rows so that row 0's
     * recruit marker reflects them; the header marker is updated only when paddingData next runs.
     */
    private void requestUserRemind(){
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        RequestObject obj = new RequestObject(getActivity(),"http://service.example/Api/UserRemind/Get",params);
        task.doTask(obj, new JsonBaseBean(),"", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType dataType) {
                JsonBaseBean data = (JsonBaseBean)result.datas;
                if(data.getRet() == 0){
                    // 获取消息提醒红点信息成功
                    mUserRemind = data;
                    // The reply can arrive before the list has been built, when adapter is still
                    // null; mUserRemind is then simply used at build time.
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * First-load path, started from the reminder callback. It always takes the full build and
     * never checks adapter, so it assumes the list does not exist yet.
     */
    private void requestData(){
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("talentguid", "");
        RequestObject obj = new RequestObject(context,"http://service.example/Api/UserInfo/Get",params);
        task.doTask(obj, new JsonBaseBean(),"", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType dataType) {
                JsonBaseBean data = (JsonBaseBean)result.datas;
                if(data.getRet() == 0){
                    // 成功加载数据
                    if(loadingContent()){
                        // mData is set only when loadingContent() allows it, so a skipped load
                        // leaves mData unset.
                        mData = data;
                        paddingListData();
                    }
                }else if(data.getRet() == 10002){
                    // 清除会话并跳转登录
                    SessionUtils.clearSession(getActivity());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivity(intent);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }else{
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Draws three fixed rows: recruitment, job seeking and delegation records. Each row's text,
     * button label, separators and click target come from mData, and row 0's marker comes from
     * mUserRemind.
     */
    class MyAdapter extends JsonBeanAdapter {
        public MyAdapter(Context context,
                         org.elnetra.utils.json.JsonBaseBean datas, int layID) {
            super(context, datas, layID);
        }

        @Override
        public void OnPaddingItemData(ViewHolder holder,
                                      org.elnetra.utils.json.JsonBaseBean datas, final int pos,
                                      View root, boolean isInitRoot) {
            // The marker is hidden first so that a reused row view never keeps it; only position 0
            // can show it again.
            holder.view3.setVisibility(View.GONE);
            switch (pos) {
                // 我的招聘
                case 0:
                    // 有残留数据，先显示着
                    if(mUserRemind != null){
                        // 设置红点
                        JSONObject data = mUserRemind.getJsonObject().optJSONObject("data");
                        // 招聘提醒 >0 有提醒
                        int num = data.optInt("RecruitRemind");
                        if(num>0){
                            // 有提醒
                            holder.view3.setVisibility(View.VISIBLE);
                        }else{
                            // 没提醒
                            holder.view3.setVisibility(View.GONE);
                        }
                    }
                    holder.logo.setImageResource(R.mipmap.recruitment);
                    // 是否已创建公司信息
                    final int num = mData.getJsonObject().optJSONObject("data").optInt("HasManageCorp");
                    // 已经创建了公司信息
                    if((num) > 0){
                        holder.btn.setText("公司管理");
                        // 跳转公司管理界面
                        root.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COMPANY_MANAGE);
                                intent.putExtra("title", "公司管理");
                                // Passes the HasManageCorp value on, so the management screen gets
                                // 0 in the review-pending case.
                                intent.putExtra("key_state", num);
                                startActivityForResult(intent,1);
                            }
                        });
                    }else if(num == 0){
                        holder.btn.setText("正在审核");
                        // 跳转公司管理界面
                        root.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COMPANY_MANAGE);
                                intent.putExtra("title", "公司管理");
                                intent.putExtra("key_state", num);
                                startActivityForResult(intent,1);
                            }
                        });
                    }else if(num < 0){
                        // 跳转创建公司界面
                        holder.btn.setText("创建公司");
                        root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CREATE_COMPANY);
                                intent.putExtra("title", "创建公司");
                                // is_create is passed as the string "true", not a boolean extra.
                                intent.putExtra("is_create", "true");
                                startActivityForResult(intent,1);
                            }
                        });
                    }
                    holder.btn.setBackgroundColor(Color.parseColor("#ff8c00"));
                    holder.txt1.setText("我的招聘");
                    // The button is styled and labelled but laid out invisible, so the row shows
                    // the arrow icon instead; it still takes up space, unlike GONE in row 2.
                    holder.btn.setVisibility(View.INVISIBLE);
                    holder.logo1.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.titleTxt.setVisibility(View.GONE);
                    // Only row 0 shows the top interval and bottom line, which separate it from
                    // the rows below.
                    holder.view1.setVisibility(View.VISIBLE);
                    holder.view2.setVisibility(View.VISIBLE);
                    break;
                // 我要求职
                case 1:
                    holder.logo.setImageResource(R.mipmap.resume);
                    holder.txt1.setText("我要求职");
                    JSONObject data = mData.getJsonObject().optJSONObject("data");
                    holder.btn.setBackgroundColor(Color.parseColor("#1c93fb"));
                    // A missing HasOwnResume reads false, so the row offers an upload with op_type
                    // op_new instead of resume management.
                    final boolean hasOwnResume = data.optBoolean("HasOwnResume");
                    if(!hasOwnResume){
                        // 没有简历，上传简历
                        holder.btn.setText("上传简历");
                        root.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_MY_CV);
                                intent.putExtra("title", "上传简历");
                                intent.putExtra("op_type", "op_new");
                                startActivityForResult(intent,1);
                            }
                        });
                    }else{
                        // 已有简历，简历管理
                        holder.btn.setText("简历管理");
                        root.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_CVDETAILS);
                                intent.putExtra("title", "简历管理");
                                startActivityForResult(intent,1);
                            }
                        });
                    }
                    holder.btn.setVisibility(View.INVISIBLE);
                    holder.logo1.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.titleTxt.setVisibility(View.GONE);
                    holder.view1.setVisibility(View.GONE);
                    holder.view2.setVisibility(View.GONE);
                    break;
                // 委托记录
                case 2:
                    JSONObject data2 = mData.getJsonObject().optJSONObject("data");
                    holder.logo.setImageResource(R.mipmap.share);
                    holder.txt1.setText("委托记录");
                    holder.btn.setVisibility(View.GONE);
                    holder.titleTxt.setVisibility(View.VISIBLE);
                    // Shows used over limit, for example "3/10"; missing fields read as empty,
                    // which leaves only "/".
                    holder.titleTxt.setText(data2.optString("DelegateTotal")+"/"+data2.optString("Delegatelimit"));
                    holder.logo1.setVisibility(View.VISIBLE);
                    root.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_RESUME_DELEGAT);
                            intent.putExtra("title", "简历委托记录");
                            startActivityForResult(intent,1);
                        }
                    });
                    holder.view.setVisibility(View.GONE);
                    holder.view1.setVisibility(View.GONE);
                    holder.view2.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void OnInitViewHolder(ViewHolder vh, View root) {
            // Binds the row layout's views into the holder once per inflated row; view3 is that
            // row's marker.
            vh.logo = (ImageView) root.findViewById(R.id.member_img);
            vh.txt1 = (TextView) root.findViewById(R.id.member_txt);
            vh.btn = (Button) root.findViewById(R.id.member_btn);
            vh.logo1 = (ImageView) root.findViewById(R.id.member_btn_arr);
            vh.view = root.findViewById(R.id.top_line);
            vh.view1 = root.findViewById(R.id.top_interval);
            vh.view2 = root.findViewById(R.id.buttom_line);
            vh.titleTxt = (TextView) root.findViewById(R.id.member_r_txt);
            vh.view3 = root.findViewById(R.id.member_point);
        }

        @Override
        public int getCount() {
            // The count is fixed at 3 whatever the adapter data holds, because each position is a
            // hard-coded entry.
            return 3;
        }
    }
}
