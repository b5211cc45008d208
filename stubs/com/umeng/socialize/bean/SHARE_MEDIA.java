/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK, a service that is not
 * rebuilt). Written from the app's calls: the platforms the app names. GENERIC is the system
 * share chooser used by ShareAction.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, FACEBOOK, LINKEDIN, KAKAO, GENERIC;

    public SnsPlatform toSnsPlatform() {
        return new SnsPlatform(this);
    }
}
