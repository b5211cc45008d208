/*
 * Shows two WithdrawalsFragment pages in a ViewPager, with two tab buttons and an underline that
 * slides under the active tab. onCreate calls the setup steps in a fixed order, and initPager must
 * run before initView, because initView's performClick reaches viewpager.setCurrentItem. Button
 * clicks (WithdrawalsOnClick) and finished swipes (onPageSelected) both go through SelectButton,
 * which recolors the buttons and switches the page. During a swipe, onPageScrolled moves the
 * underline's left margin, using the screenWidth that initTabLineWidth stores.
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
import com.bratarel.whdoctor.fragment.WithdrawalsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Content:我的提现
 */
public class MineWithdrawalsActivity extends BaseActivity {

    private Button leftbutton, rightbutton;
    private View mTabLineIv;
    private ViewPager viewpager;
    /**
     * Read by onPageScrolled to choose which margin formula applies; it starts at 0.
     */
    private int currentIndex;// 当前页卡编号
    /**
     * Width in pixels, filled by initTabLineWidth; half of it is both one tab's width and the
     * underline's width.
     */
    private int screenWidth;// 屏幕宽度

    /**
     * Page index matches the buttons: 0 is the left button, 1 the right.
     */
    private List<WithdrawalsFragment> listfragment;//声明Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_withdrawals);

        initTitle();//设置标题栏
        initPager();//设置数据源
        // Must follow initPager, since the default click below ends in viewpager.setCurrentItem
        // and needs viewpager to exist.
        initView();  //设置component属性
        // Runs after initView because mTabLineIv is looked up there.
        initTabLineWidth();//初始TabLine的宽度
    }

    /**
     * Title标题栏
     **/

    private void initTitle() {
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineWithdrawalsActivity.this.finish();
            }
        });
        ((TextView) getViewById(R.id.txt_title)).setText("提现");
    }

    /**
     * 初始Id
     ******/

    private void initView() {
        WithdrawalsOnClick mWithdrawalsOnClick = new WithdrawalsOnClick();

        leftbutton = getViewById(R.id.withdrawals_buttonleft);
        rightbutton = getViewById(R.id.withdrawals_buttonright);

        mTabLineIv = getViewById(R.id.collect_line);

        leftbutton.setOnClickListener(mWithdrawalsOnClick);
        rightbutton.setOnClickListener(mWithdrawalsOnClick);
        // The click goes through WithdrawalsOnClick to SelectButton(0), so the left button is
        // colored and page 0 is shown on start.
        leftbutton.performClick();//设置默认点击的按钮
    }

    /**
     * 初始化 Fragment
     * 获取对应的Fragement
     */
    private void initPager() {

        //定义数据源
        listfragment = new ArrayList<>();
        // Exactly two fragments are made, one for each button; SelectButton only handles indexes 0
        // and 1.
        for (int i = 0; i < 2; i++) {
            WithdrawalsFragment withfrag = new WithdrawalsFragment();
            listfragment.add(withfrag);
        }

        WithdrawalsPagerFragment pagerfragment = new WithdrawalsPagerFragment(getSupportFragmentManager(), listfragment);
        viewpager = getViewById(R.id.withdrawals_viewpager);
        viewpager.setAdapter(pagerfragment);
        // Keeps the buttons and underline in step when the user swipes instead of tapping.
        viewpager.setOnPageChangeListener(new FragmentChangeOnClick());
    }

    /**
     * ViewPager适配器
     */
    private class WithdrawalsPagerFragment extends FragmentPagerAdapter {

        /**
         * Holds the same list object the activity built; the reference is stored, not copied.
         */
        private List<WithdrawalsFragment> mylistfragment;

        //构造函数
        public WithdrawalsPagerFragment(FragmentManager fm, List<WithdrawalsFragment> listfragment) {
            super(fm);
            this.mylistfragment = listfragment;
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so with two fragments it is 0 or 1.
            return mylistfragment.get(position);
        }

        @Override
        public int getCount() {
            return mylistfragment.size();
        }
    }

    /**
     * 点击切换fragment
     ***********/
    private class FragmentChangeOnClick implements ViewPager.OnPageChangeListener {

        //当页面正在滚动的时候触发此方法
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The cast requires the underline's parent to be a RelativeLayout, otherwise it throws
            // ClassCastException.
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
                    .getLayoutParams();
            // Moving from page 0 toward page 1: positionOffset 0..1 maps to leftMargin 0..half the
            // screen, e.g. screenWidth 1080 and offset 0.5 give 0.5 * 540 + 0 = 270.
            if (currentIndex == 0 && position == 0)// 0->1
            {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex
                        * (screenWidth / 2));

            } else if (currentIndex == 1 && position == 0)// 1->0
            {
                // Moving back from page 1 to page 0: margin = -(1 - offset) * half + half, e.g.
                // with 1080 an offset of 0.5 gives -270 + 540 = 270 and an offset of 1 gives 540.
                lp.leftMargin = (int) (-(1 - positionOffset)
                        * (screenWidth * 1.0 / 2) + currentIndex
                        * (screenWidth / 2));

            } else if (currentIndex == 1 && position == 1) // 1->2
            {

            } else if (currentIndex == 2 && position == 1) // 2->1
            {
            }

            // The params are set back on the view so the new margin is laid out; in the empty
            // branches the margin stays as it was.
            mTabLineIv.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // Fires when a swipe settles, so a swipe recolors the buttons the same way a tap does.
            SelectButton(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /****
     * 按钮点击切换
     ***********/
    private class WithdrawalsOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps the left button to page 0 and the right button to page 1; other ids do nothing.
            switch (v.getId()) {
                case R.id.withdrawals_buttonleft:
                    SelectButton(0);
                    break;
                case R.id.withdrawals_buttonright:
                    SelectButton(1);
                    break;
            }
        }
    }

    /**
     * 判定选择切换
     */
    private void SelectButton(int num) {
        // Any other num leaves both colors unchanged but is still passed to setCurrentItem.
        if (num == 0) {
            leftbutton.setTextColor(getResources().getColor(R.color.gree_wh));
            rightbutton.setTextColor(getResources().getColor(R.color.text_black));
        } else if (num == 1) {
            rightbutton.setTextColor(getResources().getColor(R.color.gree_wh));
            leftbutton.setTextColor(getResources().getColor(R.color.text_black));
        }
        // Both click and swipe paths end here; on the swipe path num is already the current page.
        viewpager.setCurrentItem(num);//切换到对应页
    }

    /**
     * @return void
     * @Title: initTabLineWidth
     * @Description: 设置动态线的宽度为屏幕的1/2
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        // Full pixel width of the default display, used as the span the two tabs share.
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // Half the screen, e.g. 1080 pixels gives a 540-pixel underline, matching one tab.
        lp.width = screenWidth / 2;
        mTabLineIv.setLayoutParams(lp);
    }
}
