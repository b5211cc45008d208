/*
 * Activity base that sends touch events to a swipe-back helper first. Normal dispatch happens only
 * when the helper does not consume the event, or when a subclass turns swiping off through
 * supportSlideBack.
 */
package com.prisarel.swipebacksample.dispatchactivity;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 *
 *  <b>支持滑动返回的基类Activity</b>
 *
 */
public class BaseActivity extends AppCompatActivity {

    private static final String            TAG = "BaseActivity";
    private              SwipeWindowHelper mSwipeWindowHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!supportSlideBack()) {
            return super.dispatchTouchEvent(event);
        }

        if (mSwipeWindowHelper == null) {
            // The helper is created lazily on the first touch, so getWindow() is only called once
            // the window exists.
            mSwipeWindowHelper = new SwipeWindowHelper(getWindow());
        }

        boolean handled = mSwipeWindowHelper.processTouchEvent(event);
        // Because of the short-circuit, an event the helper handles never reaches the views.
        return handled || super.dispatchTouchEvent(event);
    }

    /**
     * 是否支持滑动返回。这里在父类中默认返回true来支持滑动返回，如果某个界面不想支持滑动返回则重写该方法返回false即可
     */
    protected boolean supportSlideBack() {
        return true;
    }
}
