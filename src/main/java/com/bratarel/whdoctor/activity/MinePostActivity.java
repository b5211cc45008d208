/*
 * Shows the user's posts as a two-page swipeable pager, with PostSendFragment on the first page
 * and PostReplyFragment on the second, plus two header buttons and an indicator line beneath them.
 * Tapping a button and swiping a page both end in SelectButton, which recolors the buttons and
 * moves the pager, so both controls stay in step. The page listener slides the indicator line by
 * changing its left margin, using the screenWidth and currentIndex fields. onCreate must build the
 * pager before the buttons, and the buttons before sizing the line, because each step uses fields
 * the one before it set.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.fragment.PostReplyFragment;
import com.bratarel.whdoctor.fragment.PostSendFragment;

import java.util.ArrayList;
import java.util.List;

public class MinePostActivity extends BaseActivity {
    /**
     * Indicator line under the two buttons. Its parent must be a RelativeLayout, because both the
     * sizing code and the scroll code cast its layout params to RelativeLayout.LayoutParams.
     */
    private View mTabLineIv;
    private ViewPager viewpager;
    private List<BaseFragment> listfragment;
    /**
     * Page index last reported by onPageSelected, starting at 0. onPageScrolled uses it to know
     * which tab the swipe started from.
     */
    private int currentIndex;
    /**
     * Display width in pixels, set only in initTabLineWidth. Until then it is 0, so any margin
     * computed earlier is 0.
     */
    private int screenWidth;
    private Button buttonleft, buttonright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minepost);
        initTitle();
        // initPager must run before initView, because initView's performClick reaches
        // SelectButton, which calls setCurrentItem on viewpager. In the other order viewpager
        // would still be null. Likewise, initTabLineWidth needs the mTabLineIv that initView sets.
        initPager();
        initView();
        initTabLineWidth();
    }

    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的帖子");

    }

    private void initView() {
        MinePostOnClick minePostOnClick = new MinePostOnClick();
        buttonleft = getViewById(R.id.minepost_buttonleft);
        buttonright = getViewById(R.id.minepost_buttonright);
        mTabLineIv = getViewById(R.id.collect_line);
        buttonleft.setOnClickListener(minePostOnClick);
        buttonright.setOnClickListener(minePostOnClick);
        // Simulated tap that selects the first tab at start, coloring the left button and showing
        // page 0 through the same path a real tap uses.
        buttonleft.performClick();

    }


    private void initPager() {
        viewpager = getViewById(R.id.minepost_viewpager);
        listfragment = new ArrayList<>();
        PostSendFragment postSendFragment = new PostSendFragment();
        PostReplyFragment postReplyFragment = new PostReplyFragment();
        listfragment.add(postSendFragment);
        listfragment.add(postReplyFragment);
        // The adapter keeps this same list, so page positions follow the add order: 0 is sent
        // posts and 1 is replies.
        MinePostPagerFragment pagerAdapter = new MinePostPagerFragment(getSupportFragmentManager(), listfragment);
        viewpager.setAdapter(pagerAdapter);
        viewpager.setOnPageChangeListener(new FragmentChangeOnClick());

    }

    /**
     * Adapter that gives the pager fragments straight from the list by position. getCount is the
     * list size, which is two here.
     */
    private class MinePostPagerFragment extends FragmentPagerAdapter {
        private List<BaseFragment> mylistfragment;

        public MinePostPagerFragment(FragmentManager supportFragmentManager, List<BaseFragment> list) {
            super(supportFragmentManager);
            mylistfragment = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mylistfragment.get(position);
        }

        @Override
        public int getCount() {
            return mylistfragment.size();
        }
    }

    private class MinePostOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.minepost_buttonleft:
                    SelectButton(0);
                    break;
                case R.id.minepost_buttonright:
                    SelectButton(1);
                    break;
            }
        }
    }

    //title切换
    private void SelectButton(int num) {
        if (num == 0) {
            buttonleft.setTextColor(getResources().getColor(R.color.gree_wh));
            buttonright.setTextColor(getResources().getColor(R.color.text_black));
        } else if (num == 1) {
            buttonleft.setTextColor(getResources().getColor(R.color.text_black));
            buttonright.setTextColor(getResources().getColor(R.color.gree_wh));
        }
        viewpager.setCurrentItem(num);
    }

    //fragment切换监听事件
    private class FragmentChangeOnClick implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
            // Each tab spans half the screen. When swiping right from page 0 on a 1080-pixel
            // screen, an offset of 0.5 gives a margin of 0.5*540+0 = 270, rising toward 540 as the
            // offset nears 1.
            if (currentIndex == 0 && position == 0) {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            } else if (currentIndex == 1 && position == 0) {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));

            } else if (currentIndex == 1 && position == 1) {

            } else if (currentIndex == 2 && position == 1) {

            }
            mTabLineIv.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // The colors update before currentIndex changes, and the setCurrentItem inside
            // SelectButton targets the page that is already selected.
            SelectButton(position);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /*
    activity的上线滑动线
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        // Reads the real display width, then sizes the line to half of it so it covers exactly one
        // of the two tabs, for example 540 pixels on a 1080-pixel screen.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        lp.width = screenWidth / 2;
        mTabLineIv.setLayoutParams(lp);
    }

}
