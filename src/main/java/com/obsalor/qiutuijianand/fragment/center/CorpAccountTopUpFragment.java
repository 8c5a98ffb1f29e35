/*
 * Lets the user choose a payment method for topping up a company account and moves on to the
 * matching screen. The methods come from a fixed JSON string, which DataBean parses and
 * paddingData draws as tappable rows with dividers. Tapping a row stores its index in pos and
 * marks it with a check image. The next button needs a selection, then opens either the pay screen
 * under request code 100 or a hint screen. When the pay screen returns RESULT_OK, its result goes
 * back to this activity's caller and the activity finishes.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.activity.BaseActivity;
import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;

public class CorpAccountTopUpFragment extends BaseFragment {
    private String corpguid;
    private String corpname;

    public static final String INTENT_KEY_ID = "id";
    public static final String INTENT_KEY_CORP_NAME = "corp_name";

    public CorpAccountTopUpFragment() {
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Company id and name come from the hosting activity's intent, under the same keys the
        // account screen puts them.
        corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        corpname = getActivity().getIntent().getStringExtra(INTENT_KEY_CORP_NAME);

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.house, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house icon opens MainActivity with goto set to 0.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("goto", 0);
                startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    LinearLayout content;
    Button next;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_corp_account_top_up, container, false);
        content = (LinearLayout) root.findViewById(R.id.corp_account_topup_centent);
        next = (Button) root.findViewById(R.id.corp_account_topup_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos stays -1 until a row is tapped, so until then the button only shows a
                // prompt.
                if (pos == -1) {
                    ToastUtil.toast2_bottom(getActivity(), "请选择支付方式");
                } else {
                    // 判断当前是否是支付宝
                    if ("3561".equals(mDataBean.getDatas().get(pos).getId())) {
                        // Id 3561 is the first entry of the fixed list and the only one that opens
                        // the pay screen, with payType set to that id and request code 100.
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PAY);
                        intent.putExtra("title", "公司账号充值");
                        intent.putExtra("payType", mDataBean.getDatas().get(pos).getId());
                        intent.putExtra("id", corpguid);
                        intent.putExtra("corp_name", corpname);
                        startActivityForResult(intent, 100);
                    } else {
                        // Any other method opens the FRAGMENT_QA_DETAIL screen with optype
                        // account_hint. It is started without a request code, so nothing comes
                        // back.
                        Intent intent = new Intent(getActivity(),DetailActivity.class);
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_QA_DETAIL);
                        intent.putExtra("title","公司账号充值");
                        intent.putExtra("optype","account_hint");
                        startActivity(intent);
                    }
                }
            }
        });
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Passes the pay screen's data on with RESULT_OK and finishes. The account screen's
            // own check for code 100 then sees success and refreshes.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void requestData() {
        // Rows come from a fixed JSON string instead of a request. Its two entries become two rows
        // in the order listed.
        if (loadingContent()) {
            String json = "{\"data\":[{\"Id\":3561,\"Name\":\"支付宝\"},{\"Id\":3562,\"Name\":\"银行支付\"}],\"ret\":0,\"msg\":\"操作成功\",\"timestamp\":635781306637286928}";
            mDataBean = new DataBean();
            mDataBean.analysisJson(json);
            paddingData(mDataBean);
        }
    }

    DataBean mDataBean;
    /**
     * One root per row, in the same order as getDatas(), so a row's index here equals the pos the
     * next button looks up.
     */
    List<LinearLayout> itemRoots = new ArrayList<>();

    private void paddingData(DataBean dataBean) {
        // Each row is 60dp tall, converted to pixels for the screen's density.
        int h = DensityUtil.dip2px(getActivity(), 60);
        int size = dataBean.getDatas().size();
        for (int i = 0; i < size; i++) {
            View itemRoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_corp_account_top_up, null);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            itemRoots.add((LinearLayout) itemRoot);
            content.addView(itemRoot, llp);
            itemRoot.setTag(dataBean.getDatas().get(i).getId());
            TextView textView = (TextView) itemRoot.findViewById(R.id.item_topup_txt);
            textView.setText(dataBean.getDatas().get(i).getName());
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap walks every row: the tapped one takes the yes image and sets pos, the
                    // others take no, so one row is marked at a time.
                    int size = itemRoots.size();
                    for (int i = 0; i < size; i++) {
                        LinearLayout itemRoot = itemRoots.get(i);
                        // Relies on the row layout's first child being the ImageView used as the
                        // check mark.
                        ImageView img = (ImageView) itemRoot.getChildAt(0);
                        if (v.equals(itemRoot)) {
                            pos = i;
                            img.setBackgroundResource(R.mipmap.yes);
                        } else {
                            img.setBackgroundResource(R.mipmap.no);
                        }
                    }
                }
            });
            // A 0.5dp gray divider goes only between rows, none after the last; two rows give one
            // divider.
            if (i < size - 1) {
                View line = new View(getActivity());
                LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 0.5f));
                line.setBackgroundColor(Color.parseColor("#d9d9d9"));
                content.addView(line, llpLine);
            }
        }
    }

    /**
     * -1 means no method is chosen yet.
     */
    int pos = -1;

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
            // datas becomes a new empty list on every parse, so a missing data array gives no rows
            // rather than a null list.
            JSONArray array = jsonObject.optJSONArray("data");
            datas = new ArrayList<>();
            if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.optJSONObject(i);
                    DataBean.Data data = new DataBean.Data();
                    // A non-object entry still adds an empty Data, keeping indexes in step with
                    // the JSON array.
                    if (object != null) {
                        data.setId(object.optString("Id"));
                        data.setName(object.optString("Name"));
                        // optString gives an empty string for absent keys; the fixed list carries
                        // no city_id or province_id.
                        data.setCityID(object.optString("city_id"));
                        data.setProvinceID(object.optString("province_id"));
                    }
                    datas.add(data);
                }
            }
        }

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
}
