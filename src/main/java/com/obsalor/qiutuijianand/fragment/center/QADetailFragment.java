/*
 * Shows one rich-text help article in a WebView. The launching intent's optype extra picks which
 * request runs. Three known values each add a fixed ArticleId to the same GET request, and any
 * other value, or none, sends it with no ArticleId. On ret 0, and when loadingContent() allows it,
 * the HTML from data.Content is written into the WebView. On any other ret the server message is
 * toasted.
 */
package com.obsalor.qiutuijianand.fragment.center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obsalor.qiutuijianand.R;
import com.obsalor.qiutuijianand.fragment.BaseFragment;

import java.util.Map;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class QADetailFragment extends BaseFragment {

    private WebView webView;

    /**
     * Intent key whose value selects the article; the three constants below are the values that
     * value is compared with.
     */
    public static final String INTENT_KEY_OPTYPE = "optype";

    public static final String INTENT_KEY_ACCOUNT_HINT = "account_hint";

    public static final String INTENT_KEY_ACCOUNT_PROVISION = "account_hint_provision";
    public static final String INTENT_KEY_ACCOUNT_PROVISION_1370 = "account_hint_provision_1370";

    public QADetailFragment() {
        super(false);
    }

    /**
     * Overwritten in onCreateView by getStringExtra, which returns null when the extra is absent.
     * A null type falls through to requestData in onCreateViewRequestData.
     */
    private String type="default";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type is read before calling super, so it is set before the request is chosen from
        // it.
        type=getActivity().getIntent().getStringExtra(INTENT_KEY_OPTYPE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_qadetail,container,false);

        // Kept in a field because the request callbacks write the article into it after the
        // response arrives.
        webView = (WebView)root.findViewById(R.id.qadetail_webview);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The constant comes first in each equals call, so a null type gives false rather than an
        // exception. It then ends in the else branch.
        if(INTENT_KEY_ACCOUNT_HINT.equals(type)){
            requestDataHint();
        }else if(INTENT_KEY_ACCOUNT_PROVISION.equals(type)){
            requestDataHint1();
        }else if(INTENT_KEY_ACCOUNT_PROVISION_1370.equals(type)){
            requestDataHint1370();
        }else {
            requestData();
        }
    }

    /**
     * Default request: same endpoint as the three below but with no ArticleId added to the
     * parameters.
     */
    private void requestData(){
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String, String> params = RequestObject.getParamsMap(ctx);
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/ResumeRecommendQA/Get", params);
        // Passes false to UrlConstructor.configurationIsSignature before each of the four
        // requests.
        UrlConstructor.configurationIsSignature(false);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    if(loadingContent()) {
                        // The encoding and JavaScript setting are applied just before loading, on
                        // each successful response.
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        webView.getSettings().setJavaScriptEnabled(true);
                         // A null base URL loads the HTML string with no origin, and the MIME type
                         // and encoding tell the WebView how to read it.
                         webView.loadDataWithBaseURL(null,baseBean.getJsonObject().optJSONObject("data").optString("Content"), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    /**
     * Same as requestData except that ArticleId is 1370. It is chosen when optype equals
     * INTENT_KEY_ACCOUNT_PROVISION_1370.
     */
    private void requestDataHint1370() {
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String, String> params = RequestObject.getParamsMap(ctx);
        params.put("ArticleId","1370");
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/ResumeRecommendQA/Get", params);
        UrlConstructor.configurationIsSignature(false);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    if(loadingContent()) {
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadDataWithBaseURL(null,baseBean.getJsonObject().optJSONObject("data").optString("Content"), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    /**
     * Same as requestData except that ArticleId is 1371. It is chosen when optype equals
     * INTENT_KEY_ACCOUNT_PROVISION.
     */
    private void requestDataHint1() {
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String, String> params = RequestObject.getParamsMap(ctx);
        params.put("ArticleId","1371");
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/ResumeRecommendQA/Get", params);
        UrlConstructor.configurationIsSignature(false);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    if(loadingContent()) {
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadDataWithBaseURL(null,baseBean.getJsonObject().optJSONObject("data").optString("Content"), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    /**
     * Same as requestData except that ArticleId is 1364. It is chosen when optype equals
     * INTENT_KEY_ACCOUNT_HINT.
     */
    private void requestDataHint() {
        Context ctx = getActivity();
        NetGetTask task = new NetGetTask(ctx);
        Map<String, String> params = RequestObject.getParamsMap(ctx);
        params.put("ArticleId","1364");
        RequestObject requestObject = new RequestObject(ctx, "http://api.service.example/Api/ResumeRecommendQA/Get", params);
        UrlConstructor.configurationIsSignature(false);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 0) {
                    if(loadingContent()) {
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        webView.getSettings().setJavaScriptEnabled(true);
                         webView.loadDataWithBaseURL(null,baseBean.getJsonObject().optJSONObject("data").optString("Content"), "text/html", "utf-8", null);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
}
