/*
 * Shows a two-level category picker in a popup: showAtLocation opens the window and then requests
 * the top-level entries (parent "0") into the left list, which has an extra leading "all" row.
 * Picking a real left row requests that entry's children and fills the right list; picking a right
 * row, or the "all" row, reports a DataBean.Data to the listener and closes the window. Both
 * requests go to the same endpoint with urlType as "type" and pass CacheMode.ONLY_CACHE. The left
 * adapter's selectIndex is the shared state that marks the picked left row. A null listener still
 * lets picks close the window.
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

public class DoubleListPopupWindow {
    PopupWindow popWindow;
    ListView lList;
    ListView rList;
    /**
     * Stays "" until the constructor runs, and is then sent unchanged with every request.
     */
    String urlType = "";

    Context mContext;

    /**
     * 全分类字样
     */
    public String allName;

    /**
     * w is the popup width in pixels. urlType is sent as the "type" parameter of both requests. The
     * height always equals MyGlobal.screenHeight.
     */
    public DoubleListPopupWindow(Context context, int w, String urlType) {
        this.urlType = urlType;
        mContext = context;
        View vPopWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupw_city, null, false);
        lList = (ListView) vPopWindow.findViewById(R.id.popw_l_list);
        rList = (ListView) vPopWindow.findViewById(R.id.popw_r_list);
        lList.setDivider(null);
        rList.setDivider(null);
        // The window is created non-focusable here, but setFocusable(true) below makes it
        // focusable before it is ever shown.
        popWindow = new PopupWindow(vPopWindow, w, MyGlobal.screenHeight,
                false);
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        // 设置popupwindow外部可点击
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable, touches outside the window reach the popup as
        // outside touches.
        popWindow.setOutsideTouchable(true);

        // 设置可以获得焦点
        popWindow.setFocusable(true);
        // Taps on the inflated root that the lists do not consume close the window without calling
        // the listener. Because the window is screen-high, this area acts as a tap-to-close
        // backdrop.
        vPopWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

    }

    /**
     * Fetches the children of fatherid. Each successful reply installs a new adapter and click
     * listener on the right list, replacing those from the previous left pick.
     */
    private void requestDataR(String fatherid) {
        NetGetTask task = new NetGetTask(mContext);
        org.elnetra.utils.net.RequestObject requestObject = null;
        // Starts from the map RequestObject.getParamsMap returns for this context and adds "type"
        // and "parent" to it, so those two keys take the values set here.
        Map<String, String> map = RequestObject.getParamsMap(mContext);
        map.put("type", urlType);
        map.put("parent", fatherid);
        requestObject = new org.elnetra.utils.net.RequestObject(mContext,
                "http://api.example/Api/ServerInfo/SystemKeyWord", map);
        task.doTask(requestObject, new DataBean(), "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(
                            SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        final DataBean dataBean = (DataBean) transmitData.datas;
                        // Only a ret of 0 touches the list. Any other ret shows the reply's msg as
                        // a toast and leaves the right list as it was.
                        if (dataBean.getRet() == 0) {
                            // isall is false, so the right list has no synthetic row and click
                            // position arg2 indexes getDatas() directly.
                            rList.setAdapter(new LListAdapter(
                                    mContext, dataBean
                                    .getDatas(),
                                    R.layout.list_item_popw_r,
                                    false));
                            rList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(
                                        AdapterView<?> arg0,
                                        View arg1, int arg2,
                                        long arg3) {
                                    if (onItemClick != null) {
                                        onItemClick
                                                .OnItemClick(dataBean
                                                        .getDatas()
                                                        .get(arg2));
                                    }
                                    // Dismissing after the callback means a right-list pick always
                                    // ends the interaction.
                                    popWindow.dismiss();
                                }
                            });
                        } else {
                            ToastUtil.toast2_bottom(mContext,
                                    dataBean.getMsg());
                        }
                    }
                }, SimpleTask.CacheMode.ONLY_CACHE);
    }

    /**
     * Serves both lists. With isAll true it prepends one synthetic row and shifts every data row
     * down by one. selectIndex is an adapter position, so it counts that extra row.
     */
    public class LListAdapter extends BaseListAdapter<DataBean.Data> {
        /** This list's picked row, -1 before a pick. */
        int selectIndex = -1;


        private boolean isAll = true;

        public LListAdapter(Context context, List<DataBean.Data> datas, int layID, boolean isall) {
            super(context, datas, layID);
            isAll = isall;
        }

        @Override
        public void OnInitViewHolder(ViewHolder holder, View root) {
            holder.titleTxt = (TextView) root
                    .findViewById(R.id.item_popw_arr_txt);
            holder.view = root.findViewById(R.id.item_popw_arr_img);
            holder.view1 = root.findViewById(R.id.item_popw_line_right);
        }

        @Override
        public void OnPaddingItemData(ViewHolder holder,
                                      DataBean.Data itemData, int position, View root, boolean isInitView) {

            if (isAll) {
                if (position == 0) {
                    // The synthetic row always shows this fixed label and ignores itemData. The
                    // name reported for that row comes from allName instead.
                    holder.titleTxt.setText("全部分类");
                } else
                    holder.titleTxt.setText(itemData.getName());

            } else {
                holder.titleTxt.setText(itemData.getName());
            }
            // Highlighting runs only after a pick and only when the row layout has the arrow
            // image. Until then, row backgrounds stay as inflated.
            if (selectIndex != -1 && holder.view != null) {
                if (position == selectIndex) {
                    holder.view.setVisibility(View.VISIBLE);
                    root.setBackgroundColor(Color.parseColor("#f8f8f8"));
                } else {
                    holder.view.setVisibility(View.GONE);
                    root.setBackgroundColor(Color.WHITE);
                }
            }
            // The right-edge line is hidden only on the picked row. While selectIndex is -1 no
            // position matches, so every row shows it.
            if (selectIndex == position) {
                holder.view1.setVisibility(View.GONE);
            } else {
                holder.view1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            // Example: 5 entries give 6 rows with the "all" row, or 5 rows without it.
            return isAll ? mDatas.size() + 1 : mDatas.size();
        }

        @Override
        public int obtainListPosition(int position) {
            // Maps a row to a data index. With isAll, row 3 maps to index 2, and row 0 stays at 0
            // even though it is the synthetic row. Without isAll, rows map to themselves.
            int pos = position;
            if (isAll) {
                if (position != 0) {
                    pos = position - 1;
                }
            }
            return pos;
        }
    }

    private int selectIndex = -1;
    /**
     * Kept in a field so the left click listener can update the selection. It is replaced on every
     * successful left request.
     */
    LListAdapter lListAdapter;

    /**
     * Runs on every showAtLocation, so the left list is refetched and its selection reset each
     * time the popup opens.
     */
    private void requestDataL() {
        NetGetTask task = new NetGetTask(mContext);
        org.elnetra.utils.net.RequestObject requestObject = null;
        Map<String, String> map = RequestObject.getParamsMap(mContext);
        map.put("type", urlType);
        map.put("parent", "0");
        requestObject = new org.elnetra.utils.net.RequestObject(mContext,
                "http://api.example/Api/ServerInfo/SystemKeyWord", map);
        task.doTask(requestObject, new DataBean(), "",
                new SimpleTask.GetTaskCallBack() {

                    @Override
                    public void onTaskPostExecute(
                            SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        final DataBean dataBean = (DataBean) transmitData.datas;
                        if (dataBean.getRet() == 0) {
                            // The assignment inside the call makes the new adapter reachable from
                            // the click listener below.
                            lList.setAdapter(lListAdapter = new LListAdapter(
                                    mContext, dataBean
                                    .getDatas(),
                                    R.layout.list_item_popw_arr,
                                    true
                            ));
                            lList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(
                                        AdapterView<?> arg0,
                                        View arg1, int arg2,
                                        long arg3) {
                                    // Row 0 is the synthetic "all" row. It sends id "0" with
                                    // allName as its name, so allName should be set before
                                    // showing.
                                    if (arg2 == 0) {
                                        // 全分类
                                        DataBean.Data data = new DataBean.Data();
                                        data.id = "0";
                                        data.name = allName;
                                        if (onItemClick != null) {
                                            onItemClick
                                                    .OnItemClick(data);
                                        }
                                        popWindow.dismiss();
                                    } else {
                                        // Converts the row to a data index, e.g. row 2 is entry 1,
                                        // and that entry's id becomes the "parent" of the
                                        // right-list request.
                                        if (dataBean.getDatas().get(
                                                arg2 - 1) != null) {
                                            // 请求二级分类
                                            requestDataR(
                                                    dataBean.getDatas()
                                                            .get(arg2 - 1).getId());
                                        }
                                    }
                                    // Runs for both branches, so the tapped row is marked at once,
                                    // before any right-list reply arrives, and also for the "all"
                                    // row just before the window closes.
                                    lListAdapter.selectIndex = arg2;
                                    lListAdapter
                                            .notifyDataSetChanged();
                                }
                            });
                        } else {
                            ToastUtil.toast2_bottom(mContext,
                                    dataBean.getMsg());
                        }
                    }
                }, SimpleTask.CacheMode.ONLY_CACHE);
    }

    /**
     * The window is shown before the request. Until the reply arrives, the lists show whatever
     * adapters they had, and the right list keeps the last pick's children until a new left pick
     * replaces them.
     */
    public void showAtLocation(View parent, int x, int y) {
        popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        requestDataL();
    }

    /**
     * Response bean whose custom parsing reads the reply's "data" array into Data entries.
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
        protected void onPaddingCustion(JSONObject json) {
            JSONArray ary = json.optJSONArray("data");
            // Always creates a list, so after parsing, getDatas() is empty rather than null when
            // "data" is missing.
            datas = new ArrayList<Data>();
            if (ary != null) {
                int cCount = ary.length();
                for (int i = 0; i < cCount; i++) {
                    JSONObject object = ary.optJSONObject(i);
                    Data data = new Data();
                    // A non-object element still adds a Data with null fields, which keeps list
                    // indexes aligned with array positions. Missing keys read as "" through
                    // optString.
                    if (object != null) {
                        data.setId(object.optString("Id"));
                        data.setName(object.optString("Name"));
                        data.setCityID(object.optString("city_id"));
                        data.setProvinceID(object.optString("province_id"));
                    }
                    datas.add(data);
                }
            }
        }

        public static class Data {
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
    }

    /**
     * Receives the picked entry. For the "all" row this is a new Data with only id "0" and allName
     * set.
     */
    public interface CityPopupWindowOnItemClick {
        public void OnItemClick(DataBean.Data option);
    }

    CityPopupWindowOnItemClick onItemClick;

    public void setOnItemClick(CityPopupWindowOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

}
