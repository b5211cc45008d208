/*
 * Serves ViewPager pages from a fragment list supplied by the caller. A page's position is its
 * list index, and the page count is the list size.
 */
package com.bratarel.whdoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 消息中心两个页面（文章、护理案例）的适配器
 */
public class Fragment3Adapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public Fragment3Adapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is kept by reference, so its order is the page order.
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
