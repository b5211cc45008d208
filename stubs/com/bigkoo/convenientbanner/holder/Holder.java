/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (ConvenientBanner library, not served by
 * any registry). Written from the app's calls: makes the view of one banner page and binds a data
 * item to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
