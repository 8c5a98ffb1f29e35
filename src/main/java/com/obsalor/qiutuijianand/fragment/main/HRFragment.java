/*
 * Shows a paged list of HR profiles loaded from a web API, with a search box and gender, city and
 * industry pickers above an inner list fragment. Each picker stores its chosen code in a string
 * field on the outer fragment and then reloads the first page. The inner fragment's requestList
 * reads those fields and the search text on every request, so filters and keyword always travel
 * together. Tapping a row opens a detail screen for a result, and an OK result reloads the list in
 * place at its current length. Scrolling to the last row appends the next page of 20.
 */
package com.obsalor.qiutuijianand.fragment.main;

import android.annotation.SuppressLint;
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

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;
import com.obsalor.qiutuijianand.popupwindow.DoubleListPopupWindow;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.obsalor.library_main.widget.dialog.GenderSelectDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * Holds the header widgets and the filter state, while the list itself lives in
 * InsideListFragment, which reads these fields directly when it builds each request.
 */
@SuppressWarnings("ALL")
public class HRFragment extends BaseFragment {

    private View sexFrame;
    private View cityFrame;
    private View industryFrame;
    private TextView sexTxt;
    private TextView cityTxt;
    private TextView industryTxt;

    private EditText seachEdit;
    private ImageView seachBtn;

