/*
 * Shows a server-hosted H5 page in a WebView under a TitleBar whose back arrow finishes the
 * screen. The title and the page path come from two overridable methods, so a subclass changes
 * only those. The path is joined to the server host and passed through HttpUtils.okH5 with an
 * empty parameter map, and the resulting URL is loaded.
 */
package com.welvivel.oulinpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.base.BaseActivity;
import com.welvivel.oulinpurifier.component.TitleBar;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;

import java.util.HashMap;

/**
 * 用户服务协议
 */
public class RuleActivity extends BaseActivity {

    protected String getTitleText() {
        return "用户服务协议";
    }

    protected String getPageUrl() {
        return Constants.URL_RULE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initArgs(Intent intent) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getTitleText());
        titleBar.setBackOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        // The URL is loaded once, when the view is set up; nothing reloads it later.
        webView.loadUrl(HttpUtils.okH5(this, Constants.getServerHost(getPageUrl()), new HashMap<>()));
    }

    @Override
    protected void initData() {

    }
}
