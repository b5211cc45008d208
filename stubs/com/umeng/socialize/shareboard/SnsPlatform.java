/*
 * Stand-in for com.umeng.socialize.shareboard.SnsPlatform (Umeng share SDK, a service that is not
 * rebuilt). Written from the app's calls: wraps one platform, read through mPlatform.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
