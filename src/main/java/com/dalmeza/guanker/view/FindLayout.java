/*
 * Hosts a two-page ViewPager holding FindHotLayout and FindAttentionLayout, two tab labels, and a
 * search field that opens Seek_Activity. The pager and tabs are built lazily by showData, once per
 * created view, the first time the fragment is visible, whether that comes from onResume or from
 * setUserVisibleHint. Tab clicks and page swipes apply the same styling: bold at size 20 for the
 * selected tab, plain at 15 for the other, so the labels follow the page either way.
 */
package com.dalmeza.guanker.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.Seek_Activity;

import java.util.ArrayList;
import java.util.List;

public class FindLayout extends Fragment{
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private TextView seek;
	private TextView hotTab;
	private TextView attentionTab;
	
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	/**
	 * Set true by onCreateView and cleared by the first showData; its default of false keeps a
	 * visibility hint that arrives before the view exists from touching null views.
	 */
	private boolean isInit;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isInit = true;
		View view = inflater.inflate(R.layout.find_layout, null);
		hotTab = (TextView) view.findViewById(R.id.find_rm);
		attentionTab = (TextView) view.findViewById(R.id.find_gz);
		viewPager = (ViewPager) view.findViewById(R.id.find_vPager);
		
		seek = (TextView) view.findViewById(R.id.seek_ed);
		seek.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				getActivity().startActivity(new Intent(getActivity(),Seek_Activity.class));
			}
			
		});
		return view;
		
		
	}
	/**
	 * The page order is index 0 FindHotLayout, index 1 FindAttentionLayout, matching the tab
	 * indices given to MyOnClickListener.
	 */
	private void InitViewPager(){
		fragments = new ArrayList<Fragment>();
		fragments.add(new FindHotLayout());
		fragments.add(new FindAttentionLayout());
		// The adapter uses the activity's fragment manager.
		viewPager.setAdapter(new myPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	private void InitTextView(){
		hotTab.setTextSize(20f);
		attentionTab.setTextSize(15f);
		TextPaint hotPaint = hotTab.getPaint();
		hotPaint.setFakeBoldText(true);
		hotTab.setOnClickListener(new MyOnClickListener(0));
		attentionTab.setOnClickListener(new MyOnClickListener(1));
	}
	

	/**
	 * Returns the stored fragments by position; a null list counts 0 pages, and a null or empty
	 * one makes getItem return null.
	 */
	class myPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragmentList;
		public myPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {		
			// No titles; the TextView tabs label the pages.
			return null;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			// Posted: onResume can run inside the fragment manager's transactions, which the pager's
			// setup would enter again.
			viewPager.post(new Runnable() {
				public void run() {
					showData();
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only a true hint builds the pager; becoming hidden changes nothing.
		if (isVisibleToUser) {
			showData();
		}
	}

	/**
	 * Runs its body at most once per onCreateView, on whichever of onResume or setUserVisibleHint
	 * comes first.
	 */
	private void showData() {
		if (isInit) {
			isInit = false;
			InitTextView();
			InitViewPager();
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page this tab selects, 0 for the hot tab and 1 for the attention tab; any other
		 * value restyles nothing but is still passed to setCurrentItem.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			TextPaint hotPaint = hotTab.getPaint();
			TextPaint attentionPaint = attentionTab.getPaint();
			switch (index) 
			{
			
			case 0:
				hotPaint.setFakeBoldText(true);
				attentionPaint.setFakeBoldText(false);
				hotTab.setTextSize(20f);
				attentionTab.setTextSize(15f);
				break;
			case 1:
				attentionPaint.setFakeBoldText(true);
				hotPaint.setFakeBoldText(false);
				attentionTab.setTextSize(20f);
				hotTab.setTextSize(15f);
				break;
			}
			// When the page changes, this also fires onPageSelected, which applies the same
			// styling again.
			viewPager.setCurrentItem(index);
		}
	};
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		/**
		 * Restyles the tabs on swipes as well, with the same sizes the click listener uses.
		 */
		@Override
		public void onPageSelected(int position) {
			TextPaint hotPaint = hotTab.getPaint();
			TextPaint attentionPaint = attentionTab.getPaint();
			switch (position) {
			case 0:
				hotPaint.setFakeBoldText(true);
				attentionPaint.setFakeBoldText(false);
						hotTab.setTextSize(20f);
						attentionTab.setTextSize(15f);
				break;
			case 1:
				attentionPaint.setFakeBoldText(true);
				hotPaint.setFakeBoldText(false);
						attentionTab.setTextSize(20f);
						hotTab.setTextSize(15f);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {


		}
	}
}
