/*
 * Hosts two child fragments in a ViewPager, with two clickable tab titles and an underline that
 * follows the swipe. onCreateView first looks up the views and attaches the tab clicks. It then
 * builds the pager with Fragment3_1 at index 0 and Fragment3_2 at index 1, and sizes the underline
 * to half the screen width. During a swipe, the page listener moves the underline's left margin in
 * step with the scroll offset. On selection, it recolors the titles and records currentIndex,
 * which the next swipe uses to choose its margin formula.
 */
package com.bratarel.whdoctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.adapter.Fragment3Adapter;

import java.util.ArrayList;
import java.util.List;

//动态界面
public class Fragment3 extends Fragment {
    private TextView qz_tv1;
    private TextView qz_tv2;
    //中间条
    private TextView mTabLineIv;
    //屏幕宽度
    private int screenWidth;
    //要滑动的viewpager
    private ViewPager mPageVp;
    //适配器
    private Fragment3Adapter mFragmentAdapter;
    private Fragment3_1 mArticleFg;
    private Fragment3_2 mCaseFg;

    private ImageView imageView;


    /**
     * Index of the last selected page, set in onPageSelected. It starts at 0, matching
     * setCurrentItem(0) in init.
     */
    private int currentIndex;
    private LinearLayout ll;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment3, container, false);
        ll = view.findViewById(R.id.ll);
        findById(view);
        onclick();

        init();

        // This runs after init has attached the page listener, and screenWidth stays 0 until it
        // does, so any margin computed before this call comes out as 0.
        initTabLineWidth();

        return view;
    }

    private void findById(View view) {
        qz_tv1 = view.findViewById(R.id.qz_tv1);
        qz_tv2 = view.findViewById(R.id.qz_tv2);
        mTabLineIv = view.findViewById(R.id.qz_vw);
        //要滑动的viewpager
        mPageVp = view.findViewById(R.id.qz_vp);
    }

    private void onclick() {
        qz_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(0);
            }
        });
        qz_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(1);
            }
        });
    }

    //添加fragment
    private void init() {
        mCaseFg = new Fragment3_2();
        mArticleFg = new Fragment3_1();
        mFragmentList.clear();//视图重建时不重复添加
        mFragmentList.add(mArticleFg);
        mFragmentList.add(mCaseFg);
        //初始化适配器
        mFragmentAdapter = new Fragment3Adapter(getChildFragmentManager(), mFragmentList);
        //绑定适配器
        mPageVp.setAdapter(mFragmentAdapter);

        //初始化当前页面
        mPageVp.setCurrentItem(0);

        //设置切换监听
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /*当页面滑动时触发*/
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                //获取当前中间条的参数
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
                Log.e("offset:", offset + "");
                //计算偏移量
                if (currentIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (currentIndex * (screenWidth / 2) + offset * (screenWidth
                            * 1.0 / 2));

                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (currentIndex * (screenWidth / 2) - (1 - offset) * (screenWidth
                            * 1.0 / 2));

                }
                //为其加载当前的 布局参数
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // All titles turn black first, then only the selected one takes R.color.lv, so
                // exactly one title stays colored.
                resetTextView();
                switch (position) {
                    case 0:
                        qz_tv1.setTextColor(getResources().getColor(R.color.lv));
                        break;
                    case 1:
                        qz_tv2.setTextColor(getResources().getColor(R.color.lv));
                        break;
                    default:
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //初始化下线的宽度
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        //获取LayoutParams中间线的的属性
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        //赋值
        lp.width = screenWidth / 2;
        //加载
        mTabLineIv.setLayoutParams(lp);
    }

    //重置颜色
    private void resetTextView() {
        qz_tv1.setTextColor(getResources().getColor(R.color.black));
        qz_tv2.setTextColor(getResources().getColor(R.color.black));
    }
}
