/*
 * Stand-in for com.bigkoo.convenientbanner.ConvenientBanner (ConvenientBanner library, not served
 * by any registry). Written from the app's calls: a banner holding a ViewPager whose pages come
 * from a Holder per page, a row of indicator dots (one per page), and auto-advance on a Handler.
 * With canLoop the auto-advance wraps from the last page to the first.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {CENTER_HORIZONTAL}

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final BannerAdapter adapter = new BannerAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator<? extends Holder<T>> creator;
    private List<T> data;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) {
                    viewPager.setCurrentItem(next);
                } else if (canLoop) {
                    viewPager.setCurrentItem(0);
                }
            }
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        int margin = dp(8);
        params.setMargins(margin, margin, margin, margin);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /** Sets the page maker and the data list. The list is kept, not copied: after changing it call notifyDataSetChanged(). */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        viewPager.setAdapter(adapter);
        buildIndicator();
        return this;
    }

    /** Shows one dot per page: ids[0] for the other pages, ids[1] for the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildIndicator();
        return this;
    }

    /**
     * The align argument is never read: the dots are always moved to the bottom centre, and this
     * stub's enum has only that one value, unlike the library, which also offers left and right
     * alignment.
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.addRule(ALIGN_PARENT_RIGHT, 0);
        params.addRule(CENTER_HORIZONTAL);
        indicator.setLayoutParams(params);
        return this;
    }

    /** Moves to the next page every ms milliseconds until stopTurning(). */
    public ConvenientBanner<T> startTurning(long ms) {
        turningTime = ms;
        turning = true;
        handler.removeCallbacks(turnRunnable);
        handler.postDelayed(turnRunnable, ms);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnRunnable);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        buildIndicator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turnRunnable);
            handler.postDelayed(turnRunnable, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnRunnable);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null) {
            return;
        }
        int count = adapter.getCount();
        int padding = dp(4);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicator.addView(dot);
        }
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ImageView dot = (ImageView) indicator.getChildAt(i);
            dot.setImageResource(i == position ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after notifyDataSetChanged, so changed data shows.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Holder<T> holder = creator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, data.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
