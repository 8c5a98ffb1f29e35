/*
 * Shows one company's profile and its job postings in a list. The data load starts in
 * onCreateViewRequestData → requestData, which GETs the company by corpguid. The callback stores
 * the JSON in mData and calls paddingListData, which leads to onPaddingListData. That method
 * builds a header with the company fields and three rating indicators, and attaches MyAdapter over
 * data.Recruitment. Tapping a posting opens DetailActivity on that job. mData must be set before
 * onPaddingListData and MyAdapter run, because both read it directly.
 */
package com.obsalor.qiutuijianand.fragment.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.R;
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

@SuppressLint("ValidFragment")
public class CompanyShowFragment extends TabListFragment
{
    public static final String INTENT_KEY_ID = "id";

    /**
     * The whole Corp/Get response. The header, adapter and click handler all read data and
     * data.Recruitment from it.
     */
    JsonBaseBean mData;
    String jobsid;
    String corpguid = null;

    public void setJobsid(String jobsid)
    {
        this.jobsid = jobsid;
    }

    MyAdapter adapter;

    TextView title1;
    TextView title2;
    TextView title3;
    TextView comment;

    TextView describe;

    TextView speed;
    TextView pay;
    TextView synthesize;

    TextView speedTxt;
    TextView payTxt;
    TextView synthesizeTxt;

    /**
     * corpguid comes from the constructor; PositionSwitchFragment passes the corpid extra here.
     */
    public CompanyShowFragment(String corpguid)
    {
        super(false);
        this.corpguid = corpguid;
    }

    @Override
    protected void onCreateViewRequestData()
    {
        super.onCreateViewRequestData();
        // Falls back to the intent's "id" extra only when no corpguid was passed to the
        // constructor, or when it was empty.
        if (StringUtil.isEmpty(corpguid))
            corpguid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        requestData();
    }

    private void requestData()
    {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);


        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("corpguid", corpguid);


