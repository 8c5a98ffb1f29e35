/*
 * Shows a two-level list of industry keywords loaded through NetGetTask and lets the user pick one
 * from the second level. A level 1 row opens another DetailActivity at level 2 with the row's Id
 * as the parent. Level 2 rows carry checkboxes, and each tick flag is kept in the
 * "IndustrySelectAloneCache" preferences file. The header views txt1 to txt3 are slots whose tags
 * hold the chosen ids, mirrored by the Industry{n}_name and Industry{n}_id keys in the same file,
 * so the level 1 screen sees what level 2 chose when it resumes. Confirming at level 2 sets
 * RESULT_OK and finishes, and level 1 then finishes with RESULT_OK too, so both screens close
 * together.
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
 * Puts an InsideListFragment into R.id.industry_select_container and owns the header slots; the
 * static helpers at the end are the only access to the shared preferences file, and both screen
 * levels use them, so slot and tick state outlive each activity.
 */
public class IndustrySelectAloneFragment extends BaseFragment {
    public static final String SHARED_PREFERENCES_NAME = "IndustrySelectAloneCache";
    public static final String INTENT_KEY_DATA_TYPE = "data_type"; //数据类型
    public static final String INTENT_KEY_DATA_ID = "data_id"; //数据id
    /**
     * Level values travel in the INTENT_KEY_DATA_TYPE extra; a missing extra is read as level 1.
     */
    public static final int DATA_TYPE_level1 = 1;
    public static final int DATA_TYPE_level2 = 2;

    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    /**
     * Overwritten from the host intent in onCreateView; the inner list fragment reads it for the
     * request, the row layout and the click behaviour.
     */
    private int dataType = DATA_TYPE_level1;
    /**
     * Parent id sent with the request, taken from INTENT_KEY_DATA_ID; a level 1 row tap passes its
     * own Id here for the level 2 screen.
     */
    private String id;
    /**
     * Set only in onCreateViewRequestData; the header tap handlers read its adapter to refresh the
     * tick boxes.
     */
    InsideListFragment insideListFragment;
    public IndustrySelectAloneFragment() {
        super(true);
    }

    @SuppressLint("ValidFragment")
    private class InsideListFragment extends TabListFragment {
        MyAdapter adapter;
        JsonBaseBean mBaseBean;

        public InsideListFragment(){
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();

            requestData();
        }

        /**
         * 请求数据
         */
        private void requestData() {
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
            RequestObject object = new RequestObject(context,"http://service.example/Api/ServerInfo/SystemKeyWord",params);
            task.doTask(object,new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(
                        SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if(baseBean.getRet() == 0){
                        if(loadingWithAnimationContent()){
                            mBaseBean = baseBean;
                            paddingListData();
                        }
                    }else{
                        ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                    }
                }
            },SimpleTask.CacheMode.ONLY_CACHE);
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);

