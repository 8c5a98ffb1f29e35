/*
 * Shows one article from a list-style tab: a header view with its title, time, counters and HTML
 * body, then a paged list of its comments, plus a box for posting a comment and buttons for voting
 * on each comment. On start it fetches the first comment page and only after that succeeds fetches
 * the article, so mList is set before mData. The header and the adapter are built from those two
 * beans, and both must be non-null when the list is padded. Pull-down, scroll-to-end, posting and
 * voting each re-run requestList, which reads the base class's current page when it builds the
 * request.
 */
package com.obsalor.qiutuijianand.fragment.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalor.qiutuijianand.AnimationTools;
import com.obsalor.qiutuijianand.R;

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
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CircleDetailFragment extends TabListFragment{
    public static final String INTENT_KEY_ID = "key_id";
    /**
     * Id of the article, read from the hosting activity's intent under INTENT_KEY_ID and sent with
     * every article, comment and post request.
     */
    String articleid;
    MyAdapter adapter;
    public CircleDetailFragment(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // articleid must be set here before any request, because requestList and requestData put
        // it into their parameter maps.
        articleid = getActivity().getIntent().getStringExtra(INTENT_KEY_ID);
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // ret 0 means success; the article body is requested only after the first comment
                // page arrives, so a failed comment load leaves mData unset and shows the server
                // message instead.
                if (baseBean.getRet() == 0){
                    mList = baseBean;
                    requestData();
                }else {
                    ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                }
            }
        },"20");
    }

    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private WebView webView;
    private EditText editText;
    private Button issueBtn;
    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The whole detail layout becomes a list header, so the article and the comment box scroll
        // together with the comments.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_circle_detail,null);
        txt1 = (TextView)headerView.findViewById(R.id.circle_detail_txt1);
        txt2 = (TextView)headerView.findViewById(R.id.circle_detail_txt2);
        txt3 = (TextView)headerView.findViewById(R.id.circle_detail_txt3);
        txt4 = (TextView)headerView.findViewById(R.id.circle_detail_txt4);
        webView = (WebView)headerView.findViewById(R.id.circle_detail_txt5);
        editText = (EditText)headerView.findViewById(R.id.bar_edit_search);
        issueBtn = (Button)headerView.findViewById(R.id.bar_issueBtn);
        issueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input does nothing and shows no message; the text is read again below, so
                // an edit made in between would still be sent.
                if (!StringUtil.isEmpty(editText.getText().toString())){
                    //提交评论
                    NetPostTask netPostTask = new NetPostTask(getActivity());
                    Map<String, String> maps = RequestObject.getParamsMap(getActivity());
                    maps.put("articleid",articleid);
                    maps.put("CommentContent",editText.getText().toString());
                    RequestObject requestObject = new RequestObject(getActivity(),"http://api.example/Api/ArticleComment/Post",maps);
                    netPostTask.doTask(requestObject, new JsonBaseBean(), "正在提交评论...", new SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                            JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                            // On success the box is cleared and the list reloads from the first
                            // page so the new comment shows; the server message is toasted either
                            // way.
                            if (baseBean.getRet() == 0){
                                editText.setText("");
                                // null is passed as the list view; the refresh handler works
                                // through the mListView field rather than its parameter.
                                onListPullDownToRefresh(null);
                            }
                            ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                        }
                    });
                }
            }
        });
        // paddingHeaderData dereferences mData, so it relies on requestData having stored it
        // first.
        paddingHeaderData();
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(headerView);
        // MyAdapter keeps the data array of mList at construction, so mList must hold the first
        // comment page by now.
        adapter = new MyAdapter(getActivity(),mList,R.layout.list_item_comment);
        listView.setAdapter(adapter);
    }
    private void paddingHeaderData(){
        // If the response has no data object, the header views keep whatever the layout gives
        // them.
        JSONObject object = mData.getJsonObject().optJSONObject("data");
        if (object != null){
            txt1.setText(object.optString("Title"));
            txt2.setText(object.optString("PublishTime"));
            txt3.setText(object.optString("ClickCounter"));
            txt4.setText(object.optString("CommentCounter"));

            webView.getSettings().setJavaScriptEnabled(true);
            // A null base URL makes the WebView load the HTML against about:blank, so relative
            // links in Content are not resolved against a server.
            webView.loadDataWithBaseURL(null, object.optString("Content"), "text/html", "utf-8", null);
        }

    }
    JsonBaseBean mData;
    private void requestData(){
        Context context = getActivity();
        NetGetTask getTask = new NetGetTask(context);
        Map<String, String> maps = RequestObject.getParamsMap(context);
        maps.put("articleid",articleid);
        RequestObject requestObject = new RequestObject(context,"http://api.example/Api/Article/Get" ,maps);
        getTask.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    // mData is stored and the list padded only when loadingContent returns true;
                    // otherwise a successful response is dropped.
                    if (loadingContent()){
                        mData = baseBean;
                        paddingListData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        // The page is reset before requestList, which reads the page number while building its
        // parameters.
        gotoFirstPage();
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0){
                    mList = baseBean;
                    // A new adapter is built rather than notifying the old one, because MyAdapter
                    // captured the old data array in its constructor.
                    adapter = new MyAdapter(getActivity(),mList,R.layout.list_item_comment);
                    mListView.setAdapter(adapter);
                    refreshOver();
                }else {
                    ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                }
            }
        },"20");
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // Advances the page first, so the request below asks for the next page index.
        gotoNextPage();
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0){
                    JSONArray newDatas = baseBean.getJsonObject().optJSONArray("data");
                    JSONArray oldDatas = mList.getJsonObject().optJSONArray("data");

                    // optJSONArray returns the stored array, so appending into oldDatas also grows
                    // the adapter's mDatas, which came from the same mList; notifyDataSetChanged
                    // then shows the added rows.
                    JsonBaseBean.addListJSONArray(oldDatas,newDatas);
                    adapter.setData(mList);
                    adapter.notifyDataSetChanged();
                    refreshOver();
                    // An empty page still counts as success: nothing is appended and the user is
                    // told there are no more comments.
                    if (newDatas.length() == 0){
                        ToastUtil.toast2_bottom(getActivity(),"没有更多评论了");
                    }
                }else {
                    ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                }
            }
        },"20");
    }

    /**
     * Sends a network-only GET for one comment page with no loading message; pagesize is passed as
     * text, "20" for normal paging or a larger number when a vote reloads every loaded row.
     */
    private void requestList(SimpleTask.GetTaskCallBack callBack,String pagesize){
        Context context = getActivity();
        NetGetTask getTask = new NetGetTask(context);
        Map<String, String> maps = RequestObject.getParamsMap(context);
        maps.put("pageindex",String.valueOf(getPage()));
        maps.put("articleid",articleid);
        maps.put("pagesize",pagesize);
        RequestObject requestObject = new RequestObject(context,"http://api.example/Api/ArticleComment/Get",maps);
        getTask.doTask(requestObject, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    JsonBaseBean mList;
    class MyAdapter extends JsonBeanAdapter{
        /**
         * Rows are read from this array, not from the datas argument, so replacing it is what
         * changes the list.
         */
        JSONArray mDatas;
        public MyAdapter(Context context, JsonBaseBean jsonBaseBean, int resId) {
            super(context, jsonBaseBean, resId);
            mDatas = jsonBaseBean.getJsonObject().optJSONArray("data");
        }

        @Override
        public void OnPaddingItemData(final ViewHolder holder, JsonBaseBean datas, int position, View convertView, boolean isNew) {
            // A position past the array gives null and leaves the recycled row showing its old
            // text.
            final JSONObject object = mDatas.optJSONObject(position);
            if (object != null) {
                holder.titleTxt.setText(object.optString("CommentContent"));
                holder.txt1.setText("赞成(" + object.optString("PraiseTotal") + ")");
                holder.txt2.setText("不赞成(" + object.optString("NotSupportTotal") + ")");
                // Listeners are set on every bind because rows are recycled; each new listener
                // replaces the old one, so a click acts on the comment now shown. The thumb and
                // its count both vote for, the second pair both vote against.
                holder.logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPraise(object.optString("ArtComId"), "true", holder.txt1, object.optInt("PraiseTotal"));
                        AnimationTools.imgAnimation(holder.logo);
                    }
                });
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPraise(object.optString("ArtComId"), "true", holder.txt1, object.optInt("PraiseTotal"));
                        AnimationTools.imgAnimation(holder.logo);
                    }
                });
                holder.logo1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPraise(object.optString("ArtComId"), "false", holder.txt2, object.optInt("NotSupportTotal"));
                        AnimationTools.imgAnimation(holder.logo1);
                    }
                });
                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPraise(object.optString("ArtComId"), "false", holder.txt2, object.optInt("NotSupportTotal"));
                        AnimationTools.imgAnimation(holder.logo1);
                    }
                });
            }
        }

        /**
         * articleid here is the comment's ArtComId, not the fragment's article id; support is the
         * string "true" or "false".
         */
        private void requestPraise(final String articleid, final String support, TextView txt, int PraiseTotal) {
            NetPostTask netPostTask = new NetPostTask(getActivity());
            Map<String, String> maps = RequestObject.getParamsMap(getActivity());
            maps.put("artcomid", articleid);
            maps.put("support", support);
            // the praise API takes these values in the query string rather than the POST body
            netPostTask.setCycleListener(new SimpleTask.CycleListener() {
                @Override
                public void doPostBefore(RequestObject requestObject) {
                    // The values are removed from the simple params after being appended, so they
                    // are sent only once.
                    requestObject.setUrl(requestObject.getUrl()+"&artcomid="+articleid+"&support="+support);
                    requestObject.getSimpleParams().remove("artcomid");
                    requestObject.getSimpleParams().remove("support");
                }
            });
            RequestObject requestObject = new RequestObject(getActivity(), "http://api.example/Api/ArticleCommentPraise/Post", maps);
            netPostTask.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 0) {
                        // After a successful vote, all loaded pages are refetched in one request
                        // so counts update without losing the scroll depth. For example, on page 3
                        // pageSize is 3*20 = 60: the request asks for the first page with size 60,
                        // then the page is set back to 3.
                        int pages = getPage();
                        int pageSize = pages*20;
                        // gotoFirstPage must come before requestList and setPage after it, since
                        // requestList reads the page index synchronously while the response
                        // arrives later.
                        gotoFirstPage();
                        requestList(new SimpleTask.GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                                if (baseBean.getRet() == 0){
                                    mList = baseBean;
                                    // Pointing mDatas at the new array is what makes
                                    // notifyDataSetChanged show the new counts; the adapter object
                                    // itself is kept.
                                    mDatas = baseBean.getJsonObject().optJSONArray("data");
                                    adapter.notifyDataSetChanged();
                                }else {
                                    ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
                                }
                            }
                        },pageSize+"");
                        setPage(pages);
                    }
                    // The server message is shown whether the vote succeeded or failed.
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            });

        }

        @Override
        public void OnInitViewHolder(ViewHolder holder, View convertView) {
            holder.logo = (ImageView) convertView.findViewById(R.id.pos_detail_img_like);
            holder.logo1 = (ImageView) convertView.findViewById(R.id.pos_detail_img_unlike);
            holder.logo2 = (ImageView) convertView.findViewById(R.id.pos_detail_img_more);
            holder.txt1 = (TextView) convertView.findViewById(R.id.pos_detail_txt_like);
            holder.txt2 = (TextView) convertView.findViewById(R.id.pos_detail_txt_unlike);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.pos_detail_content);
        }

        @Override
        public int getCount() {
            // A response without a data array yields an empty list rather than an exception.
            return mDatas != null ? mDatas.length() : 0;
        }
    }
}
