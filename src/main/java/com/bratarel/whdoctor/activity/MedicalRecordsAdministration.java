/*
 * Shows the medical-record list as two pages in a ViewPager, uploaded records on page 0 and drafts
 * on page 1, with two tab labels and a sliding indicator line under them. The indicator is half
 * the screen wide. While a page is dragged, onPageScrolled moves it by setting its left margin,
 * and onPageSelected recolours the labels and stores currentIndex, which the next scroll reads.
 * onStart sizes the indicator, wires the buttons and rebuilds the pager, in that order, because
 * the scroll maths needs screenWidth.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.MedicalRecordsAdministrationFragmentAdapter;
import com.bratarel.whdoctor.fragment.MedicalRecordsAdministrationFragment1;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecordsAdministration extends FragmentActivity {
    //两个病历列表页
    private MedicalRecordsAdministrationFragment1 mUploadedFg, mDraftFg;
    //定义Fragment列表
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    //ViewPager适配器
    private MedicalRecordsAdministrationFragmentAdapter mFragmentAdapter;
    //指示线、两个标签按钮,TextView
    private TextView mTabLineIv, blgl_tv1, blgl_tv2;
    private TextView blgl_new;
    //ViewPager组件
    private ViewPager mPageVp;
    //屏幕宽度
    private int screenWidth;
    //当前页卡编号
    private int currentIndex;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicalrecordsadministration);
        findById();
    }

    /**
     * This runs on every start, so the fragments, adapter and listeners are rebuilt each time the
     * activity becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        initTabLineWidth();
        onclick();
        init();
    }
    //初始化控件
    private void findById() {
        blgl_tv1 = findViewById(R.id.blgl_tv1);
        blgl_tv2 = findViewById(R.id.blgl_tv2);
        mTabLineIv = findViewById(R.id.blgl_vw);
        blgl_new = findViewById(R.id.blgl_new);
        backButton = findViewById(R.id.back_blgl);
        mPageVp = findViewById(R.id.blgl_vp);
    }

    private void onclick() {
        blgl_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(0);
            }
        });
        blgl_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新建跳转
        blgl_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MedicalRecordsAdministration.this, NewlyBuild.class));
            }
        });
    }
    //初始化ViewPager
    private void init() {
        // The page order comes from the add order below: mUploadedFg is page 0 and mDraftFg is page
        // 1.
        mDraftFg = new MedicalRecordsAdministrationFragment1(1);
        // The constructor argument picks the list type: 0 for this uploaded page and 1 for the
        // draft page above.
        mUploadedFg = new MedicalRecordsAdministrationFragment1(0);
        // Clearing first stops the list from growing to four or more entries when onStart runs
        // again.
        mFragmentList.clear();
        mFragmentList.add(mUploadedFg);
        mFragmentList.add(mDraftFg);
        mFragmentAdapter = new MedicalRecordsAdministrationFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                        .getLayoutParams();
                Log.e("offset:", offset + "");


                // Example with screenWidth 1080: dragging from page 0 halfway gives offset 0.5, so
                // leftMargin = 0.5 × 540 + 0 = 270, and the line sits between the tabs.
                if (currentIndex == 0 && position == 0)// 0->1
                {
                    lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
                            * (screenWidth / 2));

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    // During a drag from page 1 back to 0, position is 0 and offset falls from 1
                    // towards 0. With offset 0.25 and width 1080, leftMargin = −0.75 × 540 + 540 =
                    // 135.
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth * 1.0 / 2) + currentIndex
                            * (screenWidth / 2));

                }
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Both labels go back to black first, so only the selected one ends up in the
                // highlight colour.
                resetTextView();
                switch (position) {
                    case 0:
                        blgl_tv1.setTextColor(getResources().getColor(
                                R.color.lv));

                        break;
                    case 1:


                        blgl_tv2.setTextColor(getResources().getColor(
                                R.color.lv));
                        break;
                }
                currentIndex = position;
            }
        });
    }

    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // One indicator width per tab. Integer division rounds an odd width down, for example 1081
        // gives 540.
        lp.width = screenWidth / 2;
        mTabLineIv.setLayoutParams(lp);
    }

    //重置标签文字颜色
    private void resetTextView() {
        blgl_tv1.setTextColor(getResources().getColor(R.color.black));

        blgl_tv2.setTextColor(getResources().getColor(R.color.black));
    }

}
