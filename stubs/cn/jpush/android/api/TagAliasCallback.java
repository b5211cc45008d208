/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (JPush SDK, a service that is not rebuilt).
 * Written from the app's calls: the result of setting the push alias and tags; code 0 is success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
