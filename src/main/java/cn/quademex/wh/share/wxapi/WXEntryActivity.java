/*
 * Adds nothing of its own; all behaviour comes from the inherited WeChat callback activity.
 */
package cn.quademex.wh.share.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
