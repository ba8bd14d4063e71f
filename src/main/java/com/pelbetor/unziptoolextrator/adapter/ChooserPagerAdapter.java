package com.pelbetor.unziptoolextrator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ah;
import android.support.v4.app.av;
import android.view.ViewGroup;

import com.pelbetor.unziptoolextrator.actions.GuidePageFragment;

public class ChooserPagerAdapter extends av {
	
	/**
	 * Nine titles. Their count also sets the page count.
	 */
	public static final String[] titles = new String[] { "start", "1 page", "2 page", "3 page", "4 page", "5 page", "6 page", "7 page", "last" };
	
	private int pageCount;
	
	public ChooserPagerAdapter(ah fm) {
		super(fm);
		this.pageCount = titles.length;
	}

	@Override
	public Fragment a(int position) {
		return GuidePageFragment.newInstance(position);
	}

	@Override
	public int b() {
		return pageCount;
	}

	@Override
	public CharSequence c(int position) {
			// The modulo keeps the index inside titles even if a position beyond the array is
			// requested.
			return titles[position % titles.length];
	}
	
	@Override
	public void a(ViewGroup container, int position, Object object) {
		   super.a(container, position, object);
	}

}
