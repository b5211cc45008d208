/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush SDK, a service that is not rebuilt).
 * Written from the app's calls. There is no push service: setting the alias and tags always answers
 * with a non-zero code, meaning push is not available.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** Result code for "push service not available". */
    private static final int CODE_NOT_AVAILABLE = -1;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(CODE_NOT_AVAILABLE, alias, tags);
        }
    }
}
