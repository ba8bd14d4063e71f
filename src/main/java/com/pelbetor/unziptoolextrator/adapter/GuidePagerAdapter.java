/*
 * Supplies the guide pager with one GuidePageFragment per entry in titles, nine in all, and labels
 * each page from the same array. The page count is fixed from titles.length in the constructor, so
 * each title added to the array adds a page, and getItem builds the fragment from the position
 * alone.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelbetor.unziptoolextrator.actions.GuidePageFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {
	
	public static final String[] titles = new String[] { "start", "1 page", "2 page", "3 page", "4 page", "5 page", "6 page", "7 page", "last" };
	
	private int pageCount;
	
	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
		this.pageCount = titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		return GuidePageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array; with nine titles, position 9 would
			// give "start" again.
			return titles[position % titles.length];
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		   super.destroyItem(container, position, object);
	}

}
