/*
 * Shows one activity's detail page in a WebView. onCreate inflates the layout by resource name,
 * init sets the header and back button and loads the page given in the "url" extra, and finish
 * plays the slide-back animation.
 */
package com.veltania.sdk.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltania.sdk.base.BaseActivity;

/**
 * 活动详情
 * @ClassName: ActivityDetailActivity
 */
public class ActivityDetailActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_activity_detail"));
    }

    @Override
    protected void init() {
        //顶部
        ywQuery.id(getResId("header_title")).text("活动详情");
        ywQuery.id(getResId("title_left_image")).clicked(new back());

        WebView webview=(WebView) findViewById(getResId("webview"));
        // 获取设置对象
        WebSettings webSettings=webview.getSettings();
        // 设置乐webview能够对屏幕适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // If the intent has no "url" extra, this is null and is still passed to loadUrl.
        String url=getIntent().getStringExtra("url");
        webview.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation reverses the push_right_in/push_left_out
        // pair used when the list opens this screen.
        overridePendingTransition(getResAnim("push_left_in"),getResAnim("push_right_out"));
    }
}
