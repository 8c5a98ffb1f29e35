/*
 * Shows a sortable list of cities and a grid of hot cities, both filled from one network response,
 * and records the picked city before finishing the hosting activity with RESULT_OK. When the view
 * is created, requestData runs a NetGetTask. On success the raw response is kept in mData, parsed
 * into a CityBean, and used to fill the list and then the grid. List names come from the parsed
 * List array, and each item's ID is attached afterwards by index through onFilledCustomData. The
 * grid and its adapter read the HotList array straight from mData, and callers read the choice
 * through getResultData.
 */
package com.obsalor.qiutuijianand.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obsalor.library_main.fragment.SortListFragment;
import org.obsalor.library_main.widget.sortlist.SortModel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CitySelectFragment extends SortListFragment {

    public static final String INTENT_KEY_DATA_TYPE = "data_type";
    public static final String INTENT_KEY_DATA_ID = "data_id";

    public static final int DATA_TYPE_PROVINCE = 1;
    public static final int DATA_TYPE_CITIES = 2;
    public static final int DATA_TYPE_AREAS = 3;

    /**
     * Static, so the chosen city outlives this fragment and its activity and can be read by
     * whoever started it.
     */
    private static ResultData resultData;
    private CityBean mCityBean;
    private JsonBaseBean mData;

    /**
     * Lazily creates the shared result; later calls return the same instance, so values from an
     * earlier pick remain until they are overwritten.
     */
    public static ResultData getResultData() {
        if (resultData == null) {
            resultData = new ResultData();
        }
        return resultData;
    }

    public CitySelectFragment() {
        super(false);
    }

    /**
     * Starts the fragment's network request.
     */
    @Override
    protected void onCreateViewRequestData() {
        requestData();
    }

    /**
     * If an activity started from this fragment returns RESULT_OK, this one also reports RESULT_OK
     * and closes, so a stack of pickers unwinds in one step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Activity act = getActivity();
            act.setResult(Activity.RESULT_OK);
            act.finish();
        }
    }

    /**
     * Builds the names in mCityBean's order, so index i here matches pos in onFilledCustomData;
     * mCityBean must already be set, which requestData does before calling paddingListData.
     */
    @Override
    protected String[] onPaddingListData(ListView sortListView) {
        List<CityBean.Data> citys = mCityBean.getDatas();
        int len = citys.size();
        String[] dataArr = new String[len];
        for (int i = 0; i < len; i++) {
            dataArr[i] = citys.get(i).getName();
        }

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCityBean == null) return;
                // Takes the ID stored on the SortModel at the clicked position of the source list,
                // not an index into mCityBean, so the choice follows the list the view shows.
                SortModel sm = (SortModel) getSourceDateList().get(position);
                CitySelectFragment.getResultData().cityID = sm.getCustomID();
                CitySelectFragment.getResultData().city = sm.getName();
                Activity act = getActivity();
                act.setResult(Activity.RESULT_OK);
                act.finish();
            }
        });

        return dataArr;
    }

    /**
     * Copies the pos-th city's Id onto its SortModel; for example, pos 2 gets the Id of the third
     * entry in List.
     */
    @Override
    public void onFilledCustomData(int pos, SortModel origData) {
        if (mCityBean == null) return;
        origData.setCustomID(mCityBean.getDatas().get(pos).getId());
    }

    private void requestData() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);

        // 请求参数
        Map<String, String> params = RequestObject.getParamsMap(context);
        String url = "http://askrec.example/Api/ServerInfo/Citys";

        RequestObject obj = new RequestObject(context, url, params);
        task.doTask(obj, new JsonBaseBean(), "",new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean data = (JsonBaseBean) transmitData.datas;
                // A ret of 0 means success; any other value shows the server message as a toast
                // and leaves both views unfilled.
                if (data.getRet() == 0) {
                    // Content is filled only when loadingWithAnimationContent returns true.
                    if (loadingWithAnimationContent()) {
                        mData = data;
                        // The raw response stays in mData for the hot-city grid, while CityBean
                        // re-parses the same JSON for the sortable list.
                        mCityBean = new CityBean();
                        mCityBean.analysisJson(data.getJsonObject().toString());
                        // The list is filled before the grid; both read the fields set just above.
                        paddingListData();
                        paddingGridData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);
    }

    /**
     * Binds HotList to the grid; the click handler indexes the same array, so grid position p maps
     * to HotList element p.
     */
    public void paddingGridData() {
        gridview.setAdapter(new MyAdapter(getActivity(),mData,R.layout.listview_item_txt));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONArray jsonArr = mData.getJsonObject().optJSONObject("data").optJSONArray("HotList");
                getResultData().cityID = jsonArr.optJSONObject(position).optString("Id");
                getResultData().city = jsonArr.optJSONObject(position).optString("Name");
                Activity act = getActivity();
                act.setResult(Activity.RESULT_OK);
                act.finish();
            }
        });
    }

    /**
     * Adapter over the HotList array, which is taken once in the constructor from the bean passed
     * in.
     */
    class MyAdapter extends JsonBeanAdapter {

        JSONArray mDatas;

        public MyAdapter(Context context, JsonBaseBean data, int layID) {
            super(context, data, layID);
            // optJSONArray yields null when HotList is absent, and getCount turns that into an
            // empty grid.
            mDatas = data.getJsonObject().optJSONObject("data").optJSONArray("HotList");
        }

        @Override
        public void OnInitViewHolder(ViewHolder mViewHolder, View rootView) {
        }

        @Override
        public void OnPaddingItemData(ViewHolder mViewHolder, JsonBaseBean data, int position, View rootView, boolean isInitRootView) {
            // The row layout's root must be a TextView, because it is cast directly.
            TextView txt = (TextView) rootView;
            // Applies 5 dp, converted with dip2px, to all four sides.
            int dp5 = DensityUtil.dip2px(getActivity(), 5);
            txt.setPadding(dp5, dp5, dp5, dp5);
            txt.setText(mDatas.optJSONObject(position).optString("Name"));
            txt.setTextSize(14.5f);
            txt.setTextColor(Color.BLACK);
        }

        @Override
        public int getCount() {
            return mDatas != null ? mDatas.length() : 0;
        }
    }


    /**
     * Holder for the picked location; its fields are package-private and are written by the click
     * handlers above.
     */
    public static class ResultData {
        String areas;
        String areasID;
        String city;
        String cityID;
        String province;
        String provinceID;

        public String getAreas() {
            return areas;
        }

        public String getCity() {
            return city;
        }

        public String getCityID() {
            return cityID;
        }

        public String getProvince() {
            return province;
        }

        public String getAreasID() {
            return areasID;
        }

        public String getProvinceID() {
            return provinceID;
        }
    }

    public static class CityBean extends JsonBaseBean {
        private List<Data> datas;

        public void setDatas(List<Data> datas) {
            this.datas = datas;
        }

        public List<Data> getDatas() {
            return datas;
        }

        public class Data {
            private String id;
            private String name;
            private String cityID;
            private String provinceID;

            public void setId(String id) {
                this.id = id;
            }

            public void setCityID(String cityID) {
                this.cityID = cityID;
            }

            public void setProvinceID(String provinceID) {
                this.provinceID = provinceID;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getId() {
                return id;
            }

            public String getCityID() {
                return cityID;
            }

            public String getProvinceID() {
                return provinceID;
            }

            public String getName() {
                return name;
            }
        }

        @Override
        protected void onPaddingCustion(JSONObject root) {
            JSONObject jsonObject = root.optJSONObject("data");
            JSONArray jsonArrayList = jsonObject.optJSONArray("List");
            datas = new ArrayList<Data>();
            if (jsonArrayList != null) {
                int len = jsonArrayList.length();
                for (int i = 0; i < len; i++) {
                    jsonObject = jsonArrayList.optJSONObject(i);
                    Data d = new Data();
                    // A null element still adds an empty Data, so indexes stay aligned with the
                    // JSON array; missing keys come back as empty strings from optString.
                    if (jsonObject != null) {
                        d.setId(jsonObject.optString("Id"));
                        d.setName(jsonObject.optString("Name"));
                        d.setCityID(jsonObject.optString("city_id"));
                        d.setProvinceID(jsonObject.optString("province_id"));
                    }
                    datas.add(d);
                }
            }
        }
    }
}
