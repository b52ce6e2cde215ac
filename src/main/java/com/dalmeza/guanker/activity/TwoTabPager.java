/*
 * Pairs two tab labels with a two-page ViewPager. A tab click selects its page, the selected
 * page's label gets the accent colour and the other the dimmed one, and the cursor view follows
 * the swipe. The constructor registers the object as both the pager's adapter and its page
 * listener.
 */
package com.dalmeza.guanker.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.guanker.R;

/**
 * Two title tabs over a ViewPager of two pages, with a cursor under the selected tab.
 */
class TwoTabPager extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private View[] pages;
	private TextView[] tabs;
	private View cursor;
	private int on, off;

	TwoTabPager(final ViewPager pager, TextView tab0, TextView tab1, View cursor, View page0, View page1) {
		pages = new View[] { page0, page1 };
		tabs = new TextView[] { tab0, tab1 };
		this.cursor = cursor;
		on = pager.getResources().getColor(R.color.bule);
		off = pager.getResources().getColor(R.color.message_xttz);
		pager.setAdapter(this);
		pager.setOnPageChangeListener(this);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		// Colours the labels for the starting page before any swipe happens.
		onPageSelected(0);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The two page views are fixed; each is added when the pager needs it and returned as its
		// own key, which isViewFromObject matches by identity.
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? on : off);
		}
	}

	/**
	 * Halfway from page 0 to page 1 with a 300-pixel cursor gives a shift of 0.5 × 300 = 150
	 * pixels.
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// The cursor is one tab wide, so it slides by its own width per page.
		cursor.setTranslationX((position + offset) * cursor.getWidth());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
