/*
 * Shows one web page inside the screen. The address comes from the launching intent's "webView"
 * extra. The back arrow closes the screen, and the WebView is torn down when the activity is
 * destroyed.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.utilall.StringUtils;

/**
 *        关于我们页面
 *        extra "webView"：网址
 */

public class AboutUs extends BaseActivity {

    private WebView aboutus_webview ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initView, because both look up views in it
        // by id.
        setContentView(R.layout.layout_activity_aboutus);
        initTitle();
        initView();
    }

    /**
     *               标题栏
     */
    private void initTitle(){
        ImageView btn_back=getViewById(R.id.btn_back) ;
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txt_title=getViewById(R.id.txt_title) ;
        txt_title.setText("关于我们");
    }

    private void initView(){
        aboutus_webview = getViewById(R.id.aboutus_webview) ;
        // 链接在本页面内打开
        aboutus_webview.setWebViewClient(new WebViewClient());

        aboutus_webview.loadUrl(StringUtils.returnStr(getIntent().getStringExtra("webView")));
    }

    @Override
    protected void onDestroy() {
        // The field stays null only if onCreate never reached initView, so this check keeps
        // destroy from throwing a NullPointerException.
        if (aboutus_webview != null) {
            aboutus_webview.destroy();
        }
        super.onDestroy();
    }
}
