/*
 * Base for screens that share a title, text and URL through the share SDK's ShareAction panel. All
 * three protected helpers funnel into share, which opens the panel with the same listener.
 * onActivityResult passes every result on to UMShareAPI after the normal handling.
 */
package com.bratarel.whdoctor.base;

import android.content.Intent;

import com.bratarel.whdoctor.utilall.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 带分享功能的界面基类：分享网页链接、图片和视频
 */
public class ShareActivity extends BaseActivity {

    /**
     * Only onError reaches the user, as a short toast.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // 分享面板已打开，之后由用户选择的应用完成分享
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showShort(getContext(), "分享失败");
        }
    };

    /**
     * 分享网页链接
     *
     * @param title 标题
     * @param text  描述，可以为空
     * @param url   链接地址
     */
    protected void OpenShare(String title, String text, String url) {
        share(title, text, url);
    }

    /**
     * 分享图片
     *
     * @param title    标题
     * @param imageUrl 图片地址
     */
    protected void OpenShareImage(String title, String imageUrl) {
        // The image address travels through share as the target URL, with empty text.
        share(title, "", imageUrl);
    }

    /**
     * 分享视频链接
     *
     * @param title 标题
     * @param text  描述，可以为空
     * @param url   视频页面地址
     */
    protected void OpenShareVideo(String title, String text, String url) {
        share(title, text, url);
    }

    private void share(String title, String text, String url) {
        // title, text and url go to the panel unchanged; open shows it with shareListener as the
        // callback.
        new ShareAction(this)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .setCallback(shareListener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
