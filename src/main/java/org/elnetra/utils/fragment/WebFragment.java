/*
 * Fragment that shows the web page named by the Intent's "url" extra in a WebView built at once.
 */
package org.elnetra.utils.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面: 显示 Intent 的 "url" 所指的网页
 */
public class WebFragment extends LoadingFragment {

    public static final String INTENT_KEY_URL = "url";

    public WebFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a WebViewClient set, links followed in the page load in this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getActivity().getIntent().getStringExtra(INTENT_KEY_URL);
        // A missing extra leaves a blank WebView.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
