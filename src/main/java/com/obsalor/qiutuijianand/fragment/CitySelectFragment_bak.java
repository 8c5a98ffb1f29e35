/*
 * Drives a province, city or area picker whose level and parent ID come from the hosting
 * activity's intent. onCreateViewRequestData reads those extras and calls requestData, whose
 * callback stores the parsed CityBean and fills the sortable list. Picking a province records it
 * in the shared static ResultData and opens another picker for that province's cities. When that
 * picker returns RESULT_OK, onActivityResult finishes this one with RESULT_OK too. Picking a city
 * or an area records it and finishes at once, so the caller reads the full choice from
 * getResultData.
 */
package com.obsalor.qiutuijianand.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obsalor.library_main.fragment.SortListFragment;
import org.obsalor.library_main.widget.sortlist.SortModel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CitySelectFragment_bak extends SortListFragment {

    public static final String INTENT_KEY_DATA_TYPE = "data_type";
    public static final String INTENT_KEY_DATA_ID = "data_id";

    public static final int DATA_TYPE_PROVINCE = 1;
    public static final int DATA_TYPE_CITIES = 2;
    public static final int DATA_TYPE_AREAS = 3;

    /**
     * Static, so the province chosen in one picker and the city chosen in the next land in the
     * same object.
     */
    private static ResultData resultData;
    /**
     * Defaults to the province level when the intent carries no type.
     */
    private int dataType = DATA_TYPE_PROVINCE;
    private String id;
    private CityBean mCityBean;

    public CitySelectFragment_bak() {
        super(false);
    }

    public static ResultData getResultData() {
        if (resultData == null) {
            resultData = new ResultData();
        }
        return resultData;
    }

    @Override
    protected void onCreateViewRequestData() {
        // Both extras are read before requestData, which depends on them; id is null when the
        // intent has no data_id.
        dataType = getActivity().getIntent().getIntExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_PROVINCE);
        id = getActivity().getIntent().getStringExtra(INTENT_KEY_DATA_ID);
        requestData();
    }

    /**
     * The request code is not checked, so any RESULT_OK from a child picker, such as the city
     * picker opened on a province click, closes this one with RESULT_OK.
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

    @Override
    protected String[] onPaddingListData(ListView sortListView) {
        // Names follow mCityBean's order, so each index matches pos in onFilledCustomData.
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
                SortModel sm = (SortModel) getSourceDateList().get(position);
                // Dispatches on the level read from the intent; a type outside the three constants
                // does nothing on click.
                switch (dataType) {
                    case DATA_TYPE_PROVINCE:
                        getResultData().provinceID = sm.getCustomID();
                        getResultData().province = sm.getName();

                        // Opens the next level through DetailActivity with the chosen province as
                        // parent; request code 1 brings its result back to onActivityResult.
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CITY_SELECT);
                        intent.putExtra("title", "选择市");
                        intent.putExtra(INTENT_KEY_DATA_TYPE, DATA_TYPE_CITIES);
                        // resultData is read directly here; the getResultData calls just above
                        // ensure it is non-null.
                        intent.putExtra(INTENT_KEY_DATA_ID, resultData.provinceID);
                        startActivityForResult(intent, 1);
                        break;
                    case DATA_TYPE_CITIES:
                        getResultData().cityID = sm.getCustomID();
                        getResultData().city = sm.getName();
                        Activity act = getActivity();
                        act.setResult(Activity.RESULT_OK);
                        act.finish();
                        break;
                    case DATA_TYPE_AREAS:
                        getResultData().areasID = sm.getCustomID();
                        getResultData().areas = sm.getName();
                        // act was declared in the cities case; all switch cases share one block
                        // scope, so here it is only reassigned.
                        act = getActivity();
                        act.setResult(Activity.RESULT_OK);
                        act.finish();
                        break;
                }
            }
        });

        return dataArr;
    }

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
        String url = "http://askrec.example/Api/ServerInfo/SystemKeyWord";

        // Each of the three known levels sends type 5 and the parent ID; any other value adds
        // neither parameter.
        if (dataType == DATA_TYPE_PROVINCE) {
            params.put("type", "5");
            params.put("parent", id);
        } else if (dataType == DATA_TYPE_CITIES) {
            params.put("type", "5");
            params.put("parent", id);
        } else if (dataType == DATA_TYPE_AREAS) {
            params.put("type", "5");
            params.put("parent", id);
        }

        RequestObject obj = new RequestObject(context, url, params);
        // The task is given a CityBean to fill, so the callback can cast the result straight to
        // CityBean.
        task.doTask(obj, new CityBean(), "",new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                CityBean data = (CityBean) transmitData.datas;
                // A nonzero ret shows the server message and leaves the list unfilled.
                if (data.getRet() == 0) {
                    if (loadingWithAnimationContent()) {
                        // Stored before paddingListData, because onPaddingListData and
                        // onFilledCustomData both read mCityBean.
                        mCityBean = data;
                        paddingListData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);
    }

    /**
     * Shared holder for the choices across all levels; its fields are package-private and are set
     * only by the click handler.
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

    /**
     * Turns a top-level data array into an ordered Data list, which serves both the list names and
     * the ID lookup.
     */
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
            // Expects data itself to be an array; if it is absent, datas ends up as an empty list.
            JSONArray jsonArray = root.optJSONArray("data");
            datas = new ArrayList<Data>();
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Data d = new Data();
                    // A null element still adds an empty Data, keeping each index aligned with the
                    // JSON array.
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