    /**
     * Stays null until onCreateViewRequestData creates it; every click and key handler below calls
     * it without a null check, and only the text watcher guards against null.
     */
    private InsideListFragment insideListFragment;
    public HRFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hr, parent, false);
        sexFrame = root.findViewById(R.id.frag_hr_sex_frame);
        cityFrame = root.findViewById(R.id.frag_hr_city_frame);
        industryFrame = root.findViewById(R.id.frag_hr_industry_frame);
        sexTxt = (TextView) root.findViewById(R.id.frag_hr_sex_txt);
        cityTxt = (TextView) root.findViewById(R.id.frag_hr_city_txt);
        industryTxt = (TextView) root.findViewById(R.id.frag_hr_industry_txt);

        seachEdit = (EditText) root.findViewById(R.id.bar_edit_search);
        seachBtn = (ImageView) root.findViewById(R.id.bar_search_btn);
        seachEdit.setHint("搜索姓名或个人简介");

        // Enter acts as a search: it hides the soft keyboard and reloads from page one. Returning
        // true consumes the key, so the EditText does not handle Enter itself.
        seachEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean insered = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // peekDecorView returns null when the window has no decor view yet, hence the
                    // check before asking for its token.
                    View view = getActivity().getWindow()
                            .peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
                    }
                    // Passing null is harmless because the override of onListPullDownToRefresh
                    // below never reads its argument and uses mListView instead.
                    insideListFragment.onListPullDownToRefresh(null);
                    insered = true;
                }
                return insered;
            }
        });
        seachEdit.addTextChangedListener(textWatcher);
        // Same keyboard-hiding and reload steps as the Enter key, for the search icon.
        seachBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭软键盘
                View view = getActivity().getWindow()
                        .peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
                insideListFragment.onListPullDownToRefresh(null);
            }
        });

        sexFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GenderSelectDialog dialog = new GenderSelectDialog(
                        (BaseActivity) getActivity(), true);
                dialog.setSelectListener(new GenderSelectDialog.GenderSelectListener() {
                    @Override
                    public void onGenderSelect(int gender) {
                        // Maps the dialog's constants to the request codes: man sends "1", woman
                        // "0", and GENDER_LIMIT sends "10", the field's starting value. Any other
                        // value changes nothing and triggers no reload.
                        if (gender == GenderSelectDialog.GENDER_MAN) {
                            HRFragment.this.gender = "1";
                            sexTxt.setText("男");
                            insideListFragment.onListPullDownToRefresh(null);
                        } else if (gender == GenderSelectDialog.GENDER_WOMAN) {
                            HRFragment.this.gender = "0";
                            sexTxt.setText("女");
                            insideListFragment.onListPullDownToRefresh(null);
                        } else if (gender == GenderSelectDialog.GENDER_LIMIT) {
                            HRFragment.this.gender = "10";
                            sexTxt.setText("不限");
                            insideListFragment.onListPullDownToRefresh(null);
                        }
                    }
                });
                dialog.show();
            }
        });

        cityFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getActivity();
                // The same popup class serves city and industry; the third argument and the
                // allName label select which list it shows, and the chosen id goes into place.
                DoubleListPopupWindow cityPopupWindow = new DoubleListPopupWindow(
                        context, MyGlobal.screenWidth, "5");
                cityPopupWindow
                        .setOnItemClick(new DoubleListPopupWindow.CityPopupWindowOnItemClick() {

                            @Override
                            public void OnItemClick(
                                    DoubleListPopupWindow.DataBean.Data cityBean) {
                                // The chosen item's id is sent as the place parameter on every
                                // later request until another city is picked.
                                place = cityBean.getId();
                                cityTxt.setText(cityBean.getName());
                                insideListFragment.onListPullDownToRefresh(null);
                            }
                        });
                cityPopupWindow.allName = "城市";
                // The last argument is 185dp converted to pixels for the current screen density,
                // so the offset scales across devices.
                cityPopupWindow.showAtLocation(getRoot(), Gravity.NO_GRAVITY,
                        DensityUtil.dip2px(context, 185.0F));
            }
        });

        industryFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getActivity();
                DoubleListPopupWindow industryPopupWindow = new DoubleListPopupWindow(
                        context, MyGlobal.screenWidth, "3");
                industryPopupWindow
                        .setOnItemClick(new DoubleListPopupWindow.CityPopupWindowOnItemClick() {

                            @Override
                            public void OnItemClick(
                                    DoubleListPopupWindow.DataBean.Data industryBean) {
                                // Same flow as the city picker, but the id goes into industry and
                                // the popup is built with "3".
                                HRFragment.this.industry = industryBean.getId();
                                industryTxt.setText(industryBean.getName());
                                insideListFragment.onListPullDownToRefresh(null);
                            }
                        });
                industryPopupWindow.allName = "行业";
                industryPopupWindow.showAtLocation(getRoot(), Gravity.NO_GRAVITY,
                        DensityUtil.dip2px(context, 185.0F));
            }
        });


        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here rather than in the inner fragment because the row click starts the
        // detail screen through HRFragment.this; any RESULT_OK, whatever the request code,
        // triggers a full-length reload.
        if (resultCode == android.app.Activity.RESULT_OK) {
            insideListFragment.toRefresh();
        }
    }

    /**
     * Starting filter codes sent before the user picks anything; each picker overwrites one of
     * them.
     */
    String gender = "10";
    String place = "0";
    String industry = "0";
    @Override
    protected void onCreateViewRequestData() {
        // The list fragment is created only when data loading begins, which is what makes
        // insideListFragment non-null.
        insideListFragment = new InsideListFragment();
        replaceFragment(insideListFragment);
    }

    /**
     * Uses add, not replace, on the activity's fragment manager, so each call stacks another
     * fragment into hr_frag_container.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.hr_frag_container, fragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, at
        // the cost of the transaction being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {

        /**
         * The bean from the latest successful load; next-page rows are appended into its data
         * array, and the row click listener reads from it.
         */
        JsonBaseBean mDatas;
        MyAdapter adapter;

        public InsideListFragment() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            // First load of one page of 20. Ret 0 is success, 10002 is handled as an ended
            // session, and any other code shows the server's message.
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if(baseBean.getRet() == 0){
                        // Rows are stored and drawn only when loadingContent() allows it;
                        // otherwise the response is dropped.
                        if (loadingContent()) {
                            mDatas = baseBean;
                            paddingListData();
                        }
                    }else if(baseBean.getRet() == 10002){
                        // The stored session is cleared, the login screen opens, and this activity
                        // finishes with RESULT_OK so the screen that opened it can react.
                        SessionUtils.clearSession(getActivity());
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                        intent.putExtra("title", "登录");
                        startActivity(intent);
                        getActivity().setResult(android.app.Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, "20");
        }

        /**
         * Builds every list request from the shared filters. The page index comes from getPage(),
         * so callers move the page with gotoFirstPage or gotoNextPage before calling. Responses
         * come only from the network, never from cache.
         */
        private void requestList(SimpleTask.GetTaskCallBack callBack, String pagesize) {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            params.put("pageIndex", String.valueOf(getPage()));
            // All spaces are stripped, so "john doe" is sent as "johndoe"; an empty box sends an
            // empty keyword.
            params.put("keyword", seachEdit.getText().toString().replace(" ",""));
            params.put("gender", gender);
            params.put("place", place);
            params.put("industry", industry);
            params.put("pagesize", pagesize);
            RequestObject object = new RequestObject(context, "http://api.example/Api/UserInfo/Get", params);
            task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            adapter = new MyAdapter(getActivity(), mDatas,
                    R.layout.list_item_hr);
            listView.setAdapter(adapter);
            // The listener reads the fragment's mDatas on each click, not the adapter's array, so
            // it follows whichever bean the latest reload stored.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> list, View view,
                                        int position, long id) {
                    JSONArray array = mDatas.getJsonObject().optJSONArray("data");
                    JSONObject object = array.optJSONObject(position);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HR_DETAIL);
                    intent.putExtra("key_id", object.optString("TalentGuId"));
                    intent.putExtra("title", "HR");
                    // A DeleRecId of "0" opens the detail screen in "add" mode; any other value,
                    // including a missing one that optString turns into "", opens it in "remove".
                    // The raw id is passed either way.
                    if("0".equals(object.optString("DeleRecId"))){
                        intent.putExtra("op", "add");
                    }else{
                        intent.putExtra("op", "remove");
                    }
                    intent.putExtra("dele_rec_id", object.optString("DeleRecId"));
                    // Started from the outer fragment with request code 1, so its onActivityResult
                    // handles the return.
                    HRFragment.this.startActivityForResult(intent, 1);
                }
            });
        }

        /**
         * The adapter keeps its own JSONArray apart from the bean given to the base class;
         * getCount and row binding use only that array.
         */
        class MyAdapter extends JsonBeanAdapter {

            /**
             * Taken from the bean's "data" key at construction and replaced through setJSONArray;
             * null when the key is missing, which makes getCount return 0.
             */
            JSONArray mDatas;

            public void setJSONArray(JSONArray datas) {
                this.mDatas = datas;
            }

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                mDatas = datas.getJsonObject().optJSONArray("data");
            }

            @Override
            public void OnPaddingItemData(ViewHolder holder,
                                          JsonBaseBean datas, int position, View convertView,
                                          boolean isInitRoot) {
                // optJSONObject returns null for a position outside the array or a non-object
                // entry, and the row is then left as the recycled view last showed it.
                JSONObject object = mDatas.optJSONObject(position);
                if (object != null) {

                    holder.txt1.setText(object.optString("RealName"));
                    holder.txt2.setText(object.optString("PostName"));

                    holder.txt3.setText(object.optString("PlaceDisplay"));
                    holder.txt4.setText(object.optString("WorkedIndustryDisplay"));
                    ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("HeadPortrait"), holder.logo, R.drawable.loading);

                    // The item_main_btn view is shown only for rows whose DeleRecId is "0", the
                    // same test that picks "add" mode on click.
                    if ("0".equals(object.optString("DeleRecId"))) {
                        holder.view.setVisibility(View.VISIBLE);
                    } else {
                        holder.view.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View v) {

                holder.txt1 = (TextView) v.findViewById(R.id.item_hr_txt1);
                holder.txt2 = (TextView) v.findViewById(R.id.item_hr_txt2);
                holder.txt3 = (TextView) v.findViewById(R.id.item_hr_txt3);
                holder.txt4 = (TextView) v.findViewById(R.id.item_hr_txt4);
                // holder.view is the one control toggled per row.
                holder.view = v.findViewById(R.id.item_main_btn);

                holder.logo = (ImageView) v.findViewById(R.id.hr_thumbnail);
            }

            @Override
            public int getCount() {
                return mDatas != null ? mDatas.length() : 0;
            }

        }

        /**
         * A refresh that keeps the current list length, used after returning from the detail
         * screen.
         */
        public void toRefresh() {
            // Computed before gotoFirstPage resets the page, so one request reloads every row
            // already shown: on page 3 this asks for 60 rows from the first page, and the list
            // keeps its length after returning from the detail screen. The page goes back to 3 once
            // the request is built, so the next load asks for page 4.
            int pages = getPage();
            int pagesize = pages * 20;
            gotoFirstPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if(baseBean.getRet() == 0){
                        mDatas = baseBean;
                        // Swaps the data into the existing adapter instead of building a new one,
                        // then tells the list to redraw.
                        adapter.setJSONArray(mDatas.getJsonObject().optJSONArray("data"));
                        adapter.notifyDataSetChanged();
                        refreshOver();
                        choiceSwitch(adapter.getCount());
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, ""+pagesize);
            setPage(pages);
        }

        @Override
        public void onListPullDownToRefresh(ListView listView) {
            // Resets to page one before the request is built, so filters and keyword are applied
            // from the start.
            gotoFirstPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if(baseBean.getRet() == 0){
                        mDatas = baseBean;
                        // A new adapter replaces the old one each time; the click listener set in
                        // onPaddingListData stays on mListView and keeps working through mDatas.
                        adapter = new MyAdapter(getActivity(), mDatas,
                                R.layout.list_item_hr);
                        mListView.setAdapter(adapter);
                        refreshOver();
                        choiceSwitch(adapter.getCount());
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, "20");
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            // Advances the page before building the request, so pageIndex names the page being
            // fetched.
            gotoNextPage();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if(baseBean.getRet() == 0){
                        JSONArray array = baseBean.getJsonObject().optJSONArray("data");
                        JSONArray array1 = mDatas.getJsonObject().optJSONArray("data");
                        // The new page's rows are appended in place into the stored bean's data
                        // array, then the adapter is given that bean and redrawn.
                        JsonBaseBean.addListJSONArray(array1, array);
                        adapter.setData(mDatas);
                        adapter.notifyDataSetChanged();
                        refreshOver();
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                        // Steps the page back after a failed fetch, so the next scroll to the end
                        // asks for the same page again.
                        gotoPrePage();
                        refreshOver();
                    }
                }
            }, "20");
        }
    }

    /**
     * Reacts only when the box becomes empty: clearing the text reloads page one with no keyword,
     * while typing does not search until Enter or the icon.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String textStr = seachEdit.getText().toString();
            if (StringUtil.isEmpty(textStr)) {
                // This watcher is attached while the view is built, and the list fragment may not
                // exist yet when it fires.
                if(insideListFragment!=null){
                    insideListFragment.onListPullDownToRefresh(null);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
