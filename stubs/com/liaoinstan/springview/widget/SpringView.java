/*
 * Stand-in for com.liaoinstan.springview.widget.SpringView (SpringView library, not served by any
 * registry). Written from the app's calls: a layout wrapping one scrolling child (a ListView or a
 * ScrollView). Pulling down past the header's height when the child is at its top calls
 * onRefresh, pulling up past the footer's height when the child is at its end calls onLoadmore,
 * as far as the Give mode allows. The header/footer stay open until onFinishFreshAndLoad().
 */
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;

public class SpringView extends FrameLayout {

    /** How the header and footer move: FOLLOW moves them with the child. */
    public enum Type {FOLLOW}

    /** Which pulls are allowed: both, or only pull-down refresh. */
    public enum Give {BOTH, TOP}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    /** The child moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 250;

    private Give give = Give.BOTH;
    private OnFreshListener listener;

    private AliHeader header;
    private View headerView;
    private AliFooter footer;
    private View footerView;
    private final int headerHeight;
    private final int footerHeight;

    private final int touchSlop;
    private float offset;
    private int state = STATE_IDLE;
    private ValueAnimator animator;

    private float downY;
    private float startY;
    private float baseOffset;
    private boolean dragging;
    private int dragDir;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The argument is ignored and the header and footer always move with the child, while the
     * library's setType also switches to other types, such as OVERLAP.
     */
    public void setType(Type type) {
        // FOLLOW is the only type.
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(AliHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = header.getView(this);
        // Added first, so the child is drawn over it.
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        applyOffset(offset);
    }

    public void setFooter(AliFooter footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = footer.getView(this);
        addView(footerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        applyOffset(offset);
    }

    /** Opens the header and calls onRefresh, as if the user had pulled down. */
    public void callFresh() {
        startRefresh();
    }

    /** Ends a refresh or a load more: closes the header and the footer. */
    public void onFinishFreshAndLoad() {
        state = STATE_IDLE;
        if (header != null) {
            header.onFinish();
        }
        if (footer != null) {
            footer.onFinish();
        }
        if (!dragging) {
            animateTo(0);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (headerView != null) {
            headerView.layout(0, -headerHeight, width, 0);
        }
        if (footerView != null) {
            footerView.layout(0, height, width, height + footerHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even if no child takes it, so a pull can start.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!dragging) {
                    float dy = y - downY;
                    if (Math.abs(dy) > touchSlop) {
                        if (dy > 0 && canPullDown()) {
                            startDrag(ev, 1);
                        } else if (dy < 0 && canPullUp()) {
                            startDrag(ev, -1);
                        }
                    }
                }
                if (dragging) {
                    onDrag(y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                if (dragging) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown() {
        View content = getContent();
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (give != Give.BOTH) {
            return false;
        }
        View content = getContent();
        return content == null || !content.canScrollVertically(1);
    }

    private void startDrag(MotionEvent ev, int dir) {
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        dragDir = dir;
        startY = ev.getY();
        baseOffset = offset * dir > 0 ? offset : 0;
        // The child stops handling this gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void onDrag(float y) {
        float o = baseOffset + (y - startY) * DRAG_RATE;
        o = dragDir > 0 ? Math.max(0, o) : Math.min(0, o);
        applyOffset(o);
        if (dragDir > 0 && header != null && state != STATE_REFRESHING) {
            header.onPull(o >= headerHeight);
        } else if (dragDir < 0 && footer != null && state != STATE_LOADING) {
            footer.onPull(-o >= footerHeight);
        }
    }

    private void onRelease(boolean up) {
        if (up && dragDir > 0 && offset >= headerHeight) {
            startRefresh();
        } else if (up && dragDir < 0 && -offset >= footerHeight) {
            startLoadmore();
        } else {
            if (dragDir > 0 && header != null && state != STATE_REFRESHING) {
                header.onPull(false);
            } else if (dragDir < 0 && footer != null && state != STATE_LOADING) {
                footer.onPull(false);
            }
            animateTo(restOffset());
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        if (header != null) {
            header.onStart();
        }
        animateTo(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadmore() {
        state = STATE_LOADING;
        if (footer != null) {
            footer.onStart();
        }
        animateTo(-footerHeight);
        if (listener != null) {
            listener.onLoadmore();
        }
    }

    private float restOffset() {
        if (state == STATE_REFRESHING) {
            return headerHeight;
        } else if (state == STATE_LOADING) {
            return -footerHeight;
        }
        return 0;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float o) {
        offset = o;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(o);
        }
        if (headerView != null) {
            headerView.setTranslationY(o);
            headerView.setVisibility(o > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (footerView != null) {
            footerView.setTranslationY(o);
            footerView.setVisibility(o < 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
