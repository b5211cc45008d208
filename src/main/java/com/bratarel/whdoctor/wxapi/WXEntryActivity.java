/*
 * Inherits all WeChat login and share callback handling from Umeng's WXCallbackActivity unchanged.
 */
package com.bratarel.whdoctor.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity

{

}
