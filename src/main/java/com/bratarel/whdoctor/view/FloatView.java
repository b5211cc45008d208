/*
 * A round, white-bordered TextView badge reading 反馈 that starts hidden in its layout;
 * createFloatView moves it into its own overlay window near the bottom-right corner. That call
 * fills windowManager and params and sets isAdded. setGONE, setVISIBLE and finishFloatView use
 * these fields, and they change the window only while isAdded is true. A click calls the listener
 * with true.
 */
package com.bratarel.whdoctor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratarel.whdoctor.R;

/**
 * 悬浮图标（意见反馈）：放在系统悬浮窗里，点击回调 TableshowviewOnClick
 * 布局中声明的控件本身不占位置，createFloatView() 把它移到悬浮窗中
 */
public class FloatView extends TextView {

    private static final int SIZE_DP = 52;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    // 是否已加到悬浮窗
    private boolean isAdded = false;

    private TableshowviewOnClick tableOnClick;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sizes in dp are multiplied by density; at density 3 the 2 dp border is 6 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(ContextCompat.getColor(getContext(), R.color.title_bg));
        bg.setStroke((int) (2 * density), Color.WHITE);
        setBackground(bg);
        setText("反馈");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // 在界面布局中不显示
        setVisibility(GONE);
    }

    /**
     * 创建悬浮窗并显示图标
     */
    public void createFloatView() {
        if (isAdded) {
            return;
        }
        // A view can have only one parent, so it is taken out of its layout before being added to
        // the window manager.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At density 3 on a 1080x1920 display, size is 156 px, so x = 1080 - 156 - 48 = 876 and y
        // = 1920 - 156 - 360 = 1404.
        int size = (int) (SIZE_DP * dm.density);
        params = new WindowManager.LayoutParams();
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows;
        // earlier versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // The overlay never takes input focus, and touches outside its bounds go to the windows
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = size;
        params.height = size;
        // 初始位置：右下角，底部导航栏之上
        params.x = dm.widthPixels - size - (int) (16 * dm.density);
        params.y = dm.heightPixels - size - (int) (120 * dm.density);

        setVisibility(VISIBLE);
        try {
            // isAdded is set only after addView succeeds. A failed add therefore turns the later
            // calls into no-ops and allows createFloatView to be tried again.
            windowManager.addView(this, params);
            isAdded = true;
        } catch (RuntimeException e) {
            // 没有悬浮窗权限时加不上
            e.printStackTrace();
        }
    }

    /**
     * 隐藏悬浮图标，隐藏时不接收点击
     */
    public void setGONE() {
        setVisibility(GONE);
        setTouchable(false);
    }

    /**
     * 显示悬浮图标
     */
    public void setVISIBLE() {
        setVisibility(VISIBLE);
        setTouchable(true);
    }

    /**
     * A hidden view's window still covers its area, so FLAG_NOT_TOUCHABLE is toggled and pushed
     * with updateViewLayout. Before the view is added, only the visibility changes.
     */
    private void setTouchable(boolean touchable) {
        if (!isAdded) {
            return;
        }
        if (touchable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        windowManager.updateViewLayout(this, params);
    }

    /**
     * 移除悬浮窗
     */
    public void finishFloatView() {
        if (isAdded) {
            try {
                windowManager.removeView(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The flag is cleared even if removeView throws, so a second call does nothing.
            isAdded = false;
        }
    }

    public void setTableOnClick(TableshowviewOnClick tableOnClick) {
        this.tableOnClick = tableOnClick;
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any OnClickListener and sends the accessibility event; the
        // method then reports the click as handled in every case.
        super.performClick();
        if (tableOnClick != null) {
            // 点击即打开
            tableOnClick.isTableShowView(true);
        }
        return true;
    }

    public interface TableshowviewOnClick {
        void isTableShowView(boolean isopen);
    }
}
