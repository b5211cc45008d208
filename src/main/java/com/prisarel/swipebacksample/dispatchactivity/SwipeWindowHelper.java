/*
 * Turns a drag that starts at the window's left edge into moving the window content right, then
 * either slides it out and finishes the Activity or slides it back. processTouchEvent is fed each
 * touch event and runs a small state machine. ACTION_DOWN near the edge starts tracking, and a
 * move past the touch slop either gives up (mostly vertical) or takes over (to the right). The end
 * of the gesture calls release. mTracking, mDragging, mOwned and mAnimating carry the state
 * between events, and no new gesture is tracked while an animation runs.
 */
package com.prisarel.swipebacksample.dispatchactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;

/**
 * <b>窗口滑动返回</b>
 * <p>
 * 从屏幕左边缘向右滑动时拖动窗口内容；松手时滑过 1/3 宽度（或快速向右滑动）则关闭界面，否则滑回原位。
 * 只有接管了的手势才返回 true，接管时给子控件补发一次 ACTION_CANCEL。
 */
public class SwipeWindowHelper {

    /** 可以开始滑动返回的左边缘宽度（dp） */
    private static final int EDGE_SIZE_DP = 24;
    /** 判定为快速滑动的速度（dp/s） */
    private static final int FLING_VELOCITY_DP = 1000;
    /** 滑回或滑出的最长动画时间（ms） */
    private static final int MAX_ANIM_DURATION = 300;

    private final Window   mWindow;
    private final Activity mActivity;
    private final int      mTouchSlop;
    private final int      mEdgeSize;
    private final float    mFlingVelocity;

    private VelocityTracker mVelocityTracker;
    private int             mPointerId = -1;
    private float           mDownX;
    private float           mDownY;
    /** 按下点在左边缘，尚未决定是否接管 */
    private boolean         mTracking;
    /** 已接管当前手势，正在拖动 */
    private boolean         mDragging;
    /** 当前手势归滑动返回所有，到 ACTION_UP/ACTION_CANCEL 为止 */
    private boolean         mOwned;
    /** 滑回或滑出的动画进行中 */
    private boolean         mAnimating;

