/*
 * Draws one circle per ViewPager page in a centred row, highlighting the selected page.
 * setViewPager registers this view as a page-change listener and records the pager's current page.
 * From then on, onPageSelected updates currentPage and redraws. onDraw reads the adapter's count
 * on every pass, so pages added later show up on the next redraw.
 */
package com.pelbetor.unziptoolextrator.Indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles under a ViewPager, one per page, centred; the current page's circle is
 * filled white and the others grey.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The radius is 4 dp in pixels; at density 2 it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		pageFill.setColor(Color.GRAY);
		currentFill.setColor(Color.WHITE);
	}

	/**
	 * Follows the pager's page changes from now on, starting at its current page.
	 */
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one diameter plus the vertical padding plus one pixel. With radius 8 and
		// no padding it is 17.
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Nothing is drawn with no pager, no adapter or an empty adapter.
		if (count == 0)
			return;

		// Circles sit three radii apart, centre to centre.
		float spacing = 3 * radius;
		// The row is centred across the full width. For a width of 300, radius 8 (spacing 24) and
		// 3 pages, x starts at (300 - 48) / 2 = 126, so the circles sit at 126, 150 and 174.
		float x = (getWidth() - spacing * (count - 1)) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * spacing, y, radius, i == currentPage ? currentFill : pageFill);
		}
	}

	/**
	 * Scroll offsets are ignored, so the highlight jumps between circles rather than sliding.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The page index comes straight from the pager.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
