/*
 * Shows three tab buttons above a ViewPager of three OperationreFragment pages and keeps the tab
 * colours, the current page and a sliding underline in step. A button click goes through
 * SelectButton to setCurrentItem. A swipe reports back through the page-change listener, which
 * moves the underline during the drag and, on selection, recolours the buttons and stores
 * currentIndex for the next drag.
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
import com.bratarel.whdoctor.fragment.OperationreFragment;

import java.util.ArrayList;
import java.util.List;

public class MineOperationreActivity extends BaseActivity {
	private Button buttonleft, buttoncentre, buttonright;
	private Button[] button;
	private ViewPager viewpager;
	private List<OperationreFragment> listfragment;
	/**
	 * Index of the last selected page, written only in onPageSelected; onPageScrolled reads it to
	 * tell which way a drag is going, and it starts at 0 to match the left tab clicked during
	 * setup.
	 */
	private int currentIndex;
	private int screenWidth;// 屏幕宽度
	private View mTabLineIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_operationre);
		initTitle();
		// initPager must run before initView, because initView clicks the left button and
		// SelectButton then calls setCurrentItem on viewpager; initTabLineWidth comes last since
		// it needs button and mTabLineIv from initView.
		initPager();
		initView();
		initTabLineWidth();
	}

	private void initTitle() {
		ImageView btn_back = getViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt_title = getViewById(R.id.txt_title);
		txt_title.setText("操作记录");
	}

	private void initView() {
		OperationreOnClick operationreOnClick = new OperationreOnClick();
		buttonleft = getViewById(R.id.operationre_buttonleft);
		buttoncentre = getViewById(R.id.operationre_buttoncentre);
		buttonright = getViewById(R.id.operationre_buttonright);
		mTabLineIv = getViewById(R.id.collect_line);
		button = new Button[] { buttonleft, buttoncentre, buttonright };
		buttonleft.setOnClickListener(operationreOnClick);
		buttoncentre.setOnClickListener(operationreOnClick);
		buttonright.setOnClickListener(operationreOnClick);
		// Selects the first tab at startup so its colour is set and the pager is on page 0.
		buttonleft.performClick();
	}

	private void initPager() {
		viewpager = getViewById(R.id.operationre_viewpager);
		listfragment = new ArrayList<OperationreFragment>();
		for (int i = 0; i < 3; i++) {
			OperationreFragment fragment = new OperationreFragment();
			listfragment.add(fragment);
		}
		OperationrePagerFragment pagerfragment = new OperationrePagerFragment(getSupportFragmentManager(), listfragment);
		viewpager.setAdapter(pagerfragment);
		viewpager.setOnPageChangeListener(new FragmentChangeOnClick());
	}

	/**
	 * Colours the button at num with gree_wh and the other two with text_black, then shows that
	 * page; a num outside 0 to 2 only changes the page. A click that moves the pager leads to
	 * onPageSelected, which calls this again with the same index.
	 */
	private void SelectButton(int num) {
		if (num == 0) {
			buttonleft.setTextColor(getResources().getColor(R.color.gree_wh));
			buttoncentre.setTextColor(getResources().getColor(R.color.text_black));
			buttonright.setTextColor(getResources().getColor(R.color.text_black));
		} else if (num == 1) {
			buttonright.setTextColor(getResources().getColor(R.color.text_black));
			buttoncentre.setTextColor(getResources().getColor(R.color.gree_wh));
			buttonleft.setTextColor(getResources().getColor(R.color.text_black));
		} else if (num == 2) {
			buttonleft.setTextColor(getResources().getColor(R.color.text_black));
			buttoncentre.setTextColor(getResources().getColor(R.color.text_black));
			buttonright.setTextColor(getResources().getColor(R.color.gree_wh));
		}
		viewpager.setCurrentItem(num); // 切换页卡
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// One slot per button: a 1080-pixel-wide screen gives a 360-pixel underline.
		lp.width = screenWidth / button.length;
		mTabLineIv.setLayoutParams(lp);
	}

	private class OperationreOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operationre_buttonleft:
				SelectButton(0);
				break;
			case R.id.operationre_buttoncentre:
				SelectButton(1);
				break;
			case R.id.operationre_buttonright:
				SelectButton(2);
				break;
			}
		}
	};

	private class OperationrePagerFragment extends FragmentPagerAdapter {
		private List<OperationreFragment> mylistfragment;

		public OperationrePagerFragment(FragmentManager supportFragmentManager, List<OperationreFragment> listfragment) {
			super(supportFragmentManager);
			this.mylistfragment = listfragment;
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

	private class FragmentChangeOnClick implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Moves the underline in proportion to positionOffset, measured from the slot of
		 * currentIndex; any other pair of index and position leaves the margin as it was.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();

			if (currentIndex == 0 && position == 0)// 0->1
			{
				// Dragging from page 0 on a 1080-pixel screen with offset 0.5 gives 0.5 * 360 + 0
				// = 180, halfway to the second slot.
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / button.length) + currentIndex * (screenWidth / button.length));

			}
			else if (currentIndex == 1 && position == 0) // 1->0
			{
				// While dragging back from page 1 the pager reports position 0 with the offset
				// falling from 1; at 0.25 the margin is -0.75 * 360 + 360 = 90.
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / button.length) + currentIndex * (screenWidth / button.length));

			}
			else if (currentIndex == 1 && position == 1) // 1->2
			{
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / button.length) + currentIndex * (screenWidth / button.length));
			}
			else if (currentIndex == 2 && position == 1) // 2->1
			{
				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / button.length) + currentIndex * (screenWidth / button.length));

			}
			mTabLineIv.setLayoutParams(lp);
		}

		public void onPageSelected(int position) {
			SelectButton(position);
			// Stored after SelectButton so the next onPageScrolled measures from the page just
			// reached.
			currentIndex = position;
		}
	};
}
