/*
 * Fragment with a single tab button and a pager holding one page; the button selects that page.
 */
package com.dalmeza.guanker.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeza.guanker.R;

/**
 * "Hot" page of FindLayout: the live tab over a pager whose page is FindHotDirectLayout. Like
 * FindLayout, the pager uses the activity's fragment manager.
 */
public class FindHotLayout extends Fragment {
	private ViewPager viewPager;

	public FindHotLayout() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params come from the ViewPager that
		// later holds it.
		View view = inflater.inflate(R.layout.find_hot_layout, null);
		viewPager = (ViewPager) view.findViewById(R.id.find_hot_vPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Each call builds a new page, and the adapter calls this only when no page is
				// held for the position.
				return new FindHotDirectLayout();
			}

			@Override
			public int getCount() {
				// One page, so position 0 is the only valid position.
				return 1;
			}
		});
		view.findViewById(R.id.find_hot_zb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects the only page, position 0.
				viewPager.setCurrentItem(0);
			}
		});
		return view;
	}
}
