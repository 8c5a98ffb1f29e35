/*
 * Shows a company account's balance and a paged list of its balance changes, and opens the top-up
 * screen. The outer fragment reads the company id, name and starting balance from the hosting
 * activity's intent. Once loaded, it adds an inner list fragment to the page. A top-up that comes
 * back with RESULT_OK under request code 100 does three things: it fetches the company record
 * again to update the balance label, reloads the inner list from page one, and raises the static
 * refresh flag. The inner fragment pages through account records by company id, appends later
 * pages to the first page's array, and offers deletion by long press.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.obsalor.library_main.widget.dialog.OperateDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CorpAccountFragment extends BaseFragment {
    /**
     * Filled from the activity intent in onCreateView. corpguid keys every request here, and money
     * is shown only as the starting balance until a top-up replaces it.
     */
    private String type;
    private String corpguid;
    private String money;
    private String corpname;

    public static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_MONEY = "money";
    public static final String INTENT_KEY_CORP_NAME = "corp_name";

    /**
     * Public static flag set to true after each confirmed top-up; this class never sets it back to
     * false.
     */
    public static boolean refresh = false;

    private Button topBtn;
    private TextView topTxt1, topTxt2;

    public CorpAccountFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Extras come from the hosting activity's intent, not fragment arguments, so the activity
        // must be started with these keys. The top-up screen reads "id" and "corp_name" the same
        // way.
        type = getActivity().getIntent().getStringExtra(INTENT_KEY_TYPE);
        corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        money = getActivity().getIntent().getStringExtra(INTENT_KEY_MONEY);
        corpname = getActivity().getIntent().getStringExtra(INTENT_KEY_CORP_NAME);

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house icon in the top bar opens MainActivity with goto set to 0.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("goto", 0);
                startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_corp_account, container, false);

        topTxt1 = (TextView) root.findViewById(R.id.account_top_txt1);
        topTxt2 = (TextView) root.findViewById(R.id.account_top_txt2);

        // Shows the balance handed in by the launcher, e.g. money "120.5" displays as "120.5元".
        // After a top-up, the server's AccountBalance overwrites it.
        topTxt2.setText(money + "元");

        topBtn = (Button) root.findViewById(R.id.account_top_btn);
        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CORP_ACCOUNT_TOPUP);
                intent.putExtra("title", "公司账号充值");
                intent.putExtra("id", corpguid);
                intent.putExtra("corp_name", corpname);
                // Request code 100 ties this launch to the check in onActivityResult. The company
                // id and name are passed under the keys the top-up screen reads.
                startActivityForResult(intent, 100);

            }
        });


        return root;
    }

    /**
     * Set in onCreateViewRequestData so a later top-up can ask the list to reload; stays null
     * until then, which the check in onActivityResult allows for.
     */
    InsideListFragment insideListFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed top-up (code 100 and RESULT_OK) refreshes anything; a cancelled one
        // leaves the balance label and list as they were.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("corpguid", corpguid);
            RequestObject object = new RequestObject(context, "http://api.service.example/Api/Corp/Get", params);
            // Fetches the company record by corpguid from the network only, with an empty progress
            // message.
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    // ret 0 counts as success. Then data.AccountBalance replaces the label, e.g.
                    // "300" shows "300元"; any other ret toasts the server's msg.
                    if (baseBean.getRet() == 0) {
                        JSONObject object = baseBean.getJsonObject().optJSONObject("data");

                        topTxt2.setText(object.optString("AccountBalance") + "元");
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);

            // Null is passed as the ListView because the inner override works on its own mListView
            // and never reads the argument.
            if (insideListFragment != null) {
                insideListFragment.onListPullDownToRefresh(null);
            }
            refresh = true;
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        // Keeps a reference to the inner fragment while adding it, so onActivityResult can reach
        // it.
        replaceFragment(insideListFragment = new InsideListFragment());
    }

    protected void replaceFragment(Fragment fragment) {
        // Uses the activity's fragment manager and adds into store_frag_container, rather than
        // nesting through a child manager.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.store_frag_container, fragment);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * Non-static so it can read the outer corpguid; the lint rule that fragments be public static
     * classes is silenced here.
     */
    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {

        MyAdapter adapter;
        /**
         * Holds the first page's whole response. Later pages are merged into its data array, so
         * the adapter and the long-press handler index one array.
         */
        JsonBaseBean mDatas;

        public InsideListFragment() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        // The data is stored before paddingListData runs, because
                        // onPaddingListData builds the adapter from mDatas. Failures only show the
                        // server message.
                        if (loadingContent()) {
                            mDatas = baseBean;
                            paddingListData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            });
        }

        /**
         * Shared by first load, pull-down and paging. It sends getPage() with the company id, so
         * each caller must move the page first.
         */
        private void requestList(SimpleTask.GetTaskCallBack callBack) {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("pageIndex", String.valueOf(getPage()));
            params.put("corpguid", corpguid);
            RequestObject object = new RequestObject(context, "http://api.service.example/Api/CorpAccount/Get", params);
            task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
        }

        @Override
        protected void onPaddingListData(final ListView listView) {
            super.onPaddingListData(listView);
            adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_account);
            listView.setAdapter(adapter);
            listView.setSelector(android.R.color.transparent);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONArray array = mDatas.getJsonObject().optJSONArray("data");
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A long press opens the operation dialog. Only OPERATE_2 starts a deletion;
                    // any other choice does nothing.
                    OperateDialog operateDialog = new OperateDialog((BaseActivity) getActivity());
                    operateDialog.setSelectListener(new OperateDialog.SelectListener() {
                        @Override
                        public void onSelect(int select) {
                            if (select == OperateDialog.OPERATE_2) {
                                JSONArray array = mDatas.getJsonObject().optJSONArray("data");
                                // position indexes the merged data array. optJSONObject gives null
                                // for a position past its end, and then no request is sent.
                                JSONObject itemData = array.optJSONObject(position);
                                if (itemData != null) {
                                    Context context = getActivity();
                                    NetGetTask task = new NetGetTask(context);
                                    Map<String, String> params = RequestObject.getParamsMap(context);
                                    params.put("deleRecId", itemData.optString("DeleRecId"));    // -- 删除数据行ID
                                    RequestObject object = new RequestObject(context, "http://api.service.example/Api/HrResume/Delete", params);
                                    task.doDeleteTask(object, new JsonBaseBean(), "正在努力删除...", new SimpleTask.GetTaskCallBack() {
                                        @Override
                                        public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                                            JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                                            ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                                            // After showing the server's message, the list reloads
                                            // from page one whatever ret the delete returned.
                                            onListPullDownToRefresh(null);
                                        }
                                    }, SimpleTask.CacheMode.ONLY_NETWORK);
                                }
                            }
                        }
                    });
                    operateDialog.show();
                    // Returning true consumes the long press, so the item click listener is not
                    // fired as well.
                    return true;
                }
            });
        }

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            // Resets to the first page before requesting. Data and adapter are then both replaced,
            // which drops any pages appended earlier.
            gotoFirstPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        mDatas = baseBean;
                        adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_account);
                        mListView.setAdapter(adapter);
                        // refreshOver is reached only when ret is 0; on failure only a toast is
                        // shown.
                        refreshOver();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            });
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            // Advances the page before the shared request, so it fetches the next page instead of
            // repeating the current one.
            gotoNextPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                        JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
                        // Merges into the array taken from mDatas, the same array object the
                        // adapter took in its constructor. notifyDataSetChanged then redraws the
                        // longer list.
                        JsonBaseBean.addListJSONArray(oldDatas, newDatas);
                        adapter.setData(mDatas);
                        adapter.notifyDataSetChanged();
                        refreshOver();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            });
        }

        class MyAdapter extends JsonBeanAdapter {

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                // Keeps the bean's data array itself; getCount and OnPaddingItemData both index
                // it, and a missing array gives a count of 0.
                mDatas = datas.getJsonObject().optJSONArray("data");
            }

            JSONArray mDatas;

            @Override
            public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
                JSONObject object = mDatas.optJSONObject(pos);
                if (object != null) {
                    // optDouble yields NaN for a missing or non-numeric value, and NaN >= 0 is
                    // false, so such rows get the reduction icon. For example, -50 shows the
                    // reduction icon and "-50.0元".
                    double chengeNumber = object.optDouble("ChengeNumber");
                    if (chengeNumber >= 0) {
                        holder.logo.setImageResource(R.mipmap.plus);
                    } else {
                        holder.logo.setImageResource(R.mipmap.reduction);
                    }
                    holder.txt1.setText(chengeNumber + "元");
                    holder.txt2.setText(object.optString("ChangeTime"));
                    holder.txt3.setText(object.optString("ChangeRemark"));
                }
            }

            @Override
            public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
                // Binds the four views of list_item_account once per row view; OnPaddingItemData
                // fills them for each position.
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
