package com.dorvira.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelbetor.unziptoolextrator.adapter.FileTreeAdapter;

/**
 * Sideways scroller around the folder tree's list. The list is made as wide as the widest row the
 * tree adapter has measured, so long names can be scrolled into view.
 */
public class TreeListHorizontalScrollView extends HorizontalScrollView {

	private FileTreeAdapter treeAdapter;

	public TreeListHorizontalScrollView(Context context) {
		super(context);
	}

	public TreeListHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TreeListHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTreeAdater(FileTreeAdapter adapter) {
		treeAdapter = adapter;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (treeAdapter == null || getChildCount() == 0)
			return;
		View child = getChildAt(0);
		int width = Math.max(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), treeAdapter.getMaxWidth());
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}
}
