/*
 * Lets the user drill down through a three-level occupation list, where each level is its own
 * DetailActivity hosting this fragment, and pick an occupation at the last level. The intent's
 * data type sets the level, and its data id names the parent whose children are fetched. A nested
 * list fragment loads those children; on levels one and two, a row tap starts the next level for a
 * result. At level three, checkboxes write a per-item "1"/"0" flag and fill numbered slots in one
 * private SharedPreferences file, and the slot views above the list reload from that file in
 * onResume. When a level finishes with RESULT_OK, each level waiting below it also sets RESULT_OK
 * and finishes, so confirming closes the whole chain.
 */
package com.obsalor.qiutuijianand.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class PositionSelectAloneFragment extends TabListFragment {

    public PositionSelectAloneFragment() {
        super(true);
    }

    /**
     * Name of the one preferences file that holds both the slot keys (IndustryN_name /
     * IndustryN_id) and the per-item check flags keyed by the raw item id. Every static helper
     * below reads or writes only this file.
     */
    public static final String SHARED_PREFERENCES_NAME = "PositionSelectAloneFragmentCache";

    /**
     * Parent id from the intent, sent as the request's parent parameter; it is null if the
     * launching intent put no id extra.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The level is read here, before the nested list is built, because the row layout, item
        // clicks and checkboxes all branch on it; a missing extra means level one.
        dataType = getActivity().getIntent().getIntExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level1);
        id = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA_ID);

        // Only the last level gets a confirm button. It ends this activity with RESULT_OK, which
        // onActivityResult in each earlier level turns into its own RESULT_OK and finish.
        if (dataType == DATA_TYPE_level3) {
            ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("确认  ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the child level is passed up the chain whatever the request code. Any other
        // result, such as a back press, leaves this level open so the user can pick another entry.
        if (resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    public static final String INTENT_KEY_DATA_TYPE = "data_type";
    public static final String INTENT_KEY_DATA_ID = "data_id";


    /**
     * Drill-down depth: levels one and two navigate on item click, and level three shows
     * checkboxes for picking.
     */
    public static final int DATA_TYPE_level1 = 1;
    public static final int DATA_TYPE_level2 = 2;
    public static final int DATA_TYPE_level3 = 3;

    private int dataType = DATA_TYPE_level1;

    /**
     * Slot views for the chosen occupations. A view's tag holds the stored item id when the slot
     * is filled and is null when it is empty; the click and delete logic test the tag, not the
     * text.
     */
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_industry_select, container, false);
        txt1 = (TextView) root.findViewById(R.id.industry_select_txt1);
        // Tapping a filled slot sets that item's check flag to "0", then removes it from the slots
        // so that later slots shift up. An empty slot (null tag) ignores the tap.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt1.getTag() != null) {
                    storeData(getActivity(), (String) txt1.getTag(), "0");
                    deleteItem((String) txt1.getTag());
                    // Redraws the list so the checkbox of the item just removed shows as
                    // unchecked.
                    // the list may not have loaded yet
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });
        txt2 = (TextView) root.findViewById(R.id.industry_select_txt2);
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt2.getTag() != null) {
                    storeData(getActivity(), (String) txt2.getTag(), "0");
                    deleteItem((String) txt2.getTag());
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });
        ((View)txt2.getParent()).setVisibility(View.INVISIBLE);
        txt3 = (TextView) root.findViewById(R.id.industry_select_txt3);
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt3.getTag() != null) {
                    storeData(getActivity(), (String) txt3.getTag(), "0");
                    deleteItem((String) txt3.getTag());
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });
        ((View)txt3.getParent()).setVisibility(View.INVISIBLE);
        ((TextView)root.findViewById(R.id.industry_select_top)).setText("已选职业：");
        return root;
    }

    @Override
    public void onResume() {
        // Rebuilds the slots from preferences on every resume, so a pick made at a deeper level or
        // in an earlier session shows up here. A slot counts as filled only when its stored name
        // is non-empty, and its tag then comes from the matching id key.
        super.onResume();
        String industry1_name = extractData(getActivity(), "Industry1_name");
        if (!StringUtil.isEmpty(industry1_name)) {
            txt1.setText(industry1_name);
            txt1.setTag(extractData(getActivity(), "Industry1_id"));
        } else {
            txt1.setText("职业1");
            txt1.setTag(null);
        }
        String industry2_name = extractData(getActivity(), "Industry2_name");
        if (!StringUtil.isEmpty(industry2_name)) {
            txt2.setText(industry2_name);
            txt2.setTag(extractData(getActivity(), "Industry2_id"));
        } else {
            txt2.setText("职业2");
            txt2.setTag(null);
        }
        String industry3_name = extractData(getActivity(), "Industry3_name");
        if (!StringUtil.isEmpty(industry3_name)) {
            txt3.setText(industry3_name);
            txt3.setTag(extractData(getActivity(), "Industry3_id"));
        } else {
            txt3.setText("职业3");
            txt3.setTag(null);
        }

    }

    InsideListFragment insideListFragment;

    @Override
    protected void onCreateViewRequestData() {
        // The list lives in a child fragment placed in this layout's container. The field is kept
        // so that slot taps can refresh its adapter.
        insideListFragment = new InsideListFragment();
        replaceFragment(insideListFragment);
    }

    /**
     * Despite its name, this adds the fragment rather than replacing what is in the container.
     * commitAllowingStateLoss lets the commit run even after the activity has saved its state,
     * though the transaction can then be lost if that state is restored.
     */
    protected void replaceFragment(Fragment fragment) {
        //提交展示的Fragment
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.industry_select_container, fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Removes itemID from whichever slot holds it and shifts the filled slots after it up by one,
     * so filled slots stay contiguous from slot one. Values are copied from preferences, and the
     * last slot that was filled gets a placeholder with an empty stored name and id. For example,
     * [A, B, C] with A removed becomes [B, C, empty], and [A, B] with B removed becomes [A,
     * empty]; an id found in no slot changes nothing.
     */
    private void deleteItem(String itemID) {
        if (txt1.getTag() != null && ((String)txt1.getTag()).equals(itemID)) {
            // Slot three is tested first: if it is filled, slot two is filled as well, so both
            // move up one place.
            if (txt3.getTag() != null) {
                //清空1，将2放入1，将3放入2，清空3
                String name1 = extractData(getActivity(), "Industry2_name");
                String id1 = extractData(getActivity(), "Industry2_id");
                txt1.setText(name1);
                storeData(getActivity(), "Industry1_name", name1);
                storeData(getActivity(), "Industry1_id", id1);
                txt1.setTag(id1);

                String name = extractData(getActivity(), "Industry3_name");
                String id = extractData(getActivity(), "Industry3_id");
                txt2.setText(name);
                storeData(getActivity(), "Industry2_name", name);
                storeData(getActivity(), "Industry2_id", id);
                txt2.setTag(id);

                txt3.setText("行业3");
                storeData(getActivity(), "Industry3_name", "");
                storeData(getActivity(), "Industry3_id", "");
                txt3.setTag(null);
            } else if (txt2.getTag() != null) {
                //清空1，将2放入1，清空2、3
                String name1 = extractData(getActivity(), "Industry2_name");
                String id1 = extractData(getActivity(), "Industry2_id");
                txt1.setText(name1);
                storeData(getActivity(), "Industry1_name", name1);
                storeData(getActivity(), "Industry1_id", id1);
                txt1.setTag(id1);

                txt2.setText("行业2");
                storeData(getActivity(), "Industry2_name", "");
                storeData(getActivity(), "Industry2_id", "");
                txt2.setTag(null);

                txt3.setText("行业3");
                storeData(getActivity(), "Industry3_name", "");
                storeData(getActivity(), "Industry3_id", "");
                txt3.setTag(null);
            } else {
                txt1.setText("行业1");
                storeData(getActivity(), "Industry1_name", "");
                storeData(getActivity(), "Industry1_id", "");
                txt1.setTag(null);
            }
        } else if (txt2.getTag() != null && ((String)txt2.getTag()).equals(itemID)) {
            if (txt3.getTag() != null) {
                //清空2，将3放入2，清空3
                String name = extractData(getActivity(), "Industry3_name");
                String id = extractData(getActivity(), "Industry3_id");
                txt2.setText(name);
                storeData(getActivity(), "Industry2_name", name);
                storeData(getActivity(), "Industry2_id", id);
                txt2.setTag(id);

                txt3.setText("行业3");
                storeData(getActivity(), "Industry3_name", "");
                storeData(getActivity(), "Industry3_id", "");
                txt3.setTag(null);
            } else {
                txt2.setText("行业2");
                storeData(getActivity(), "Industry2_name", "");
                storeData(getActivity(), "Industry2_id", "");
                txt2.setTag(null);
            }
        } else if (txt3.getTag() != null && ((String)txt3.getTag()).equals(itemID)) {
            //清空3
            txt3.setText("行业3");
            storeData(getActivity(), "Industry3_name", "");
            storeData(getActivity(), "Industry3_id", "");
            txt3.setTag(null);
        }

    }


    //=============================================================================

    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {

        public InsideListFragment() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            // The base call runs first, then the request; the list is filled only from the
            // request's callback.
            super.onCreateViewRequestData();
            requestData();
        }

        private void requestData() {
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            // type is fixed at 4 and parent is the outer fragment's id, so each level asks for the
            // children of the entry tapped one level up.
            params.put("type", 4 + "");
            params.put("parent", PositionSelectAloneFragment.this.id);
            RequestObject object = new RequestObject(context, "http://server.example/Api/ServerInfo/SystemKeyWord", params);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    // The code treats ret 0 as success. Otherwise it toasts the server's message
                    // and leaves the list as it was.
                    if (baseBean.getRet() == 0) {
                        if (loadingWithAnimationContent()) {
                            // mBaseBean must be set before paddingListData(), because
                            // onPaddingListData builds both the adapter and the click handler from
                            // it. Nothing is filled when loadingWithAnimationContent() returns
                            // false.
                            mBaseBean = baseBean;
                            paddingListData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }

                }
            }, SimpleTask.CacheMode.ONLY_CACHE);
        }

        JsonBaseBean mBaseBean;

        /**
         * Built anew on every list fill. It stays null until the first successful response, which
         * is why the slot taps null-check it.
         */
        MyAdapter adapter;

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            // Picks the row layout by level; only level three binds the checkbox. For a data type
            // outside 1 to 3, lID stays 0.
            int lID = 0;
            if (dataType == DATA_TYPE_level1 || dataType == DATA_TYPE_level2) {
                lID = R.layout.list_item_industry_select;
            } else if (dataType == DATA_TYPE_level3) {
                lID = R.layout.list_item_industry_select2;
            }
            adapter = new MyAdapter(getActivity(), mBaseBean, lID);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes straight into the data array, since the adapter
                    // shows one row per array entry in order. Levels one and two open this same
                    // fragment one level deeper, with the tapped entry's Id as parent. The outer
                    // fragment starts it, so the result lands in the outer onActivityResult; at
                    // level three a row tap does nothing.
                    if (dataType == DATA_TYPE_level1) {
                        JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
                        if (array != null) {
                            JSONObject jsonObject = array.optJSONObject(position);
                            if (jsonObject != null) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT_ALONE);
                                intent.putExtra("title", "选择职业");
                                intent.putExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level2);
                                intent.putExtra(INTENT_KEY_DATA_ID, jsonObject.optString("Id"));
                                PositionSelectAloneFragment.this.startActivityForResult(intent, 1);
                            }
                        }
                    } else if (dataType == DATA_TYPE_level2) {
                        JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
                        JSONObject jsonObject = array.optJSONObject(position);
                        if (jsonObject != null) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_SELECT_ALONE);
                            intent.putExtra("title", "选择职业");
                            intent.putExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level3);
                            intent.putExtra(INTENT_KEY_DATA_ID, jsonObject.optString("Id"));
                            PositionSelectAloneFragment.this.startActivityForResult(intent, 1);
                        }
                    }
                }
            });
            closeSwipeRefresh();
        }

        /**
         * There is no paging or reload: pulling down or reaching the last item only ends the
         * refresh indicator.
         */
        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            refreshOver();
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            refreshOver();
        }

        /**
         * Rows come from the response's data array. getCount returns 0 when that array is missing,
         * so an unexpected response shows an empty list.
         */
        class MyAdapter extends JsonBeanAdapter {

            private JSONArray mArray;

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                mArray = datas.getJsonObject().optJSONArray("data");
            }

            @Override
            public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, final int pos, View root, boolean isInitRoot) {
                // optJSONObject returns null for a position past the array or for a non-object
                // entry; in that case the row is left unbound.
                final JSONObject jsonObject = mArray.optJSONObject(pos);
                if (jsonObject != null) {
                    final String name = jsonObject.optString("Name");
                    holder.titleTxt.setText(name);

                    // Each bind recomputes the check state from preferences and replaces the
                    // listener, so a recycled row never keeps the previous item's state or id. The
                    // box is checked only when the item's flag is "1"; a missing key reads as
                    // empty.
                    if (dataType == DATA_TYPE_level3) {
                        final String id = jsonObject.optString("Id");
                        String isChecked = extractData(getActivity(), id);
                        if (isChecked != "" && "1".equals(isChecked)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }

                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The CheckBox has already toggled by the time onClick runs, so
                                // isChecked() gives the new state the user asked for.
                                if (holder.checkBox.isChecked()) {
                                    String industry1_name = extractData(getActivity(), "Industry1_name");
                                    String industry2_name = extractData(getActivity(), "Industry2_name");
                                    String industry3_name = extractData(getActivity(), "Industry3_name");
                                    // Only slot one's stored name is tested, which caps the
                                    // selection at one item. If that slot is filled, the new check
                                    // is undone and a toast states the limit.
                                    if (!StringUtil.isEmpty(industry1_name)){
                                        ToastUtil.toast2_bottom(getActivity(), "亲，最多只可以选1个哟~");
                                        holder.checkBox.setChecked(false);
                                    } else {
                                        // Otherwise the item's flag is set to "1" and the item
                                        // goes into the first slot whose tag is null.
                                        storeData(getActivity(), jsonObject.optString("Id"), "1");

                                        if (txt1.getTag() == null) {
                                            txt1.setText(name);
                                            storeData(getActivity(), "Industry1_name", name);
                                            storeData(getActivity(), "Industry1_id", id);
                                            txt1.setTag(id);
                                        } else if (txt2.getTag() == null) {
                                            txt2.setText(name);
                                            storeData(getActivity(), "Industry2_name", name);
                                            storeData(getActivity(), "Industry2_id", id);
                                            txt2.setTag(id);
                                        } else if (txt3.getTag() == null) {
                                            txt3.setText(name);
                                            storeData(getActivity(), "Industry3_name", name);
                                            storeData(getActivity(), "Industry3_id", id);
                                            txt3.setTag(id);
                                        }
                                    }
                                } else {
                                    String industry1_name = extractData(getActivity(), "Industry1_name");
                                    String industry2_name = extractData(getActivity(), "Industry2_name");
                                    String industry3_name = extractData(getActivity(), "Industry3_name");
                                    // Unchecking clears the flag and removes the item from the
                                    // slots; deleteItem changes nothing if the id is in no slot.
                                    storeData(getActivity(), jsonObject.optString("Id"), "0");
                                    deleteItem(id);
                                }
                            }
                        });

                    }

                }
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                holder.titleTxt = (TextView) root.findViewById(R.id.item_industry_txt);
                holder.checkBox = (CheckBox) root.findViewById(R.id.item_industry_check);
            }

            @Override
            public int getCount() {
                return mArray != null ? mArray.length() : 0;
            }
        }


    }



    //================================================

    public static void storeData(Context context, String key, String data) {
        // Writes synchronously with commit(), so the next extractData in the same click sees the
        // value. A null context, as from getActivity() on a detached fragment, skips the write
        // without error.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.commit();
        }
    }

    public static void storeData(Context context, String key, long data) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, data);
            editor.commit();
        }
    }

    public static void storeDataInt(Context context, String key, int data) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, data);
            editor.commit();
        }
    }

    /**
     * A missing key and a null context both return 0, so a stored 0 can't be told apart from
     * absence.
     */
    public static long extractDataLong(Context context, String key) {
        long result = 0;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            result = preferences.getLong(key, 0);
        }
        return result;
    }

    public static int extractDataInt(Context context, String key) {
        int result = 0;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            result = preferences.getInt(key, 0);
        }
        return result;
    }

    /**
     * Returns "" for a missing key or a null context; callers treat "" as an empty slot or an
     * unchecked item.
     */
    public static String extractData(Context context, String key) {
        return context == null ? "" : context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Stores "" rather than removing the key, and extractData and isExistData read that the same
     * as a missing key.
     */
    public static void clearData(Context context, String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, "");
            editor.commit();
        }
    }

    /**
     * Wipes the whole file: all three slots and every item's check flag.
     */
    public static void clearAll(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Stores 0, which extractDataLong cannot tell apart from a missing key.
     */
    public static void clearLongData(Context context, String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, 0);
            editor.commit();
        }
    }

    /**
     * True only when the key holds a non-empty string.
     */
    public static boolean isExistData(Context context, String key) {
        return context != null && !StringUtil.isEmpty(extractData(context, key));
    }

}
