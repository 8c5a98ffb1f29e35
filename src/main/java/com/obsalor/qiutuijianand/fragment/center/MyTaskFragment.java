/*
 * Shows the user's daily tasks and point records. The list header holds the task rows, the point
 * balance and a button that trades points, and the list below pages through point changes. Loading
 * runs as a chain of three GET requests: the task list goes into mTask, then the account summary
 * into mBaseDatas, then the first page of records into mDatas. Each step starts only when the one
 * before returned ret 0, and only after the last one are the list, header, balance and task rows
 * filled. Pull-down and scroll-to-end reuse requestList to replace or extend mDatas.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.Map;

import materialdesign.views.ButtonRectangle;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class MyTaskFragment extends TabListFragment {
    public static final String INTENT_KEY_HASMANAGECORP =  "hasManageCorp";
    /**
     * Taken from the launching intent in onCreateViewRequestData; it stays 0 when the intent
     * carries no such extra.
     */
    private int hasManageCorp =0;
    TextView my_task_hint;
    public MyTaskFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The intent is read before the first request goes out, so the value is set by the time
        // any response arrives.
        hasManageCorp = getActivity().getIntent().getIntExtra(INTENT_KEY_HASMANAGECORP,0);
        // Starts the load chain: requestTask, then requestData, then requestList. The screen is
        // filled only if all three succeed.
        requestTask();
    }

    private LinearLayout topRoot;
    /**
     * Inflates the header and keeps userAccountTxt and topRoot so the final callback in
     * requestData can fill them. It reads Remarks from mTask, so it needs a successful requestTask
     * response stored first.
     */
    private View initHeader(){

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_task,null);
        userAccountTxt = (TextView) headerView.findViewById(R.id.task_txt5);
        topRoot = (LinearLayout) headerView.findViewById(R.id.top_root);
        my_task_hint = (TextView)headerView.findViewById(R.id.my_task_hint);
        my_task_hint.setText(mTask.getJsonObject().optJSONObject("data").optString("Remarks"));
        ButtonRectangle btn5 = (ButtonRectangle)headerView.findViewById(R.id.task_btn5);

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog asking whether to trade points for a red packet. Only the
                // positive button sends a request.
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("亲，您要用积分兑换红包吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetPostTask task = new NetPostTask(getActivity());
                                // Starts from the shared parameter map, and the cycle listener
                                // then strips timestamp and sign before posting.
                                Map<String,String> params = RequestObject.getParamsMap(getActivity());
                                task.setCycleListener(new SimpleTask.CycleListener() {
                                    @Override
                                    public void doPostBefore(RequestObject requestObject) {
                                        // 兑换请求不带时间戳和签名
                                        requestObject.getSimpleParams().remove("timestamp");
                                        requestObject.getSimpleParams().remove("sign");
                                    }
                                });
                                RequestObject requestObject = new RequestObject(getActivity(), "http://api.service.example/Api/UserAccount/Post",params);
                                // The server message is toasted whatever ret is, so success and
                                // failure both surface only as that text.
                                task.doTask(requestObject, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
                                    @Override
                                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                                        JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
                                        ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel just closes the dialog and sends nothing.
                        dialog.cancel();
                    }
                }).show();
            }
        });
        return headerView;
    }

    private TextView userAccountTxt;

    MyAdapter adapter;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        listView.addHeaderView(initHeader());
        adapter = new MyAdapter(getActivity(), mDatas,R.layout.list_item_account);
        listView.setAdapter(adapter);
    }
    private JsonBaseBean mTask;
    /**
     * First step of the load chain. On ret 0 it keeps the response in mTask and starts
     * requestData. Otherwise it toasts the message and the chain stops, so nothing is filled in.
     */
    private void requestTask(){
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String,String> params = RequestObject.getParamsMap(ctx);
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/DailyTasks/Get",params);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
                if(baseBean.getRet() == 0){
                    mTask = baseBean;
                    requestData();
                }else{
                    ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    /**
     * Adds one row to topRoot for each entry in data.Tasks of mTask. It needs initHeader to have
     * run, since topRoot is assigned only there.
     */
    private void paddingTaskList(){

        JSONArray array = mTask.getJsonObject().optJSONObject("data").optJSONArray("Tasks");

        int size = array.length();
        for (int i = 0;i< size;i++) {
            JSONObject temp = array.optJSONObject(i);
            View itemRoot = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_item,null);
            TextView title = (TextView)itemRoot.findViewById(R.id.task_txt1);
            title.setText(temp.optString("Description"));
            // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT: full width, height fitted
            // to the row.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1,-2);
            topRoot.addView(itemRoot, llp);
            final int AvailableIntegration = temp.optInt("AvailableIntegration");
            // index is the position in the Tasks array, so the screen a row opens depends only on
            // the order the server sends tasks in.
            final int index = i;
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A value of exactly 0 means the task's condition is not met, so the tap only
                    // shows a hint.
                    if (AvailableIntegration == 0) {
                        ToastUtil.toast2_bottom(getActivity(), "亲，您不满足任务条件哟~");
                    } else {
                        // Positions 0 to 4 each open DetailActivity with a fixed fragment and
                        // title. For example, the third task (index 2) with AvailableIntegration 5
                        // opens FRAGMENT_MY_STORE titled "我的人才储备". Positions from 5 up do nothing.
                        switch (index) {
                            case 0: {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MAIN);
                                intent.putExtra("title", "职位");
                                startActivity(intent);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CIRCLE);
                                intent.putExtra("title", "圈子");
                                startActivity(intent);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_STORE);
                                intent.putExtra("title", "我的人才储备");
                                startActivity(intent);
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_DELEGAT);
                                intent.putExtra("title", "我的推荐记录");
                                startActivity(intent);
                                break;
                            }
                            case 4: {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_RELEASED);
                                intent.putExtra("title", "职位管理");
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
            });

            // A negative value marks the task as done: the button reads "已完成" and the row is made
            // unclickable. setClickable(false) must come after setOnClickListener, because setting
            // a click listener makes a view clickable again.
            if(AvailableIntegration < 0){
                itemRoot.setClickable(false);
                ButtonRectangle btn = (ButtonRectangle)itemRoot.findViewById(R.id.task_btn1);
                btn.setText("已完成");
                btn.setBackgroundResource(R.drawable.border_white_thin_bfbfbf_all);
            }else if(AvailableIntegration ==0){
                ButtonRectangle btn = (ButtonRectangle)itemRoot.findViewById(R.id.task_btn1);

                btn.setBackgroundResource(R.drawable.border_white_thin_gray_all);
            }

        }
    }

    /**
     * Fetches one page of point records, using getPage() as pageIndex (moved by gotoFirstPage and
     * gotoNextPage) and type 3. The caller's callback decides what to do with the result.
     */
    private void requestList(SimpleTask.GetTaskCallBack callBack){
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String,String> params = RequestObject.getParamsMap(ctx);
        params.put("pageIndex",String.valueOf(getPage()));
        params.put("type","3");
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/UserAccount/Get",params);
        task.doTask(requestObject, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Account summary from the unpaged request; its data.Integral is the balance shown in the
     * header.
     */
    private JsonBaseBean mBaseDatas;

    /**
     * Current point-record pages. The list adapter reads its rows from the data array inside this
     * bean.
     */
    private JsonBaseBean mDatas;
    /**
     * Second step of the chain. It fetches the account summary without page or type parameters,
     * then on ret 0 calls requestList for the first page of records. A failure at either stage
     * toasts the message and leaves the screen unfilled.
     */
    private void requestData(){

        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String,String> params = RequestObject.getParamsMap(ctx);
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/UserAccount/Get",params);
        // Passes false to UrlConstructor.configurationIsSignature before the request is sent.
        UrlConstructor.configurationIsSignature(false);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean)transmitData.datas;
                if(baseBean.getRet() == 0){
                    mBaseDatas = baseBean;
                    requestList(new SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                            JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                            if (baseBean.getRet() == 0) {
                                // The views are filled only when loadingContent() returns true.
                                if(loadingContent()) {
                                    mDatas = baseBean;

                                    // Order matters here: paddingListData comes first, so that
                                    // userAccountTxt and topRoot exist before the next lines use
                                    // them.
                                    paddingListData();
                                    JSONObject dataObj = mBaseDatas.getJsonObject().optJSONObject("data");
                                    // With Integral "120" the header reads "我的积分：120分". A missing
                                    // key gives an empty string, so it reads "我的积分：分".
                                    userAccountTxt.setText("我的积分：" + dataObj.optString("Integral") + "分");

                                    paddingTaskList();
                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                            }
                        }
                    });
                }else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);


    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        gotoFirstPage();
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    mDatas = baseBean;
                    adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_account);
                    mListView.setAdapter(adapter);
                    refreshOver();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    refreshOver();
                }
            }
        });
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        gotoNextPage();
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    JSONArray array = baseBean.getJsonObject().optJSONArray("data");
                    JSONArray oldArray = mDatas.getJsonObject().optJSONArray("data");

                    JsonBaseBean.addListJSONArray(oldArray,array);

                    // MyAdapter's getCount and rows read the JSONArray captured in its
                    // constructor, so new rows appear only if addListJSONArray extends oldArray in
                    // place.
                    adapter.setData(mDatas);
                    adapter.notifyDataSetChanged();
                    refreshOver();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        });
    }
    /**
     * List adapter for point records. It keeps the data array of the bean it was built with, and
     * getCount and OnPaddingItemData read that array, not the bean passed back in.
     */
    class MyAdapter extends JsonBeanAdapter{

        JSONArray mDatas;

        public MyAdapter(Context context, JsonBaseBean datas, int layID) {
            super(context, datas, layID);
            mDatas  = datas.getJsonObject().optJSONArray("data");
        }


        @Override
        public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {

            JSONObject object = mDatas.optJSONObject(pos);
            if (object != null) {
                double chengeNumber = object.optDouble("ChengeNumber");
                if(chengeNumber >= 0){
                    holder.logo.setImageResource(R.mipmap.plus);
                    holder.txt1.setText(chengeNumber + "分");
                }else{
                    holder.logo.setImageResource(R.mipmap.reduction);
                    holder.txt1.setText(Math.abs(chengeNumber) + "分");
                }
                holder.txt2.setText(object.optString("ChangeTime"));
                holder.txt3.setText(object.optString("ChangeRemark"));

            }
        }

        @Override
        public void OnInitViewHolder(ViewHolder holder, View root) {
            // Looks up the four row views once per inflated row, so OnPaddingItemData can reuse
            // them through the holder.
            holder.logo = (ImageView)root.findViewById(R.id.item_account_icon);
            holder.txt1 = (TextView)root.findViewById(R.id.item_account_txt1);
            holder.txt2 = (TextView)root.findViewById(R.id.item_account_txt2);
            holder.txt3 = (TextView)root.findViewById(R.id.item_account_txt3);
        }

        @Override
        public int getCount() {
            // A response without a data array gives a count of 0 rather than failing.
            return mDatas != null ? mDatas.length() : 0;
        }
    }
}
