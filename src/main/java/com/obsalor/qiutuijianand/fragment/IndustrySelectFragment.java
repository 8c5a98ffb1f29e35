/*
 * Runs a two-level industry picker whose user choices persist in one SharedPreferences file. The
 * first level lists categories, and tapping one opens another DetailActivity at level two with
 * that category's Id as the parent. The second level shows checkboxes, and each tick or untick is
 * written to preferences at once. Three header slots (txt1..txt3) mirror the
 * "IndustryN_name"/"IndustryN_id" keys and are kept packed from slot 1 upward by deleteItem. A
 * per-item flag keyed by the raw item Id ("1"/"0") drives the checkbox state. Confirming at level
 * two returns RESULT_OK, and onActivityResult passes that result back up through level one.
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

/**
 * The tag on each slot TextView holds the selected item's id, or null when the slot is free; every
 * add and delete tests these tags, so tag, text and preferences must change together.
 */
public class IndustrySelectFragment extends BaseFragment {
    /**
     * Shared Preference
     */
    public static final String SHARED_PREFERENCES_NAME = "IndustrySelectCache";

    /**
     * Both levels send the same request; the level decides only the row layout and whether rows
     * open a sub-list (level 1) or carry checkboxes (level 2).
     */
    public static final int DATA_TYPE_level1 = 1;
    public static final int DATA_TYPE_level2 = 2;
    /**
     * 数据类型
     */
    public static final String INTENT_KEY_DATA_TYPE = "data_type";
    /**
     * Extra carrying the parent Id; it is read in onCreateView and sent as the "parent" request
     * parameter.
     */
    public static final String INTENT_KEY_DATA_ID = "data_id";

    /**
     * Defaults to level 1 here and is overwritten from the host activity's intent in onCreateView;
     * the inner list fragment reads this field, not its own copy.
     */
    private int dataType;
    private String id;

    /**
     * Header slots showing up to three chosen industries; see the class comment for the tag rule.
     */
    private TextView txt1, txt2, txt3;
    /**
     * Null until onCreateViewRequestData runs.
     */
    private InsideListFragment insideListFragment;

