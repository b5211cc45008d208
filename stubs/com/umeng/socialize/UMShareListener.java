/*
 * Stand-in for com.umeng.socialize.UMShareListener (Umeng share SDK, a service that is not
 * rebuilt). Written for ShareAction: told when the share chooser was opened or could not be.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);
}
