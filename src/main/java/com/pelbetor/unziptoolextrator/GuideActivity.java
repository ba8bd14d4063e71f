/*
 * Shows the guide pages from GuidePagerAdapter in a swipeable ViewPager, with a
 * CirclePageIndicator bound to the same pager to mark the current page.
 */
package com.pelbetor.unziptoolextrator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.pelbetor.unziptoolextrator.Indicator.CirclePageIndicator;
import com.pelbetor.unziptoolextrator.adapter.GuidePagerAdapter;

public class GuideActivity extends FragmentActivity
{
	private GuidePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_guide );

		pagerAdapter = new GuidePagerAdapter( getSupportFragmentManager() );
		viewPager = (ViewPager) findViewById( R.id.pager );
		viewPager.setAdapter( pagerAdapter );

		pageIndicator = (CirclePageIndicator) findViewById( R.id.indicator );
		// The indicator follows this pager, so it tracks the pages the adapter supplies.
		pageIndicator.setViewPager( viewPager );

	}

	/**
	 * onStart and onStop only call the base class.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	protected String getLogTag()
	{
		return "GuideActivity";
	}
}
