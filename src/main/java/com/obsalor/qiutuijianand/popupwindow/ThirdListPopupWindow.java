/*
 * Builds a full-height three-column picker whose columns fill one after another from the same
 * keyword endpoint, each request sending urlType as "type" and the chosen row's id as "parent".
 * showAtLocation opens the popup and loads the left column with parent "0". A tap on a real left
 * row loads the center column, a center tap loads the right column, and a right tap hands that
 * item to the listener and closes the popup. The left column leads with an extra row that returns
 * a made-up item with id "0" and name allName. Each column has its own adapter, so a highlight
 * lives only in its column and is lost when that column is reloaded.
 */
package com.obsalor.qiutuijianand.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.BaseListAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class ThirdListPopupWindow {
    Context mContext;
    String urlType="";
    PopupWindow popWindow;
    ListView cList;
    ListView lList;
    ListView rList;
    private int selectIndex = -1;
    /**
     * These two adapters are kept so the tap handlers can set their selectIndex; the right
     * column's adapter is not kept, so right rows never show a highlight.
     */
    LListAdapter cListAdapter,lListAdapter;

    public ThirdListPopupWindow(Context context, int w, String urlType) {
        this.urlType=urlType;
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(
                R.layout.popupw_third, null, false);
        lList = (ListView) contentView.findViewById(R.id.popw_l_list);
        cList = (ListView) contentView.findViewById(R.id.popw_c_list);
        rList = (ListView) contentView.findViewById(R.id.popw_r_list);
        lList.setDivider(null);
        rList.setDivider(null);
        cList.setDivider(null);
        // The height is the whole screen height from MyGlobal whatever the anchor, and the true
        // flag makes the popup focusable so it takes key events such as back.
        popWindow = new PopupWindow(contentView, w, MyGlobal.screenHeight, true);
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        // A PopupWindow needs a background drawable for outside touches and the back key to
        // dismiss it on older Android versions, so an empty one is set.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // Taps that land on the content view itself rather than on a list row close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
    }
    /**
     * Fills the center column; it is called only from a left-column tap, with that item's id as
     * parent.
     */
    private void requestDataC(String id) {
        final Context context = mContext;
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("type", urlType);
        params.put("parent", id);
        RequestObject obj = new RequestObject(context,
                "http://keywords.example/Api/ServerInfo/SystemKeyWord", params);
        task.doTask(obj, new DataBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                final DataBean dataBean = (DataBean) data.datas;
                // A ret of 0 is the success case; any other value shows the server's msg as a
                // toast and leaves the column as it was.
                if (dataBean.getRet() == 0) {
                    // A fresh adapter starts with selectIndex -1, so a reload clears the center
                    // highlight; the right column keeps whatever it showed until a center row is
                    // tapped.
                    cList.setAdapter(cListAdapter=new LListAdapter(mContext, dataBean.getDatas(), R.layout.list_item_popw_arr,false));
                    cList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Center rows map one to one onto datas, so i is used as the data
                            // index with no shift.
                            requestDataR(dataBean.getDatas().get(i).getId());
                            cListAdapter.selectIndex = i;
                            cListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    ToastUtil.toast2_bottom(mContext, dataBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);
    }
    /**
     * Fills the right column, the last level; a tap on one of its rows ends the pick.
     */
    private void requestDataR(String id) {
        final Context context = mContext;
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("type", urlType);
        params.put("parent", id);
        RequestObject obj = new RequestObject(context,
                "http://keywords.example/Api/ServerInfo/SystemKeyWord", params);
        task.doTask(obj, new DataBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                final DataBean dataBean = (DataBean) data.datas;
                if (dataBean.getRet() == 0) {
                    rList.setAdapter(new LListAdapter(mContext, dataBean.getDatas(), R.layout.list_item_popw_r,false));
                    rList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // With no listener set, the tap still closes the popup and the pick
                            // goes nowhere.
                            if (onItemClick != null) {
                                onItemClick.OnItemClick(dataBean.getDatas().get(i));
                            }
                            popWindow.dismiss();
                        }
                    });
                } else {
                    ToastUtil.toast2_bottom(mContext, dataBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);
    }
    /**
     * Receives the final pick; set through setOnItemClick and may be null.
     */
    ThirdListPopupWindowOnItemClick onItemClick;
public String allName;
    public void setOnItemClick(ThirdListPopupWindowOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    /**
     * Loads the root items (parent "0") into the left column, through an adapter built with isAll
     * true so one extra row leads the list.
     */
    private void requestDataL() {
        final Context context = mContext;
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("type", urlType);
        params.put("parent", "0");
        RequestObject obj = new RequestObject(context,
                "http://keywords.example/Api/ServerInfo/SystemKeyWord", params);
        task.doTask(obj, new DataBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
                final DataBean dataBean = (DataBean) data.datas;
                if (dataBean.getRet() == 0) {
                    lList.setAdapter(lListAdapter=new LListAdapter(mContext, dataBean.getDatas(), R.layout.list_item_popw_arr,true));
                    lList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Row 0 has no server item behind it, so a Data with id "0" and name
                            // allName is built and returned at once. allName must be set before
                            // this tap or the name is null.
                            if (i==0){
                                DataBean.Data data=new DataBean.Data();
                                data.setId("0");
                                data.setName(allName);
                                if (onItemClick!=null){
                                    onItemClick.OnItemClick(data);
                                }
                                popWindow.dismiss();
                            }else {
                                // Left row i shows datas item i-1 because of the leading row; for
                                // example, tapping row 3 loads the center column for datas index
                                // 2.
                                if (dataBean.getDatas().get(i-1) != null) {
                                    requestDataC(dataBean.getDatas().get(i-1).getId());
                                }
                            }
                            // Each LListAdapter keeps its own selectIndex, the row index, so row 0
                            // means the "all" entry.
                            lListAdapter.selectIndex = i;
                            lListAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    ToastUtil.toast2_bottom(mContext, dataBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);

    }

    /**
     * The popup is shown first and the left column is requested after it; each call reloads the
     * left column, while the center and right columns keep their old contents until a new left
     * tap.
     */
    public void showAtLocation(View view, int xOff, int yOff) {
        popWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOff, yOff);
        requestDataL();
    }


    /**
     * Parses a reply whose "data" array holds keyword items; getRet and getMsg come from
     * JsonBaseBean.
     */
    public static class DataBean extends JsonBaseBean {
        private List<Data> datas;

        public void setDatas(List<Data> datas) {
            this.datas = datas;
        }

        public List<Data> getDatas() {
            return datas;
        }

        @Override
        protected void onPaddingCustion(JSONObject jsonObject) {
            JSONArray array = jsonObject.optJSONArray("data");
            datas = new ArrayList<ThirdListPopupWindow.DataBean.Data>();
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject job = array.optJSONObject(i);
                    Data data = new Data();
                    if (job != null) {
                        data.setId(job.optString("Id"));
                        data.setName(job.optString("Name"));
                        data.setCityID(job.optString("city_id"));
                        data.setProvinceID(job.optString("province_id"));
                    }
                    datas.add(data);
                }
            }
        }

        /**
         * One keyword item; this class reads only its id, sent as the next request's parent, and
         * its name for display.
         */
        public static class Data {
            private String id;
            private String cityID;
            private String provinceID;
            private String name;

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

    }

    /**
     * Called with either a right-column item or the made-up "all" item whose id is "0".
     */
    public interface ThirdListPopupWindowOnItemClick {
        public void OnItemClick(DataBean.Data data);
    }

    /**
     * With isAll true, a header row sits at position 0 ahead of the data rows; otherwise rows and
     * data match one to one.
     */
    public class LListAdapter extends BaseListAdapter<DataBean.Data> {
private boolean isAll;
        /** This list's picked row, -1 before a pick. */
        int selectIndex = -1;
        public LListAdapter(Context mContext, List<DataBean.Data> mDatas, int mLayID,boolean isAll) {
            super(mContext, mDatas, mLayID);
            this.isAll=isAll;
        }

        @Override
        public void OnPaddingItemData(ViewHolder vh, DataBean.Data data, int position, View mRoot,boolean isInitRoot) {
            // The header row receives whatever data obtainListPosition maps position 0 to, but its
            // text is always the fixed label.
            if (isAll){
                if (position==0){
                    vh.titleTxt.setText("全部分类");
                }else {
                    vh.titleTxt.setText(data.getName());
                }
            }else {
                vh.titleTxt.setText(data.getName());
            }
            // The highlight is applied only once a row is picked and the row layout has the marker
            // view. The else branch also resets recycled rows that were highlighted before: with
            // selectIndex 2, row 2 shows the marker on #f8f8f8 and every other row hides it on
            // white.
            if (selectIndex != -1 && null != vh.view) {
                if (position == selectIndex) {
                    vh.view.setVisibility(View.VISIBLE);
                    mRoot.setBackgroundColor(Color.parseColor("#f8f8f8"));
                } else {
                    vh.view.setVisibility(View.GONE);
                    mRoot.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            // view1 is used without a null check, so every row layout used here must contain
            // item_popw_line_right. Before any pick, selectIndex -1 matches no row, so every row
            // shows its line.
            if (selectIndex == position) {
                vh.view1.setVisibility(View.GONE);
            } else {
                vh.view1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void OnInitViewHolder(ViewHolder vh, View mRoot) {
            vh.titleTxt = (TextView) mRoot.findViewById(R.id.item_popw_arr_txt);
            vh.view = mRoot.findViewById(R.id.item_popw_arr_img);
            vh.view1 = mRoot.findViewById(R.id.item_popw_line_right);
        }

        @Override
        public int getCount() {
            // One extra row for the header: 4 items give 5 rows.
            return isAll?mDatas.size()+1:mDatas.size();
        }

        @Override
        public int obtainListPosition(int position) {
            // With the header, rows 0 and 1 both map to index 0 and any row p above 0 maps to p-1;
            // for example, row 4 of 5 maps to index 3. Without the header, the row is the index.
            return isAll?(position==0?position:position-1):position;
        }
    }

}
