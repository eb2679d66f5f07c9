package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bb.vtc.R;

/**
 * Shows the page at the given URL, such as the terms or legal page. Links open in the same view.
 */
public class WebPageFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    private String url;

    /**
     * Must be set before the view is created, where the page is loaded.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_page, container, false);

        WebView webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void updateToolbar() {
    }
}
