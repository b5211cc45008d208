/*
 * Stand-in for com.umeng.weixin.callback.WXCallbackActivity (Umeng WeChat callback, a service
 * that is not rebuilt). WeChat never calls back into the app here, so the screen has nothing to
 * handle and closes at once.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
