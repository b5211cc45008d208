/*
 * Shows three fragment pages in a ViewPager under three tab buttons, with a line view that slides
 * under the active tab. A tap on a button goes through SelectButton, which recolors the buttons
 * and moves the pager. A swipe arrives at onPageSelected, which calls SelectButton and records
 * currentIndex. While a swipe is in progress, onPageScrolled moves the line by its left margin,
 * using screenWidth and the tab count. onCreate must build the pager before initView, whose
 * performClick already calls setCurrentItem, and it sizes the line last, once mTabLineIv and the
 * button array exist.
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
import com.bratarel.whdoctor.fragment.IntegralExpenditureFragment;
import com.bratarel.whdoctor.fragment.IntegralInvitationFragment;
import com.bratarel.whdoctor.fragment.IntegralTaskFragment;

import java.util.ArrayList;
import java.util.List;

public class MineIntegralActivity extends BaseActivity {


    private Button buttonleft,buttoncentre,buttonright;

    private ViewPager viewpager;

    private List<BaseFragment> listfragment;

    /**
     * Its length, 3, is the tab count that divides the screen width for the line's size and
     * position.
     */
    private Button[] button ;

    /**
     * Index of the last page reported by onPageSelected. It starts at 0, and button taps change it
     * only through that callback.
     */
    private  int currentIndex;

    private View mTabLineIv;

    /**
     * Zero until initTabLineWidth runs at the end of onCreate.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mineintegral);
        initTitle();
        initPager();
        initView();
        initTabLineWidth();

    }

    private void initTitle(){

        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView txt_title = getViewById(R.id.txt_title);
        txt_title.setText("我的积分");
    }


    private void initView(){

        OperationreOnClick operationreOnClick = new OperationreOnClick();

        buttonleft = getViewById(R.id.intergral_buttonleft);
        buttoncentre = getViewById(R.id.intergral_buttoncentre);
        buttonright = getViewById(R.id.intergral_buttonright);

        button = new Button[]{buttonleft,buttoncentre,buttonright};

        mTabLineIv = getViewById(R.id.collect_line);

        buttonleft.setOnClickListener(operationreOnClick);
        buttoncentre.setOnClickListener(operationreOnClick);
        buttonright.setOnClickListener(operationreOnClick);

        // Marks the first tab and selects page 0 before any swipe happens.
        buttonleft.performClick();


    }

    private void initPager(){
        viewpager = getViewById(R.id.intergral_viewpager);

        listfragment = new ArrayList<>();

        IntegralTaskFragment integralTaskFragment = new IntegralTaskFragment();
        IntegralInvitationFragment integralInvitationFragment = new IntegralInvitationFragment();
        IntegralExpenditureFragment integralExpenditureFragment = new IntegralExpenditureFragment();

        listfragment.add(integralTaskFragment);
        listfragment.add(integralInvitationFragment);
        listfragment.add(integralExpenditureFragment);

        // The adapter holds this same list, so page index equals list index and getItem returns
        // these same fragment instances.
        viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),listfragment));

        viewpager.setOnPageChangeListener(new FragmentChangeOnClick());

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mylistfragment;

        public MyPagerAdapter(FragmentManager fm, List<BaseFragment> listfragment) {
            super(fm);
            mylistfragment = listfragment;
        }

        @Override
        public int getCount() {
            return mylistfragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mylistfragment.get(position);
        }
    }

    private class FragmentChangeOnClick implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The line's parent must be a RelativeLayout, or this cast fails.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
            //两个相邻页面的偏移量
            if(currentIndex == 0  && position == 0){
                // Worked example with screenWidth 1080: each tab is 360 wide, so halfway from page
                // 0 to page 1 (offset 0.5) gives 180. The tab term uses integer division; the
                // offset term does not.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / button.length) + currentIndex * (screenWidth / button.length));
            }else if (currentIndex == 1  && position == 0) {// 1->0
                // Moving left from page 1, position is 0 and the offset falls from 1 to 0. With
                // offset 0.25 the margin is -0.75 times 360 plus 360, which is 90.
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / button.length) + currentIndex
                        * (screenWidth / button.length));

            } else if (currentIndex == 1  && position == 1) { // 1->2
                // Same as the first case, starting from tab 1: offset 0.5 gives 180 plus 360,
                // which is 540.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / button.length) + currentIndex
                        * (screenWidth / button.length));
            } else if (currentIndex == 2  && position == 1) { // 2->1
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / button.length) + currentIndex
                        * (screenWidth / button.length));
            }

            // Any other pair of currentIndex and position leaves leftMargin unchanged, but the
            // params are still set again.
            mTabLineIv.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // SelectButton calls setCurrentItem with the page already shown; currentIndex is
            // updated only afterwards.
            SelectButton(position);

            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class OperationreOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.intergral_buttonleft:
                    SelectButton(0);
                    break;
                case R.id.intergral_buttoncentre:
                    SelectButton(1);
                    break;
                case R.id.intergral_buttonright:
                    SelectButton(2);
                    break;
            }

        }
    }

    /**
     * Recolors all three buttons so that only the chosen one gets gree_wh. A value outside 0 to 2
     * leaves the colors as they are and still passes num to setCurrentItem.
     */
    private void SelectButton(int num){
        if(num == 0){
            buttonleft.setTextColor(getResources().getColor(R.color.gree_wh));
            buttoncentre.setTextColor(getResources().getColor(R.color.text_black));
            buttonright.setTextColor(getResources().getColor(R.color.text_black));

        }else if(num == 1){
            buttonright.setTextColor(getResources().getColor(R.color.text_black));
            buttoncentre.setTextColor(getResources().getColor(R.color.gree_wh));
            buttonleft.setTextColor(getResources().getColor(R.color.text_black));
        }else if(num == 2){
            buttonleft.setTextColor(getResources().getColor(R.color.text_black));
            buttoncentre.setTextColor(getResources().getColor(R.color.text_black));
            buttonright.setTextColor(getResources().getColor(R.color.gree_wh));
        }

        viewpager.setCurrentItem(num);
    }


    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // One third of the screen for three tabs, e.g. 1080 / 3 = 360 pixels.
        lp.width = screenWidth / button.length;
        mTabLineIv.setLayoutParams(lp);
    }
}