    public SwipeWindowHelper(Window window) {
        mWindow = window;
        // Null when the context chain holds no Activity; processTouchEvent then ignores every
        // event.
        mActivity = findActivity(window.getContext());
        ViewConfiguration configuration = ViewConfiguration.get(window.getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        float density = window.getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.625, 24 dp gives 63 + 0.5, which truncates to
        // 63. The fling speed becomes 2625 px/s at that density.
        mEdgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
        mFlingVelocity = FLING_VELOCITY_DP * density;
    }

    /**
     * 处理触摸事件
     *
     * @return true 表示事件属于滑动返回手势，不再分发给界面
     */
    public boolean processTouchEvent(MotionEvent event) {
        // peekDecorView does not create the decor, so events that arrive before the window has one
        // are ignored.
        if (mActivity == null || getContentView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = false;
                mDragging = false;
                mOwned = false;
                // DOWN always returns false so the children still get the press. A gesture is
                // tracked only when no animation runs, the Activity is not finishing, and the
                // touch lands within the edge strip.
                if (!mAnimating && !mActivity.isFinishing() && event.getX() <= mEdgeSize) {
                    mTracking = true;
                    mPointerId = event.getPointerId(0);
                    mDownX = event.getX();
                    mDownY = event.getY();
                    resetVelocityTracker();
                    mVelocityTracker.addMovement(event);
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (!mTracking && !mDragging) {
                    return mOwned;
                }
                int index = event.findPointerIndex(mPointerId);
                if (index < 0) {
                    return mOwned;
                }
                mVelocityTracker.addMovement(event);
                float dx = event.getX(index) - mDownX;
                float dy = event.getY(index) - mDownY;
                if (!mDragging) {
                    // A mostly vertical move beyond the slop ends tracking for the rest of this
                    // gesture and leaves it to the content.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        // 竖直方向的滑动，不是滑动返回
                        mTracking = false;
                        return false;
                    }
                    if (dx > mTouchSlop) {
                        mTracking = false;
                        mDragging = true;
                        mOwned = true;
                        // 接管手势：子控件收到一次取消
                        cancelChildren(event);
                        // Shifting the origin by the slop makes the drag start from zero instead
                        // of jumping. With a slop of 24 and dx of 30, the content moves 6 px, and
                        // later moves are measured from the shifted origin.
                        mDownX += mTouchSlop;
                        dx -= mTouchSlop;
                    } else {
                        // Moves within the slop, or to the left, keep tracking and leave the event
                        // to the content.
                        return false;
                    }
                }
                getContentView().setTranslationX(Math.max(0, dx));
                return true;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Only the dragging finger's lift releases. mOwned stays true, so later events are
                // still consumed, and ACTION_UP then returns true without releasing again.
                if (mDragging && event.getPointerId(event.getActionIndex()) == mPointerId) {
                    // 拖动的手指抬起，按松手处理，其余事件到手势结束前仍然拦截
                    mDragging = false;
                    release(0);
                }
                return mOwned;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mTracking = false;
                boolean owned = mOwned;
                mOwned = false;
                if (!mDragging) {
                    return owned;
                }
                mDragging = false;
                float velocityX = 0;
                // CANCEL gives no release speed, so velocity stays 0 and only the distance
                // decides. computeCurrentVelocity(1000) measures pixels per second.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = mVelocityTracker.getXVelocity(mPointerId);
                }
                release(velocityX);
                return true;
            }

            default:
                return mOwned;
        }
    }

    /**
     * 松手：滑过 1/3 宽度或向右快速滑动则滑出并关闭界面，否则滑回
     */
    private void release(float velocityX) {
        View content = getContentView();
        int width = getWidth();
        float translation = content.getTranslationX();
        // Closes once past a third of the width, which on a 1080 px window means more than 360 px.
        // It also closes on a rightward fling faster than mFlingVelocity after any rightward move.
        boolean close = translation > width / 3f || (velocityX > mFlingVelocity && translation > 0);
        if (close) {
            animateTo(content, width, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating = false;
                    mActivity.finish();
                    // overridePendingTransition(0, 0) stops an exit animation from running after
                    // the content has already slid out.
                    mActivity.overridePendingTransition(0, 0);
                }
            });
        } else {
            animateTo(content, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating = false;
                }
            });
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void animateTo(View content, float target, AnimatorListenerAdapter listener) {
        int width = Math.max(1, getWidth());
        float distance = Math.abs(target - content.getTranslationX());
        // Duration scales with the share of the width still to travel, up to 300 ms. On 1080 px
        // from 360 px, closing travels 720 px (200 ms) and sliding back travels 360 px (100 ms).
        // Math.max(1, ...) avoids dividing by zero.
        long duration = (long) (MAX_ANIM_DURATION * Math.min(1f, distance / width));
        mAnimating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(content, "translationX", content.getTranslationX(), target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(listener);
        animator.start();
    }

    /** 给界面补发 ACTION_CANCEL，不经过 Activity.dispatchTouchEvent */
    private void cancelChildren(MotionEvent event) {
        // obtain copies the event, so the original reaches the caller unchanged; the copy is
        // recycled after dispatch.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mWindow.superDispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** 被拖动的窗口内容：DecorView 的第一个子控件 */
    private View getContentView() {
        View decor = mWindow.peekDecorView();
        if (decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0) {
            return ((ViewGroup) decor).getChildAt(0);
        }
        return decor;
    }

    private int getWidth() {
        View decor = mWindow.peekDecorView();
        if (decor != null && decor.getWidth() > 0) {
            return decor.getWidth();
        }
        // Before layout the decor width is 0, so the display width is used.
        return mWindow.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private void resetVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
