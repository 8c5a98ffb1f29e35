/*
 * Shows a searchable, paged list of resumes for one job and lets each row be viewed, edited,
 * deleted or recommended. A nested list fragment is added into store_frag_container and requests
 * HrResume/Get with the page index, the search text and jobsId. Pressing Enter, tapping the search
 * button or clearing the search box reloads the list from page one. Every screen that can change
 * the list is started for a result on this outer fragment, so a RESULT_OK from any of them also
 * reloads the list. The outer fragment and the inner list share insideListFragment, the search
 * box, and the job and name fields that the row buttons forward.
 */
package com.obsalor.qiutuijianand.fragment.position;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.obsalor.library_main.widget.TopBarLayout;
import org.obsalor.library_main.widget.dialog.OperateDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class RecommendListFragment extends BaseFragment {

    /**
     * The intent keys are: pram1 for the company name, pram2 for the job name, id for the job id
     * that the recommend screen receives, and jobs_id for the job id sent as the list filter.
     */
    public final static String INTENT_KEY_PRAM1 = "pram1";
    public final static String INTENT_KEY_PRAM2 = "pram2";
    public final static String INTENT_KEY_ID = "id";
    public final static String INTENT_KEY_PRAM_JOBS_ID = "jobs_id";

    /**
     * This is assigned only in onCreateViewRequestData. Every use checks it for null, because
     * search and result events can arrive before the inner list exists.
     */
    InsideListFragment insideListFragment;

    private EditText seachEdit;
    private ImageView seachBtn;

    /**
     * These fields are read in onCreateViewRequestData, and each row's recommend button copies
     * them into the recommend screen's extras.
     */
    String corpName; //公司名称
    String jobName; //职位名称

    /**
     * This comes from the "id" extra and is passed on as JobsId. It is separate from jobsId below,
     * which comes from "jobs_id" and filters the list request.
     */
    String jobsid; //职位Id

    public RecommendListFragment() {
        super(true);
    }

    /**
     * The upload, edit and recommend screens are all started with startActivityForResult on this
     * outer fragment, so their results arrive here. The request code is not checked: any RESULT_OK
     * reloads the inner list from page one. For example, the recommend screen's first dialog
     * choice finishes that screen with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && insideListFragment != null)
            insideListFragment.onListPullDownToRefresh(null);
    }

    /**
     * This job id is sent as the jobsId parameter of every list request. It is null when the
     * jobs_id extra is absent.
     */
    String jobsId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jobsId = getActivity().getIntent().getStringExtra(INTENT_KEY_PRAM_JOBS_ID);

        // The host must be a BaseActivity. The top bar's right action opens the upload screen with
        // request code 1, so a successful upload reloads the list through onActivityResult.
        TopBarLayout topBar = ((BaseActivity) getActivity()).getTopBar();
        topBar.getOperationRightView3("上传简历  ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecommendListFragment.this.getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_CV);
                intent.putExtra("title", "上传新简历");
                RecommendListFragment.this.startActivityForResult(intent, 1);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_store, container, false);

        seachEdit = (EditText) root.findViewById(R.id.bar_edit_search);
        seachBtn = (ImageView) root.findViewById(R.id.bar_search_btn);
        seachEdit.setHint("简历姓名和摘要");
        // Enter hides the soft keyboard and reruns the query from page one with the current text.
        // Returning true consumes Enter; other keys return false and pass through.
        seachEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isOnKyeDown = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // peekDecorView returns null when the window has no decor view yet, so the
                    // keyboard is hidden only when there is a window token to pass.
                    View decorView = getActivity().getWindow().peekDecorView();
                    if (decorView != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    if (insideListFragment != null)
                        insideListFragment.onListPullDownToRefresh(null);
                    isOnKyeDown = true;
                }
                return isOnKyeDown;
            }
        });
        seachEdit.addTextChangedListener(textWatcher);
        // The search button does the same as Enter: it hides the keyboard and reloads from page
        // one with the current keyword.
        seachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View decorView = getActivity().getWindow().peekDecorView();
                if (decorView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }
                if (insideListFragment != null)
                    insideListFragment.onListPullDownToRefresh(null);
            }
        });
        return root;
    }

    /**
     * Typing alone sends no query. Only when the box becomes empty does the list reload, so
     * clearing the search restores the unfiltered list.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtil.isEmpty(seachEdit.getText().toString()) && insideListFragment != null)
                insideListFragment.onListPullDownToRefresh(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreateViewRequestData() {
        jobsid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        corpName = getActivity().getIntent().getStringExtra(INTENT_KEY_PRAM1);
        jobName = getActivity().getIntent().getStringExtra(INTENT_KEY_PRAM2);

        replaceFragment(insideListFragment = new InsideListFragment());
    }

    /**
     * The fragment is added through the activity's support FragmentManager, not replaced.
     * commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
     * state, where commit would throw, at the cost of the transaction not being kept in that saved
     * state.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.store_frag_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {

        MyAdapter adapter;
        JsonBaseBean mDatas;

        public InsideListFragment() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();

            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        // The data are stored and bound only when loadingContent() returns true. A
                        // non-zero ret only toasts the server message.
                        if (loadingContent()) {
                            mDatas = baseBean;
                            paddingListData();
                        }
                    } else ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            });
        }

        /**
         * pageIndex comes from getPage(), so callers must move the page before calling this. The
         * keyword is the search text with every space removed, so "java dev" becomes "javadev".
         * The request goes to the network only and shows no progress text.
         */
        private void requestList(SimpleTask.GetTaskCallBack callBack) { //请求网络
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("pageIndex", String.valueOf(getPage()));
            params.put("keyword", seachEdit.getText().toString().replace(" ", ""));

            params.put("jobsId",jobsId);
            RequestObject object = new RequestObject(context, "http://api.recruit.example/Api/HrResume/Get", params);
            task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main);
            listView.setAdapter(adapter);
            listView.setSelector(android.R.color.transparent);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's DeleRecId is looked up by list position in the current data, and
                    // the resume detail screen opens for it. Nothing happens when the response has
                    // no data array.
                    JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
                    if (datas != null) {
                        Intent intent = new Intent(InsideListFragment.this.getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CVDETAILS);
                        intent.putExtra("title", "查看简历");
                        intent.putExtra("key_id", datas.optJSONObject(position).optString("DeleRecId"));
                        startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                    OperateDialog operateDialog = new OperateDialog((BaseActivity) getActivity());
                    operateDialog.setSelectListener(new OperateDialog.SelectListener() {
                        @Override
                        public void onSelect(int select) {
                            // Choice 2 deletes the row's resume by its DeleRecId. Any other choice
                            // opens the edit screen for that resume.
                            if (select == 2) {
                                JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
                                JSONObject itemData = datas.optJSONObject(position);
                                if (itemData != null) {
                                    Context context = InsideListFragment.this.getActivity();
                                    NetGetTask task = new NetGetTask(context);
                                    Map<String, String> params = RequestObject.getParamsMap(context);
                                    params.put("deleRecId", itemData.optString("DeleRecId"));
                                    RequestObject object = new RequestObject(context, "http://api.recruit.example/Api/HrResume/Delete", params);
                                    // After the delete call, the server message is toasted and the
                                    // list reloads from page one, whatever ret came back.
                                    task.doDeleteTask(object, new JsonBaseBean(), "正在努力删除...", new SimpleTask.GetTaskCallBack() {
                                        @Override
                                        public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                                            JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                                            ToastUtil.toast2_bottom(InsideListFragment.this.getActivity(), baseBean.getMsg());
                                            InsideListFragment.this.onListPullDownToRefresh(null);
                                        }
                                    }, SimpleTask.CacheMode.ONLY_NETWORK);
                                }
                            } else {
                                JSONArray datas = mDatas.getJsonObject().optJSONArray("data");
                                JSONObject itemData = datas.optJSONObject(position);
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_UPDATA_CV);
                                intent.putExtra("title", "修改简历");
                                intent.putExtra("key_id", itemData.optString("DeleRecId"));
                                // The edit screen is started on the outer fragment, so a RESULT_OK
                                // from it reaches onActivityResult and reloads the list.
                                RecommendListFragment.this.startActivityForResult(intent, 1);
                            }
                        }
                    });
                    operateDialog.show();

                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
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
                        adapter = new MyAdapter(getActivity(), mDatas, R.layout.list_item_main);
                        mListView.setAdapter(adapter);
                        // a list that was empty shows its rows again
                        choiceSwitch(adapter.getCount());
                        refreshOver();
                    } else ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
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
                        JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                        JSONArray oldDatas = mDatas.getJsonObject().optJSONArray("data");
                        JsonBaseBean.addListJSONArray(oldDatas, newDatas);
                        adapter.setData(mDatas);
                        adapter.notifyDataSetChanged();
                        refreshOver();
                    } else ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            });
        }

        /**
         * The adapter's own mDatas field shadows the outer bean of the same name. It holds the
         * JSONArray taken from the bean at construction, and getCount and row filling both use it.
         */
        class MyAdapter extends JsonBeanAdapter {

            JSONArray mDatas;

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                // optJSONArray gives null when the response has no data array, and getCount then
                // reports 0 rows.
                mDatas = datas.getJsonObject().optJSONArray("data");
            }


            @Override
            public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, final int pos, View root, boolean isInitRoot) {

                holder.txt5.setVisibility(View.GONE);
                final JSONObject object = mDatas.optJSONObject(pos);
                if (object != null) {
                    holder.txt1.setText(object.optString("Name"));
                    holder.txt2.setText(object.optString("GenderDisplay"));
                    holder.txt3.setText(object.optString("WorkRegionDisplay"));
                    // txt4 shows the recommendation time and the job type joined by three spaces.
                    holder.txt4.setText(object.optString("DeleRecTime") + "   " + object.optString("JobstypeDisplay"));

                        holder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(InsideListFragment.this.getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RECOMMEND);
                                intent.putExtra("title", "人才推荐确认");
                                intent.putExtra("JobsId", jobsid);
                                intent.putExtra("DeleRecId", object.optString("DeleRecId"));
                                intent.putExtra("pram1", object.optString("Name"));
                                intent.putExtra("pram2", corpName);
                                intent.putExtra("pram3", jobName);
                                RecommendListFragment.this.startActivityForResult(intent, 1);
                            }
                        });
                        holder.titleTxt.setText("推荐");
                        holder.view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
                holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
                holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);
                holder.txt3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.txt4 = (TextView) root.findViewById(R.id.item_txt4);
                holder.txt5 = (TextView) root.findViewById(R.id.item_txt5);
                holder.titleTxt = (TextView) root.findViewById(R.id.item_txt6);
                holder.view = root.findViewById(R.id.item_main_btn);
            }

            @Override
            public int getCount() {
                return mDatas != null ? mDatas.length() : 0;
            }
        }
    }
}
