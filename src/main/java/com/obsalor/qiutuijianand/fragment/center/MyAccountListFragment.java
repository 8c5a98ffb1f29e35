/*
 * Shows one account's change history. The account is chosen by the "type" and "data" extras of the
 * host activity's intent ("1" cash, "2" bonus, "3" points). onCreateView reads those extras before
 * handing over to the base class, and the later view and request callbacks branch on them. For
 * type "1" the user profile is fetched before the list is shown, because the top button needs its
 * Status. The history itself is an inner TabListFragment added into store_frag_container. It loads
 * pages of changes for the type, resets to page one on pull-down, appends the next page when the
 * last row shows, and steps back a page when a page request fails.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyAccountListFragment extends BaseFragment {

    /**
     * These keys match the extras MyAccountFragment puts on the intent it sends here.
     */
    public static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_KEY_DATA = "data";
    private String type;
    private String data;
    /**
     * This holds the profile response. It is assigned only on type "1", after requestData
     * succeeds, and the cash button's listener reads it.
     */
    JsonBaseBean mData;
    private TextView topTxt1;
    private TextView topTxt2;
    private Button topBtn;

    public MyAccountListFragment() {
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both extras are read before super.onCreateView, so every later callback that branches on
        // type sees the value.
        type = getActivity().getIntent().getStringExtra(INTENT_KEY_TYPE);
        data = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA);

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The house icon in the top bar returns to MainActivity with goto set to 0.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("goto", 0);
                startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_account_list, container, false);

        topTxt1 = (TextView) root.findViewById(R.id.account_top_txt1);
        topTxt2 = (TextView) root.findViewById(R.id.account_top_txt2);
        topBtn = (Button) root.findViewById(R.id.account_top_btn);

        // For type "1", the balance goes in topTxt1 and the button leads to verification or
        // withdrawal, with a link to withdrawal records. Types "2" and "3" show the balance in
        // topTxt2 and a link to daily tasks. Any other type leaves the layout exactly as inflated.
        if ("1".equals(type)) {
            topTxt1.setText(data);
            topTxt2.setVisibility(View.GONE);
            topBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mData is set only on requestData's success path. A Status of "5" opens
                    // withdrawal. Any other value, including the empty string optString gives for
                    // a missing key, opens verification and passes the status along.
                    String status = mData.getJsonObject().optJSONObject("data").optString("Status");
                    if (!"5".equals(status)) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HR_VERIFY);
                        intent.putExtra("title", "实名职业验证");
                        intent.putExtra("status", status);
                        // This uses request code 1.
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WITHDRAWAL);
                        intent.putExtra("title", "申请提现");
                        startActivity(intent);
                    }
                }
            });

            TextView topBtnTxt = (TextView) root.findViewById(R.id.account_top_btn_txt);
            topBtnTxt.setVisibility(View.VISIBLE);
            topBtnTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WITHDRAWAL_RECORD);
                    intent.putExtra("title", "提现记录");
                    startActivity(intent);
                }
            });
        } else if ("2".equals(type) || "3".equals(type)) {
            topTxt1.setVisibility(View.GONE);
            topTxt2.setText(data);
            topBtn.setVisibility(View.GONE);
            // Types 2 and 3 use the second link view, account_top_btn_txt1, and not
            // account_top_btn_txt.
            TextView topBtnTxt = (TextView) root.findViewById(R.id.account_top_btn_txt1);
            topBtnTxt.setVisibility(View.VISIBLE);
            topBtnTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_TASK);
                    intent.putExtra("title", "每日任务");
                    startActivity(intent);
                }
            });
        }

        return root;
    }

    private void requestData() {
        Context activity = getActivity();
        NetGetTask task = new NetGetTask(activity);

        // 添加网络请求参数至map
        Map<String, String> params = RequestObject.getParamsMap(activity);
        // talentguid is sent as an empty value.
        params.put("talentguid", "");

        RequestObject object = new RequestObject(activity,
                "http://service.example/Api/UserInfo/Get",
                params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                // 获取到的数据类型是 JsonBaseBean
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // 判断服务端构建的数据中 错误码字段：ret，0为无错误 其他值代表出现错误
                if (baseBean.getRet() == 0) {
                    // 使用 loadingContent()来控制内容重置
                    if (loadingContent()) {
                        // It is stored before the list is added, so the top button's listener
                        // finds the profile.
                        mData = baseBean;
                        // 载入列表内容
                        replaceFragment(new InsideListFragment());
                    }
                } else {
                    // 判断服务端构建的数据中 错误信息字段：msg，出错则给予Toast提示
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onCreateViewRequestData() {
        // Only the cash account needs the profile. Other types go straight to the list, but still
        // through loadingContent().
        if ("1".equals(type)) {
            requestData();
        } else {
            if (loadingContent()) {
                replaceFragment(new InsideListFragment());
            }
        }
    }

    /**
     * This uses add, not replace, so each call places one more fragment in the container.
     * commitAllowingStateLoss lets a commit made from a late network callback go through after the
     * activity's state is saved, at the cost of that change being lost on restore.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.store_frag_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * It is a non-static inner class so it can read the outer type field. The lint check for
     * fragments the system cannot recreate is suppressed.
     */
    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {

        public InsideListFragment() {
            super(false);
        }

        /**
         * This holds the list response. Later pages are appended into its "data" array.
         */
        JsonBaseBean mDatas;

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            // The first page is loaded when the view is created. On success the data is stored,
            // then the list is filled.
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                    // 获取到的数据类型是 JsonBaseBean
                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                    // 判断服务端构建的数据中 错误码字段：ret，0为无错误 其他值代表出现错误
                    if (baseBean.getRet() == 0) {
                        // 使用 loadingContent()来控制内容重置
                        if (loadingContent()) {
                            mDatas = baseBean;
                            // 调用 paddingListData方法将会直接重置内容区域
                            paddingListData();
                        }
                    } else {
                        // 判断服务端构建的数据中 错误信息字段：msg，出错则给予Toast提示
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            });
        }

        private void requestList(SimpleTask.GetTaskCallBack callBack) {
            Context activity = getActivity();
            NetGetTask task = new NetGetTask(activity);

            // 添加网络请求参数至map
            Map<String, String> params = RequestObject.getParamsMap(activity);
            // The page index is moved by gotoFirstPage, gotoNextPage or gotoPrePage before each
            // request, so the page is chosen by the caller.
            params.put("pageIndex", String.valueOf(getPage()));
            // The outer fragment's type picks which account's history comes back. This is the same
            // endpoint MyAccountFragment calls for the summary.
            params.put("type", MyAccountListFragment.this.type);

            RequestObject object = new RequestObject(activity,
                    "http://service.example/Api/UserAccount/Get",
                    params);

            task.doTask(object, new JsonBaseBean(), "", callBack,  SimpleTask.CacheMode.ONLY_NETWORK);
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);

            // The adapter is kept in a field so the pull-down and paging callbacks can replace or
            // update it.
            adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_account);
            listView.setAdapter(adapter);
            // The transparent selector removes the pressed highlight from rows.
            listView.setSelector(android.R.color.transparent);
        }

        MyAdapter adapter;

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            // The page goes back to the first before the request. On success the whole data set
            // and the adapter are replaced. Both branches call refreshOver, so the refresh ends
            // either way.
            gotoFirstPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                    // 获取到的数据类型是 JsonBaseBean
                    JsonBaseBean baseBean = (JsonBaseBean) data.datas;
                    // 判断服务端构建的数据中 错误码字段：ret，0为无错误 其他值代表出现错误
                    if (baseBean.getRet() == 0) {
                        mDatas = baseBean;
                        // 重新设置适配器以重置列表内容
                        adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_account);
                        mListView.setAdapter(adapter);
                        refreshOver();
                    } else {
                        // 判断服务端构建的数据中 错误信息字段：msg，出错则给予Toast提示
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                        refreshOver();
                    }
                }
            });
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            // The page advances before the request and goes back on error, so the next attempt
            // asks for the same page. For example, at page 2 this requests page 3; if ret is
            // non-zero, the page returns to 2.
            gotoNextPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    // 获取到的数据类型是 JsonBaseBean
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    // 判断服务端构建的数据中 错误码字段：ret，0为无错误 其他值代表出现错误
                    if (baseBean.getRet() == 0) {
                        JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                        JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
                        // 添加数据至旧数据
                        JsonBaseBean.addListJSONArray(oldDatas, newDatas);
                        adapter.setData(mDatas);
                        adapter.notifyDataSetChanged();
                        refreshOver();
                    } else {
                        // 判断服务端构建的数据中 错误信息字段：msg，出错则给予Toast提示
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                        gotoPrePage();
                        refreshOver();
                    }
                }
            });
        }

        /**
         * This renders each entry of the response's "data" array as a row with an icon, an amount,
         * a time and a remark.
         */
        class MyAdapter extends JsonBeanAdapter {

            JSONArray mDatas;

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                // The "data" array is cached here. It is null if the response has none, and
                // getCount then reports zero rows.
                mDatas = datas.getJsonObject().optJSONArray("data");
            }

            @Override
            public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas,
                                          int pos, View root, boolean isInitRoot) {
                // optJSONObject gives null for a missing or non-object entry, and such a row is
                // not filled.
                JSONObject object = mDatas.optJSONObject(pos);

                if (object != null) {
                    // The sign picks the icon and the text shows the magnitude. For example, -20.5
                    // gives the reduction icon and "20.5元". A missing value gives NaN; NaN >= 0 is
                    // false, so that row gets the reduction icon and "NaN元".
                    double chengeNumber = object.optDouble("ChengeNumber");

                    if (chengeNumber >= 0) {
                        holder.logo.setImageResource(R.mipmap.plus);
                        holder.txt1.setText(Math.abs(chengeNumber) + "元");
                    } else {
                        holder.logo.setImageResource(R.mipmap.reduction);
                        holder.txt1.setText(Math.abs(chengeNumber) + "元");
                    }

                    holder.txt2.setText(object.optString("ChangeTime"));
                    holder.txt3.setText(object.optString("ChangeRemark"));
                }
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                // This binds the four row views once per holder, and OnPaddingItemData then fills
                // them per position.
                holder.logo = (ImageView) root.findViewById(R.id.item_account_icon);
                holder.txt1 = (TextView) root.findViewById(R.id.item_account_txt1);
                holder.txt2 = (TextView) root.findViewById(R.id.item_account_txt2);
                holder.txt3 = (TextView) root.findViewById(R.id.item_account_txt3);
            }

            @Override
            public int getCount() {
                return mDatas != null ? mDatas.length() : 0;
            }
        }
    }
}
