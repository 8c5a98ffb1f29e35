/*
 * Shows the user's account summary. It fetches the account data from the server, network-only and
 * unsigned. On success it stores the response and rebuilds the list, whose only content is a
 * header with the cash, bonus, points and corporate balances. mData must be set before
 * paddingListData runs, because the header is built from it. Tapping one of the first three
 * balances opens DetailActivity's account list with a title, a display text and a type code from 1
 * to 3. Pull-down and reaching the end of the list load nothing.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.DetailActivity;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyAccountFragment extends TabListFragment {

    public static final String INTENT_KEY_PARAM1 = "param1";
    public static final String INTENT_KEY_PARAM2 = "param2";

    /**
     * This holds the last successful response and is null until the request succeeds. initHeader
     * dereferences it, so the list may only be filled after it is assigned.
     */
    JsonBaseBean mData;

    public MyAccountFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestData();
    }

    private void requestData() {
        Context activity = getActivity();
        NetGetTask task = new NetGetTask(activity);
        // 添加网络请求参数至map
        Map<String, String> params = RequestObject.getParamsMap(activity);
        RequestObject object = new RequestObject(activity,
                "http://service.example/Api/UserAccount/Get",
                params);
        // 此处设置不进行签名
        UrlConstructor.configurationIsSignature(false);
        // Because a new JsonBaseBean is passed as the bean type, the callback can cast
        // transmitData.datas back to JsonBaseBean.
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                // 获取到的数据类型是 JsonBaseBean
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // 判断服务端构建的数据中 错误码字段：ret，0为无错误 其他值代表出现错误
                if (baseBean.getRet() == 0) {
                    // 使用 loadingContent()来控制内容重置
                    if (loadingContent()) {
                        // It is stored before paddingListData because onPaddingListData builds the
                        // header from mData.
                        mData = baseBean;
                        // 调用 paddingListData方法将会直接重置内容区域
                        paddingListData();
                    }
                } else {
                    // 判断服务端构建的数据中 错误信息字段：msg，出错则给予Toast提示
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    private View initHeader() {
        // This is final so the three click listeners can capture it. The opt* reads below give an
        // empty string or 0 for missing keys.
        final JSONObject object = mData.getJsonObject().optJSONObject("data");

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_account,
                null);

        TextView txt1 = (TextView) headerView.findViewById(R.id.account_txt1);
        TextView txt2 = (TextView) headerView.findViewById(R.id.account_txt2);
        TextView txt3 = (TextView) headerView.findViewById(R.id.account_txt3);

        txt1.setText(object.optString("CashBalance"));
        txt2.setText(object.optString("BonusBalance"));
        txt3.setText(object.optString("Integral"));

        View frame1 = headerView.findViewById(R.id.account_frame1);
        View frame2 = headerView.findViewById(R.id.account_frame2);
        View frame3 = headerView.findViewById(R.id.account_frame3);
        // 企业账户余额为0时隐藏该项
        if (object.optInt("CorpAccountBalance") == 0){
            headerView.findViewById(R.id.account_frame4).setVisibility(View.GONE);
        }else{
            TextView txt4 = (TextView) headerView.findViewById(R.id.account_txt4);
            txt4.setText(object.optString("CorpAccountBalance"));
        }



        // All three listeners send the same DetailActivity intent except for the title, the
        // display text and the type code ("1" cash, "2" bonus, "3" points). MyAccountListFragment
        // reads "type" and "data" to choose its header.
        frame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_ACCOUNT_LIST);
                intent.putExtra("title", "现金账户");
                // The text is built at tap time from the captured object. For example, a
                // CashBalance of 12.5 gives "金额：12.5元".
                intent.putExtra("data", "金额：" + object.optString("CashBalance") + "元");
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_ACCOUNT_LIST);
                intent.putExtra("title", "红包账户");
                intent.putExtra("data", "站内红包：" + object.optString("BonusBalance") + "元");
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });

        frame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_ACCOUNT_LIST);
                intent.putExtra("title", "积分");
                intent.putExtra("data", "积分：" + object.optString("Integral") + "分");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });

        return headerView;
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // On older Android releases a header has to be added before setAdapter, so this order is
        // kept.
        listView.addHeaderView(initHeader());
        listView.setAdapter(new EmptyAdapter(getActivity()));
        // 绑定数据后关闭下拉刷新
        closeSwipeRefresh();
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        // Nothing is fetched on pull-down; refreshOver is called at once to end the gesture.
        refreshOver();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        // There is no further page to load, so reaching the end only calls refreshOver.
        refreshOver();
    }
}
