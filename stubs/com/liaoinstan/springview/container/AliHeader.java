/*
 * Stand-in for com.liaoinstan.springview.container.AliHeader (SpringView library, not served by
 * any registry). Written from the app's calls: the pull-down header of SpringView, showing an
 * optional logo and an optional hint text.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AliHeader {
    private final Context context;
    private final int logoRes;
    private final boolean showText;
    private TextView textView;

    public AliHeader(Context context, boolean showText) {
        this(context, 0, showText);
    }

    public AliHeader(Context context, int logoRes, boolean showText) {
        this.context = context;
        this.logoRes = logoRes;
        this.showText = showText;
    }

    /** Builds the header view; SpringView gives it its height. */
    public View getView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (logoRes != 0) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(logoRes);
            logo.setAdjustViewBounds(true);
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            layout.addView(logo, new LinearLayout.LayoutParams(size, size));
        }
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(12);
        textView.setVisibility(showText ? View.VISIBLE : View.GONE);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onPull(false);
        return layout;
    }

    /** While dragging: whether the pull has passed the point where releasing refreshes. */
    public void onPull(boolean overLimit) {
        setText(overLimit ? "松开刷新" : "下拉刷新");
    }

    /** The refresh has started. */
    public void onStart() {
        setText("正在刷新...");
    }

    /** The refresh is over and the header closes. */
    public void onFinish() {
        setText("下拉刷新");
    }

    private void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