    public IndustrySelectFragment() {
        super(true);
        dataType = DATA_TYPE_level1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The level and parent come from the activity's intent, so each DetailActivity launched
        // from a level-1 row becomes a level-2 screen.
        dataType = getActivity().getIntent().getIntExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level1);
        id = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA_ID);
        // Only level 2 gets a confirm button, because selections are already saved on each
        // checkbox click; confirming just reports RESULT_OK and closes.
        if (dataType == DATA_TYPE_level2) {
            //设置确认按钮
            ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("确认  ", new View.OnClickListener() {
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

    /**
     * Level 1 starts level 2 for a result; when level 2 confirms, this screen also finishes with
     * RESULT_OK so both screens close together. Any request code is accepted, and a cancelled
     * level 2 leaves level 1 open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the three slots and the container that replaceFragment fills
        // with the list.
        View root = inflater.inflate(R.layout.fragment_industry_select, container, false);
        txt1 = (TextView) root.findViewById(R.id.industry_select_txt1);
        txt2 = (TextView) root.findViewById(R.id.industry_select_txt2);
        txt3 = (TextView) root.findViewById(R.id.industry_select_txt3);
        // Tapping a filled slot removes that selection: it clears the item's checked flag, packs
        // the remaining slots, and redraws the list so the row's checkbox unticks. A free slot has
        // a null tag, so the tap does nothing.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txt1.getTag() != null) {
                    storeData(getActivity(), (String) txt1.getTag(), "0");
                    deleteItem((String) txt1.getTag());
                    // insideListFragment is only set once onCreateViewRequestData has run.
                    // the list may not have loaded yet
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });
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
        return root;
    }

    /**
     * Slots are reloaded from preferences on every resume, so choices made in a level-2 screen
     * show here when it closes. An empty name means a free slot: the placeholder text returns and
     * the tag goes back to null, which later adds and deletes test.
     */
    @Override
    public void onResume() {
        super.onResume();
        String industry1_name = extractData(getActivity(), "Industry1_name");
        if (!StringUtil.isEmpty(industry1_name)) {
            txt1.setText(industry1_name);
            txt1.setTag(extractData(getActivity(), "Industry1_id"));
        } else {
            txt1.setText("行业1");
            txt1.setTag(null);
        }

        String industry2_name = extractData(getActivity(), "Industry2_name");
        if (!StringUtil.isEmpty(industry2_name)) {
            txt2.setText(industry2_name);
            txt2.setTag(extractData(getActivity(), "Industry2_id"));
        } else {
            txt2.setText("行业2");
            txt2.setTag(null);
        }

        String industry3_name = extractData(getActivity(), "Industry3_name");
        if (!StringUtil.isEmpty(industry3_name)) {
            txt3.setText(industry3_name);
            txt3.setTag(extractData(getActivity(), "Industry3_id"));
        } else {
            txt3.setText("行业3");
            txt3.setTag(null);
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        // The reference is stored before the fragment is added so slot click handlers can reach
        // its adapter.
        replaceFragment(insideListFragment = new InsideListFragment());
    }


    /**
     * A non-static inner fragment, so it shares dataType, id and the slot views of the enclosing
     * fragment; the annotation silences the lint check on that.
     */
    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {
        /**
         * Holds the last response with ret 0; the adapter and the row click handler both read its
         * "data" array.
         */
        JsonBaseBean mBaseBean;
        MyAdapter adapter;

        public InsideListFragment() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            requestData(); //请求数据
        }

        /**
         * Builds the request from the shared parameter map plus type "3" and the parent id, and
         * runs it with the library's ONLY_CACHE mode.
         */
        private void requestData() {
            //开始请求数据
            Context context = getActivity();
            NetGetTask task = new NetGetTask(context);
            Map<String, String> params = RequestObject.getParamsMap(context);
            if (dataType == DATA_TYPE_level1) {
                params.put("type", "3");
                params.put("parent", id);
            } else if (dataType == DATA_TYPE_level2) {
                params.put("type", "3");
                params.put("parent", id);
            }
            RequestObject object = new RequestObject(context, "http://api.example/Api/ServerInfo/SystemKeyWord", params);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    // ret 0 stores the bean and fills the list, but only when
                    // loadingWithAnimationContent() returns true; any other ret shows the server's
                    // message as a toast and leaves the list as it was.
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        if (loadingWithAnimationContent()) {
                            // Must be set before paddingListData so the adapter built from it sees
                            // the new response.
                            mBaseBean = baseBean;
                            paddingListData(); //填充listView的数据
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_CACHE);
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            // lID stays 0 if dataType is neither level.
            int lID = 0;
            if (dataType == DATA_TYPE_level1) {
                lID = R.layout.list_item_industry_select;
            } else if (dataType == DATA_TYPE_level2) {
                lID = R.layout.list_item_industry_select2;
            }
            // A new adapter is built on every fill, and the slot click handlers refresh whichever
            // one is current.
            adapter = new MyAdapter(getActivity(), mBaseBean, lID);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dataType == DATA_TYPE_level1) {
                        // Row position indexes straight into the response's "data" array; a
                        // missing array or entry means no screen is opened.
                        JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
                        if (array != null) {
                            JSONObject jsonObject = array.optJSONObject(position);
                            if (jsonObject != null) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INDUSTRY_SELECT);
                                intent.putExtra("title", "选择行业");
                                intent.putExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_level2);
                                intent.putExtra(INTENT_KEY_DATA_ID, jsonObject.optString("Id"));
                                // Started from the outer fragment, not this one, so the result
                                // arrives in IndustrySelectFragment.onActivityResult; request code
                                // 10 is not checked there.
                                IndustrySelectFragment.this.startActivityForResult(intent, 10);
                            }
                        }
                    } else if (dataType == DATA_TYPE_level2) {

                    }
                }
            });
            closeSwipeRefresh();
        }

        /**
         * Paging and pull-to-refresh end at once: the list loads a single time and never requests
         * more.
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
         * Caches the "data" array once at construction; getCount returns 0 when the response has
         * no such array.
         */
        class MyAdapter extends JsonBeanAdapter {
            private JSONArray mArray;

            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                mArray = datas.getJsonObject().optJSONArray("data");
            }

            @Override
            public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
                final JSONObject jsonObject = mArray.optJSONObject(pos);
                if (jsonObject != null) {
                    final String name = jsonObject.optString("Name");
                    holder.titleTxt.setText(name);
                    if (dataType == DATA_TYPE_level2) {
                        final String id = jsonObject.optString("Id");
                        // Flags are kept under the raw item Id in the same preferences file as the
                        // slot keys; a missing key reads as "".
                        String isChecked = extractData(getActivity(), id);
                        // Only a stored "1" ticks the box; "0" or a missing key leaves it clear.
                        // Example: the file holds "42"→"1", so the row with Id 42 shows ticked.
                        if (isChecked != "" && "1".equals(isChecked)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                        // The listener is set on every bind because rows are reused; each new
                        // listener captures this row's jsonObject, name and id.
                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // onClick runs after the box has already toggled, so isChecked()
                                // gives the new state.
                                if (holder.checkBox.isChecked()) {
                                    String industry1_name = extractData(getActivity(), "Industry1_name");
                                    String industry2_name = extractData(getActivity(), "Industry2_name");
                                    String industry3_name = extractData(getActivity(), "Industry3_name");
                                    // There is room while any of the three stored names is empty.
                                    // The new item takes the first slot whose tag is null; for
                                    // example, with slots 1 and 2 filled it goes to txt3. When all
                                    // three are filled, a toast shows and the tick is undone.
                                    if (StringUtil.isEmpty(industry1_name) || StringUtil.isEmpty(industry2_name) || StringUtil.isEmpty(industry3_name)) {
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
                                    } else {
                                        ToastUtil.toast2_bottom(getActivity(), "亲，最多只可以选3个哟~");
                                        holder.checkBox.setChecked(false);
                                    }
                                } else {
                                    // Unticking clears the flag and removes the item from
                                    // whichever slot holds it, moving the later slots up.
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

    /**
     * Adds, not replaces, into the container inside this fragment's layout, using the activity's
     * fragment manager. commitAllowingStateLoss lets the commit go through even after state has
     * been saved, at the cost of the transaction being lost on restore.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.industry_select_container, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the slot whose tag equals itemID and moves later slots up so filled slots stay
     * contiguous from slot 1. Example: [A,B,C] minus A gives [B,C,_]; [A,B,_] minus A gives
     * [B,_,_]; [A,B,C] minus B gives [A,C,_]. Moved values are reread from preferences rather than
     * tags, so both stores must already agree. An id in no slot changes nothing, and the item's
     * checked flag is left for the caller to clear.
     */
    private void deleteItem(String itemID) {
        if (txt1.getTag() != null && ((String) txt1.getTag()).equals(itemID)) {
            // Slots fill in order, so a tagged slot 3 means slot 2 is tagged as well.
            if (txt3.getTag() != null) {        //三变二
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
            } else if (txt2.getTag() != null) {    //二变一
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

        } else if (txt2.getTag() != null && ((String) txt2.getTag()).equals(itemID)) {
            if (txt3.getTag() != null) {        //三变二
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
            } else {         //二变一
                txt2.setText("行业2");
                storeData(getActivity(), "Industry2_name", "");
                storeData(getActivity(), "Industry2_id", "");
                txt2.setTag(null);
            }

        } else if (txt3.getTag() != null && ((String) txt3.getTag()).equals(itemID)) {
            txt3.setText("行业3");
            storeData(getActivity(), "Industry3_name", "");
            storeData(getActivity(), "Industry3_id", "");
            txt3.setTag(null);
        }
    }

    /**
     * Writes one string with a synchronous commit; a null context makes this a no-op. Calls with a
     * String value such as "0" resolve to this overload, not the long one.
     */
    public static void storeData(Context context, String key, String data) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.commit();
        }
    }

    /**
     * Shares the one preferences file, so a key written as a long and read back through
     * extractData (or the reverse) throws ClassCastException.
     */
    public static void storeData(Context context, String key, long data) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, data);
            editor.commit();
        }
    }

    public static void storeDataInt(Context context, String key, int data) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, data);
            editor.commit();
        }
    }

    /**
     * Returns 0 for a null context or a missing key.
     */
    public static long extractDataLong(Context context, String key) {
        long data = 0;
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            data = preferences.getLong(key, 0);
        }
        return data;
    }

    /**
     * Returns 0 for a null context or a missing key.
     */
    public static int extractDataInt(Context context, String key) {
        int data = 0;
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            data = preferences.getInt(key, 0);
        }
        return data;
    }

    /**
     * Returns "" for a null context or a missing key; callers treat "" as a free slot or an
     * unticked item.
     */
    public static String extractData(Context context, String key) {
        if (null == context) return "";
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Stores "" rather than removing the key, which still makes isExistData and the slot checks
     * treat it as empty.
     */
    public static void clearData(Context context, String key) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, "");
            editor.commit();
        }
    }

    /**
     * Wipes every slot key and every item flag in the file at once.
     */
    public static void clearAll(Context context) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Stores 0 rather than removing the key, which matches the default extractDataLong returns for
     * a missing key.
     */
    public static void clearLongData(Context context, String key) {
        if (null != context) {
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, 0);
            editor.commit();
        }
    }

    /**
     * True only for a non-null context and a non-empty stored string.
     */
    public static boolean isExistData(Context context, String key) {
        boolean result = false;
        if (null != context) {
            result = !StringUtil.isEmpty(extractData(context, key));
        }
        return result;
    }
}
