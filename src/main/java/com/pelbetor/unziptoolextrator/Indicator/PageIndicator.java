package com.pelbetor.unziptoolextrator.Indicator;

import android.support.v4.view.ViewPager;

/**
 * Adds no methods of its own beyond ViewPager.OnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