        RequestObject object = new RequestObject(context, "http://service.example/Api/Corp/Get", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack()
        {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType)
            {
                JsonBaseBean datas = (JsonBaseBean) data.datas;
                if (datas.getRet() == 0)
                {
                    // The response is kept, and the list filled, only when loadingContent()
                    // returns true; otherwise it is dropped.
                    if (loadingContent())
                    {
                        mData = datas;
                        paddingListData();
                    }
                } else
                {
                    ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onPaddingListData(ListView listView)
    {
        super.onPaddingListData(listView);

        // The header is inflated fresh on every call and added with addHeaderView. This shifts
        // adapter positions by one, which the click handler undoes.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_company_show, null);
        paddingHeaderView(headerView);
        listView.addHeaderView(headerView);

        adapter = new MyAdapter(getActivity(), mData, R.layout.list_item_main);
        listView.setAdapter(adapter);
        closeSwipeRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the header view
                if (position != 0)
                {
                    JSONArray list = mData.getJsonObject().optJSONObject("data").optJSONArray("Recruitment");
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_POSITION_DETAIL);
                    // Because the header takes position 0, a tap at position 3 opens
                    // Recruitment[2]'s JobsId.
                    intent.putExtra("id", list.optJSONObject(position - 1).optString("JobsId"));
                    intent.putExtra("recommend", "recommend");
                    intent.putExtra("title", "职位详情");
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Does nothing if the response has no data object. Otherwise it binds the text fields and
     * colours the three ratings.
     */
    public void paddingHeaderView(View headerView)
    {
        JSONObject object = mData.getJsonObject().optJSONObject("data");
        if (object != null)
        {
            title1 = (TextView) headerView.findViewById(R.id.company_show_title1);
            title2 = (TextView) headerView.findViewById(R.id.company_show_title2);
            title3 = (TextView) headerView.findViewById(R.id.company_show_title3);
            comment = (TextView) headerView.findViewById(R.id.company_show_title4);

            describe = (TextView) headerView.findViewById(R.id.company_show_describe);

            speed = (TextView) headerView.findViewById(R.id.company_show_speed);
            pay = (TextView) headerView.findViewById(R.id.company_show_pay);
            synthesize = (TextView) headerView.findViewById(R.id.company_show_synthesize);
            speedTxt = (TextView) headerView.findViewById(R.id.company_show_speed_title);
            payTxt = (TextView) headerView.findViewById(R.id.company_show_pay_title);
            synthesizeTxt = (TextView) headerView.findViewById(R.id.company_show_synthesize_title);


            title1.setText(object.optString("CorpName"));
            title2.setText("行业:" + object.optString("CorpindustryDisplay"));
            title3.setText("所在地:" + object.optString("CorpregionDisplay"));
            comment.setText("规模:" + object.optString("CompanysizeDisplay"));
            describe.setText(object.optString("Corpexplain"));

            speedTxt.setText("简历查看速度");
            payTxt.setText("赏金支付率");
            synthesizeTxt.setText("招聘综合评价");

            // Speed uses <= 0 for the ↓/"#00C557" branch, while pay and score use >= 0 for
            // ↑/"#EE0000". So a compare of exactly 0 shows ↓ for speed but ↑ for the other two. A
            // missing key gives NaN from optDouble, which fails both tests: speed falls to ↑ and
            // the others to ↓.
            if (object.optDouble("ResumeViewingSpeedAvgCompare") <= 0)
            {
                speed.setText(object.optString("ResumeViewingSpeed") + "↓");
                speed.setTextColor(Color.parseColor("#00C557"));
            } else
            {
                speed.setText(object.optString("ResumeViewingSpeed") + "↑");
                speed.setTextColor(Color.parseColor("#EE0000"));
            }

            if (object.optDouble("PaymentRateAvgCompare") >= 0)
            {
                pay.setText(object.optString("PaymentRate") + "↑");
                pay.setTextColor(Color.parseColor("#EE0000"));
            } else
            {
                pay.setText(object.optString("PaymentRate") + "↓");
                pay.setTextColor(Color.parseColor("#00C557"));
            }

            if (object.optDouble("RecruitmentScoreAvgCompare") >= 0)
            {
                synthesize.setText(object.optString("RecruitmentScore") + "↑");
                synthesize.setTextColor(Color.parseColor("#EE0000"));
            } else
            {
                synthesize.setText(object.optString("RecruitmentScore") + "↓");
                synthesize.setTextColor(Color.parseColor("#00C557"));
            }
        }
    }

    class MyAdapter extends JsonBeanAdapter
    {
        /**
         * Read once when the adapter is built, so MyAdapter must be created only after mData is
         * assigned. Later changes to mData are not seen.
         */
        JSONArray mList = mData.getJsonObject().optJSONObject("data").optJSONArray("Recruitment");

        public MyAdapter(Context context, JsonBaseBean datas, int layID)
        {
            super(context, datas, layID);
        }

        @Override
        public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot)
        {
            JSONObject object = mList.optJSONObject(pos);
            if (object != null)
            {
                holder.txt1.setText(object.optString("JobsName"));

                holder.txt2.setText(object.optString("JobsTypeDisplay"));

                // Shows received resumes over the resume ceiling, e.g. "3/10".
                holder.txt3.setText(object.optString("ReceivedResumeCount") + "/" + object.optString("RecResumeCeiling"));

                holder.txt4.setText(object.optString("WorkRegion"));

                holder.txt5.setText(object.optString("PublishTime"));

                holder.titleTxt.setText(object.optString("BountyNumber") + "元");
            }
        }

        @Override
        public void OnInitViewHolder(ViewHolder holder, View root)
        {
            holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
            holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
            holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);
            holder.txt4 = (TextView) root.findViewById(R.id.item_txt4);
            holder.txt5 = (TextView) root.findViewById(R.id.item_txt5);
            holder.titleTxt = (TextView) root.findViewById(R.id.item_txt6);
        }

        @Override
        public int getCount()
        {
            // The count comes from mList rather than the bean, so a response without Recruitment
            // gives an empty list instead of failing.
            return mList != null ? mList.length() : 0;
        }
    }
}
