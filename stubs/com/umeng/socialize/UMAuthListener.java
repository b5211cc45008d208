/*
 * Stand-in for com.umeng.socialize.UMAuthListener (Umeng share SDK, a service that is not
 * rebuilt). Written from the app's calls: the result of a third-party login request.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
