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
 *        extra "webView"：网址或 HTML 内容，可能为空
 */

public class AboutUs extends BaseActivity {

    private WebView aboutus_webview ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        String content = StringUtils.returnStr(getIntent().getStringExtra("webView"));
        if (!StringUtils.isNotNull(content)){
            return;
        }
        if (content.toLowerCase().startsWith("http")){
            aboutus_webview.loadUrl(content);
        }else {
            aboutus_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (aboutus_webview != null) {
            aboutus_webview.destroy();
        }
        super.onDestroy();
    }
}
