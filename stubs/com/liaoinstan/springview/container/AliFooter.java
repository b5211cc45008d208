/*
 * Stand-in for com.liaoinstan.springview.container.AliFooter (SpringView library, not served by
 * any registry). Written from the app's calls: the pull-up footer of SpringView, showing a
 * progress spinner while loading and an optional hint text.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AliFooter {
    private final Context context;
    private final boolean showText;
    private ProgressBar progressBar;
    private TextView textView;

    public AliFooter(Context context, boolean showText) {
        this.context = context;
        this.showText = showText;
    }

    /** Builds the footer view; SpringView gives it its height. */
    public View getView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(12);
        textView.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        textView.setVisibility(showText ? View.VISIBLE : View.GONE);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onPull(false);
        return layout;
    }

    /** While dragging: whether the pull has passed the point where releasing loads more. */
    public void onPull(boolean overLimit) {
        setText(overLimit ? "松开加载更多" : "上拉加载更多");
    }

    /** Loading has started. */
    public void onStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setText("正在加载...");
    }

    /** Loading is over and the footer closes. */
    public void onFinish() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        setText("上拉加载更多");
    }

    private void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