            int lID = 0;
            if(dataType == DATA_TYPE_level1)lID = R.layout.list_item_industry_select;
            else if(dataType == DATA_TYPE_level2)lID = R.layout.list_item_industry_select2;
            adapter = new MyAdapter(getActivity(),mBaseBean,lID);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Level 1 taps read the same data array the adapter shows, so position maps
                // straight to a JSON row. The child screen is started from the outer fragment with
                // request code 10, so the outer onActivityResult gets its result. Level 2 taps do
                // nothing, because selection goes through the checkbox.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(dataType == DATA_TYPE_level1){
                        JSONArray array = mBaseBean.getJsonObject().optJSONArray("data");
                        if(array != null){
                            JSONObject  jsonObject = array.optJSONObject(position);
                            if(jsonObject != null){

                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index",DetailActivity.FRAGMENT_INDUSTRY_SELECT_ALONE);
                                intent.putExtra("title","选择行业");
                                intent.putExtra(INTENT_KEY_DATA_TYPE,DATA_TYPE_level2);
                                intent.putExtra(INTENT_KEY_DATA_ID,jsonObject.optString("Id"));
                                IndustrySelectAloneFragment.this.startActivityForResult(intent,10);
                            }
                        }
                    }else if(dataType == DATA_TYPE_level2){

                    }
                }
            });

            closeSwipeRefresh();
        }

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            refreshOver();
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            refreshOver();
        }

        /**
         * Keeps the "data" array of the bean; getCount reports 0 when the response has no such
         * array, so an empty or malformed answer gives an empty list.
         */
        class MyAdapter extends JsonBeanAdapter {
            private JSONArray mArray;
            public MyAdapter(Context context, JsonBaseBean datas, int layID) {
                super(context, datas, layID);
                mArray = datas.getJsonObject().optJSONArray("data");
            }

            @Override
            public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root,boolean isInitRoot) {
                final JSONObject jsonObject = mArray.optJSONObject(pos);
                if (jsonObject != null) {
                    final String name = jsonObject.optString("Name");
                    holder.titleTxt.setText(name);
                    if(dataType == DATA_TYPE_level2){
                        final String id = jsonObject.optString("Id");
                        String isChecked = extractData(getActivity(),id);
                        // A stored "1" means ticked; a missing key comes back as "" from
                        // extractData, so the row shows unticked.
                        if (isChecked != "" && "1".equals(isChecked)) {
                            holder.checkBox.setChecked(true);
                        }else{
                            holder.checkBox.setChecked(false);
                        }

                        final ViewHolder holder1 = holder;
                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unticking writes flag "0" under the row Id, then removes that id
                                // from whichever header slot holds it, shifting later slots up.
                                if(!holder1.checkBox.isChecked()){
                                    storeData(getActivity(),jsonObject.optString("Id"),"0");
                                    deleteItem(id);
                                }else{
                                    String Industry1_name = extractData(getActivity(),"Industry1_name");
                                    String Industry2_name = extractData(getActivity(),"Industry2_name");
                                    String Industry3_name = extractData(getActivity(),"Industry3_name");
                                    // Selection is capped at one: any stored Industry1_name blocks
                                    // a new tick. For example, with row "a" chosen, ticking row
                                    // "b" shows the toast and unticks "b", and nothing is stored.
                                    if(!StringUtil.isEmpty(Industry1_name)){
                                        ToastUtil.toast2_bottom(getActivity(),"亲，最多只可以选1个哟~");
                                        holder1.checkBox.setChecked(false);
                                    }
                                    else{
                                        // The flag is written first, then the name and id fill the
                                        // first header slot whose tag is null; the tag is what
                                        // later taps and deleteItem compare against.
                                        storeData(getActivity(),jsonObject.optString("Id"),"1");
                                        if(txt1.getTag() == null){
                                            txt1.setText(name);
                                            storeData(getActivity(),"Industry1_name",name);
                                            storeData(getActivity(),"Industry1_id",id);
                                            txt1.setTag(id);
                                        }else if(txt2.getTag() == null){
                                            txt2.setText(name);
                                            storeData(getActivity(),"Industry2_name",name);
                                            storeData(getActivity(),"Industry2_id",id);
                                            txt2.setTag(id);
                                        }else if(txt3.getTag() == null){
                                            txt3.setText(name);
                                            storeData(getActivity(),"Industry3_name",name);
                                            storeData(getActivity(),"Industry3_id",id);
                                            txt3.setTag(id);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void OnInitViewHolder(ViewHolder holder, View root) {
                // checkBox is bound from the layout for both levels but is used only for level 2
                // rows.
                holder.titleTxt = (android.widget.TextView) root.findViewById(R.id.item_industry_txt);
                holder.checkBox = (CheckBox) root.findViewById(R.id.item_industry_check);
            }

            @Override
            public int getCount() {
                return mArray != null?mArray.length():0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        dataType = getActivity().getIntent().getIntExtra(INTENT_KEY_DATA_TYPE,DATA_TYPE_level1);
        id = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA_ID);

        if(dataType == DATA_TYPE_level2){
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_industry_select,container,false);

        txt1 = (TextView) root.findViewById(R.id.industry_select_txt1);
        txt2 = (TextView) root.findViewById(R.id.industry_select_txt2);
        txt3 = (TextView) root.findViewById(R.id.industry_select_txt3);

        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt1.getTag() != null){
                    storeData(getActivity(),(String) txt1.getTag(),"0");
                    deleteItem((String) txt1.getTag());
                    // insideListFragment is only set in onCreateViewRequestData, so these taps
                    // depend on that having run. Notifying makes rows re-read their tick flags.
                    // the list may not have loaded yet
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt2.getTag() != null){
                    storeData(getActivity(),(String) txt2.getTag(),"0");
                    deleteItem((String) txt2.getTag());
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });

        ((View)txt2.getParent()).setVisibility(View.INVISIBLE);

        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt3.getTag() != null){
                    storeData(getActivity(),(String) txt3.getTag(),"0");
                    deleteItem((String) txt3.getTag());
                    if (insideListFragment.adapter != null) insideListFragment.adapter.notifyDataSetChanged();
                }
            }
        });

        ((View)txt3.getParent()).setVisibility(View.INVISIBLE);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        String Industry1_name = extractData(getActivity(),"Industry1_name");
        if(!StringUtil.isEmpty(Industry1_name)){
            txt1.setText(Industry1_name);
            txt1.setTag(extractData(getActivity(),"Industry1_id"));
        }else{
            txt1.setText("行业1");
            txt1.setTag(null);
        }

        String Industry2_name = extractData(getActivity(),"Industry2_name");
        if(!StringUtil.isEmpty(Industry2_name)){
            txt2.setText(Industry2_name);
            txt2.setTag(extractData(getActivity(),"Industry2_id"));
        }else{
            txt2.setText("行业2");
            txt2.setTag(null);
        }

        String Industry3_name = extractData(getActivity(),"Industry3_name");
        if(!StringUtil.isEmpty(Industry3_name)){
            txt3.setText(Industry3_name);
            txt3.setTag(extractData(getActivity(),"Industry3_id"));
        }else{
            txt3.setText("行业3");
            txt3.setTag(null);
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        replaceFragment(insideListFragment = new InsideListFragment());
    }

    /**
     * Adds rather than replaces, so each call stacks another fragment in the container.
     * commitAllowingStateLoss lets the commit run after the activity state is saved, at the cost
     * of the transaction being lost if that state is restored.
     */
    protected void replaceFragment(Fragment fragment){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.industry_select_container,fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes itemID from the slot holding it and moves later slots up one place, so filled slots
     * stay packed from slot 1. The view and the preference keys change together. For example, [a,
     * b, c] with "a" removed becomes [b, c, empty], and [a, b] with "b" removed becomes [a,
     * empty]. An id held by no slot changes nothing. The tick flag is not touched here; callers
     * write "0" first.
     */
    private void deleteItem(String itemID){
        if(txt1.getTag() != null && ((String) txt1.getTag()).equals(itemID)){
            // The moved values are read from preferences, not from the views, so this relies on
            // the Industry keys matching the slot tags.
            if(txt3.getTag() != null){
                String name = extractData(getActivity(),"Industry2_name");
                String id = extractData(getActivity(),"Industry2_id");
                txt1.setText(name);
                storeData(getActivity(),"Industry1_name",name);
                storeData(getActivity(),"Industry1_id",id);
                txt1.setTag(id);

                name = extractData(getActivity(),"Industry3_name");
                id = extractData(getActivity(),"Industry3_id");
                txt2.setText(name);
                storeData(getActivity(),"Industry2_name",name);
                storeData(getActivity(),"Industry2_id",id);
                txt2.setTag(id);

                txt3.setText("行业3");
                storeData(getActivity(),"Industry3_name","");
                storeData(getActivity(),"Industry3_id","");
                txt3.setTag(null);
            }else if(txt2.getTag() != null){
                String name = extractData(getActivity(),"Industry2_name");
                String id = extractData(getActivity(),"Industry2_id");
                txt1.setText(name);
                storeData(getActivity(),"Industry1_name",name);
                storeData(getActivity(),"Industry1_id",id);
                txt1.setTag(id);

                txt2.setText("行业2");
                storeData(getActivity(),"Industry2_name","");
                storeData(getActivity(),"Industry2_id","");
                txt2.setTag(null);

                txt3.setText("行业3");
                storeData(getActivity(),"Industry3_name","");
                storeData(getActivity(),"Industry3_id","");
                txt3.setTag(null);
            }else{
                txt1.setText("行业1");
                storeData(getActivity(),"Industry1_name","");
                storeData(getActivity(),"Industry1_id","");
                txt1.setTag(null);
            }
        }else if(txt2.getTag() != null && ((String) txt2.getTag()).equals(itemID)){
            if(txt3.getTag() != null){
                String name = extractData(getActivity(),"Industry3_name");
                String id = extractData(getActivity(),"Industry3_id");
                txt2.setText(name);
                storeData(getActivity(),"Industry2_name",name);
                storeData(getActivity(),"Industry2_id",id);
                txt2.setTag(id);

                txt3.setText("行业3");
                storeData(getActivity(),"Industry3_name","");
                storeData(getActivity(),"Industry3_id","");
                txt3.setTag(null);
            }else{
                txt2.setText("行业2");
                storeData(getActivity(),"Industry2_name","");
                storeData(getActivity(),"Industry2_id","");
                txt2.setTag(null);
            }
        }else if(txt3.getTag() != null && ((String) txt3.getTag()).equals(itemID)){
            txt3.setText("行业3");
            storeData(getActivity(),"Industry3_name","");
            storeData(getActivity(),"Industry3_id","");
            txt3.setTag(null);
        }
    }
    /**
     * A null context makes this a silent no-op. commit writes synchronously, so the value is on
     * disk before the caller's next read.
     */
    public static void storeData(Context context, String key, String data){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.commit();
        }
    }

    /**
     * Shares the preferences file with the string keys; a key written as a long must be read back
     * with extractDataLong, because SharedPreferences throws ClassCastException on a type
     * mismatch.
     */
    public static void storeData(Context context, String key, long data){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, data);
            editor.commit();
        }
    }

    /**
     * Int counterpart of storeData, with the same null-context no-op and the same one-type-per-key
     * rule.
     */
    public static void storeDataInt(Context context, String key, int data){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, data);
            editor.commit();
        }
    }

    /**
     * Gives 0 both when the key is absent and when the context is null, so a stored 0 cannot be
     * told apart from missing.
     */
    public static long extractDataLong(Context context, String key){
        long datas = 0;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            datas = preferences.getLong(key, 0);
        }
        return datas;
    }

    /**
     * Gives 0 when the key is absent or the context is null, like extractDataLong.
     */
    public static int extractDataInt(Context context, String key){
        int datas = 0;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            datas = preferences.getInt(key, 0);
        }
        return datas;
    }

    /**
     * Gives "" when the key is absent or the context is null; the slot and tick code treat "" as
     * not set.
     */
    public static String extractData(Context context, String key){
        String datas = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            datas = preferences.getString(key, "");
        }
        return datas;
    }

    /**
     * Writes "" instead of removing the key, so extractData afterwards reads it the same as a key
     * never stored.
     */
    public static void clearData(Context context, String key){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, "");
            editor.commit();
        }
    }

    /**
     * Wipes every key in the file, both the tick flags and all three header slots.
     */
    public static void clearAll(Context context){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Writes 0 rather than removing the key, matching what extractDataLong gives for a missing
     * key.
     */
    public static void clearLongData(Context context, String key){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, 0);
            editor.commit();
        }
    }

    public static boolean isExistData(Context context,String key){
        // True only for a non-null context and a stored string value that StringUtil.isEmpty does
        // not treat as empty.
        return context != null && !StringUtil.isEmpty(IndustrySelectAloneFragment.extractData(context,key));
    }
}
