/*
 * Shows three PhoneInforFragment pages in a ViewPager, each given a different state argument, with
 * three buttons above that jump to a page and a cursor bar that slides as the user swipes.
 * onCreate builds the title, wires the buttons, creates the fragments and adapter, then sizes the
 * cursor to a third of the screen width. During a drag the page listener moves the cursor using
 * currentIndex and screenWidth. When a page is selected it highlights only that page's button and
 * records the new index.
 */
package com.bratarel.whdoctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.base.BaseFragment;
import com.bratarel.whdoctor.fragment.PhoneInforFragment;

import java.util.ArrayList;
import java.util.List;

public class MinePhoneInforActivity extends BaseActivity {

    //声明页面需要使用的内容
    //声明按键
    private Button rightButton,centreButton,leftButton;
    //声明fragment
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    //声明viewPage
    private ViewPager mPageVp;
    //声明游标
    private View mTabLineIv;
    //声明viewPage适配器
    private PhoneInforFragmentAdapter mFragmentAdapter;
    //声明当前界面
    private int currentIndex;
    //定义屏幕宽度
    private int screenWidth;

    /**
     * initTabLineWidth must have stored screenWidth before any swipe, because onPageScrolled
     * divides it into thirds to place the cursor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_minephoneinfor);
        initTitle();
        initView();
        initPager();
        initTabLineWidth();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //找到按钮
        leftButton = findViewById(R.id.phone_buttonleft);
        centreButton = findViewById(R.id.phone_buttoncentre);
        rightButton = findViewById(R.id.phone_buttonright);
        //找到viewpage和游标
        mTabLineIv = findViewById(R.id.collect_line);
        mPageVp = findViewById(R.id.myphonecall_vp);

        //添加点击事件
        //点击切换viewpage的同时会带着游标滚动
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(0);
            }
        });
        centreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(1);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(2);
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // Shows the shared back button, which closes this screen, and sets the header text.
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getViewById(R.id.txt_title);
        title.setText("我的电话咨询");

    }

    /**
     * 初始化viewpage
     */
    private void initPager() {
        //加载fragment的内容
        for(int i=0;i<3;i++){
            //实例化
            PhoneInforFragment phoneInforFragment=new PhoneInforFragment();
            // Page 0 gets state 0, page 1 gets state -1 and page 2 gets state 1, so the argument
            // order does not follow the page order; PhoneInforFragment decides what each state
            // shows.
            Bundle bundle=new Bundle();
            if(i==2){
                bundle.putString("state","1");
            }else if(i==1){
                bundle.putString("state","-1");
            }else if(i==0){
                bundle.putString("state","0");
            }
            phoneInforFragment.setArguments(bundle);
            mFragmentList.add(phoneInforFragment);
        }
        //确定适配器并添加适配器进去
        mFragmentAdapter=new PhoneInforFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // The adapter wraps mFragmentList, so the page count and order come from the loop above.
        mPageVp.setAdapter(mFragmentAdapter);
        //最主要的功能：当滑动第几个界面的时候修改第几个按键的字体颜色
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //处于什么样的界面
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            //切换界面时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // leftMargin is a third of the screen times the current page, plus or minus the
                // drag progress. On a 1080 px screen, dragging from page 1 toward 2 at offset 0.5
                // gives 0.5*360 + 1*360 = 540. Dragging from 1 back toward 0 reports position 0,
                // and at offset 0.75 gives -(0.25)*360 + 360 = 270.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
                        .getLayoutParams();
                Log.e("offset:", positionOffset + "");
             /* 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
              * 设置mTabLineIv的左边距 滑动场景：
              *
              * 记3个页面,
              * 从左到右分别为0,1,2
              * 0->1; 1->2; 2->1; 1->0
              */

                if (currentIndex == 0 && position == 0)// 0->1
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));

                } else if (currentIndex == 1 && position == 1) // 1->2
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                } else if (currentIndex == 2 && position == 1) // 2->1
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                            * (screenWidth / 3));
                }
                // Pairs not covered above, such as currentIndex 0 with position 1, leave
                // leftMargin as it was, so the cursor keeps its last position.
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Every button is reset to black before the selected one takes the lv color, so
                // exactly one stays highlighted.
                resetTextView();
                switch (position) {
                    case 0:
                        leftButton.setTextColor(getResources().getColor(R.color.lv));
                        break;
                    case 1:
                        centreButton.setTextColor(getResources().getColor(R.color.lv));
                        break;
                    case 2:
                        rightButton.setTextColor(getResources().getColor(R.color.lv));
                        break;
                    default:
                        break;
                }
                // Updated only here, so onPageScrolled reads it as the page the cursor is moving
                // away from.
                currentIndex = position;
            }
        } );
                // Starts on page 0, which matches currentIndex's default of 0.
                mPageVp.setCurrentItem(0);
    }

    /**
     * 根据分辨率获取游标的宽度
     */
    private void initTabLineWidth() {
        // The cursor width is a third of the screen width in pixels, matching the three pages;
        // 1080 px gives 360, and integer division drops any remainder.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        lp.width = screenWidth / 3;
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * Clears the highlight from all three buttons; onPageSelected then recolors the chosen one.
     */
    private void resetTextView() {
        leftButton.setTextColor(getResources().getColor(R.color.black));
        centreButton.setTextColor(getResources().getColor(R.color.black));
        rightButton.setTextColor(getResources().getColor(R.color.black));
    }
    //填充适配器
    public class PhoneInforFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's own fragment list, so getItem and getCount follow mFragmentList.
         */
        private List<BaseFragment> fragmentList;

        public PhoneInforFragmentAdapter(FragmentManager fm,
                                             List<BaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
