/*
 * Builds a tabbed pager in code. initView adds a row of equal-width title buttons, a thin divider
 * with a sliding indicator bar, and a ViewPager over the given fragments. Tapping a button or
 * swiping a page both go through SelectButton, which recolours the buttons and moves the pager.
 * The page listener slides the indicator by setting its left margin from the scroll offset and
 * currentIndex. initView must be called once after construction, and titles must hold at least one
 * entry, in the same order as the fragments.
 */
package com.bratarel.whdoctor.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SlidingViewPager extends LinearLayout {
	private View mTabLineIv;
	private int screenWidth;
	private int currentIndex;
	/**
	 * Holds the buttons in title order; a button's tag is its index in this list.
	 */
	private List<Button> listbutton = new ArrayList<Button>();
	private String[] titles;
	private List<BaseFragment> listfragment;
	private FragmentActivity fragmentactiity;
	private Context context;
	private ViewPager viewpager;

	public SlidingViewPager(Context context) {
		this(context, null);
	}

	public SlidingViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initView(FragmentActivity fragmentactiity, String[] titles,
			List<BaseFragment> listfragment) {
		this.listfragment = listfragment;
		this.titles = titles;
		this.fragmentactiity = fragmentactiity;

		context = fragmentactiity;

		// The fields are assigned before this check, so an early return leaves them set but adds
		// no views.
		if (listfragment == null  || titles==null)
			return;

		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setLayoutParams(param);

		for (int i = 0; i < titles.length; i++) {
			// Weight 1 on every button splits the row width evenly between the titles.
			LinearLayout.LayoutParams paramchild = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			Button button = new Button(context);
			button.setText(titles[i]);
			button.setTextColor(context.getResources().getColor(R.color.text_black));
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			button.setPadding(10, 10, 10, 10);
			button.setBackgroundColor(context.getResources().getColor(R.color.white));
			button.setTag(i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					SelectButton(index);
				}
			});
			button.setLayoutParams(paramchild);
			linear.addView(button);
			listbutton.add(button);
		}
		RelativeLayout rela = new RelativeLayout(context);
		View viewline = new View(context);
		FrameLayout.LayoutParams etParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		etParam.gravity = Gravity.BOTTOM;
		viewline.setLayoutParams(etParam);
		viewline.setBackgroundColor(context.getResources()
				.getColor(R.color.line_color));

		FrameLayout.LayoutParams mTabLineIvParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 3);
		mTabLineIv = new View(context);
		mTabLineIv.setBackgroundColor(context.getResources().getColor(R.color.gree_wh));
		mTabLineIv.setLayoutParams(mTabLineIvParam);

		rela.addView(viewline);
		rela.addView(mTabLineIv);

		// fragment
		viewpager = new ViewPager(context);
		// FragmentPagerAdapter adds its fragments to the container by this id, so the pager needs
		// a real id.
		viewpager.setId(R.id.viewpager);
		MinePostPagerFragment pagerfragment = new MinePostPagerFragment(
				fragmentactiity.getSupportFragmentManager(), listfragment);
		viewpager.setAdapter(pagerfragment);
		viewpager.setOnPageChangeListener(new FragmentChangeOnClick());

		// 添加
		this.addView(linear);
		this.addView(rela);
		this.addView(viewpager);
		// This must run after rela.addView. RelativeLayout swaps the indicator's FrameLayout
		// params for RelativeLayout.LayoutParams when it is added, and the cast in
		// initTabLineWidth relies on that.
		initTabLineWidth(fragmentactiity);
		// Clicking the first button selects tab 0 and colours it; an empty titles array makes
		// get(0) throw.
		listbutton.get(0).performClick();
	}

	private void SelectButton(int num) {
		for (int i = 0; i < listbutton.size(); i++) {
			Button v = listbutton.get(i);
			if (i == num) {
				v.setTextColor(context.getResources().getColor(R.color.gree_wh));
			} else {
				v.setTextColor(context.getResources().getColor(R.color.text_black));
			}
		}
		// The null check covers clicks that arrive before the pager is built.
		if(viewpager != null)
			viewpager.setCurrentItem(num);
	}

	private void initTabLineWidth(Activity activity) {
		// 根据屏幕分辨率确定下划线宽度
		DisplayMetrics dpMetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// The indicator spans one tab, e.g. 1080 px / 3 titles = 360 px; integer division drops
		// any remainder.
		lp.width = screenWidth / titles.length;
		mTabLineIv.setLayoutParams(lp);
	}

	private class MinePostPagerFragment extends FragmentPagerAdapter {

		private List<BaseFragment> mylistfragment;

		public MinePostPagerFragment(FragmentManager supportFragmentManager,
				List<BaseFragment> listfragment) {
			super(supportFragmentManager);
			mylistfragment = listfragment;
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

	// viewpager切换监听器
	private class FragmentChangeOnClick implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv
					.getLayoutParams();
			if (titles.length > 1) {
				for (int i = 0; i < titles.length; i++) {
					if (i > 0) {
						if ((currentIndex == i - 1) && position == (i - 1)) {
							// When swiping forward from currentIndex, the margin grows from that
							// tab's start, e.g. width 1080 with 3 tabs, index 0, offset 0.5:
							// 0.5*360 + 0 = 180.
							lp.leftMargin = (int) (positionOffset
									* (screenWidth * 1.0 / titles.length) + currentIndex
									* (screenWidth / titles.length));
						} else if (currentIndex == i && position == (i - 1)) {
							// When swiping back from currentIndex to the page before it, the
							// margin shrinks from that tab's start, e.g. index 1, position 0,
							// offset 0.25: -(0.75)*360 + 1*360 = 90.
							lp.leftMargin = (int) (-(1 - positionOffset)
									* (screenWidth * 1.0 / titles.length) + currentIndex
									* (screenWidth / titles.length));
						}
					}
				}
			}
			mTabLineIv.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// SelectButton runs before currentIndex changes, and setCurrentItem on the page
			// already shown leaves the pager in place.
			SelectButton(position);
			currentIndex = position;
		}

	}

}
