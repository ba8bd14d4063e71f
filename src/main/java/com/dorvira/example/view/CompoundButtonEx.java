/*
 * Reserves room for the button drawable on both sides of the text. Once a non-null drawable is
 * set, each compound padding grows by the drawable's intrinsic width plus the compound drawable
 * padding. setButtonDrawable keeps its own reference for the padding getters, and passing null
 * leaves the earlier drawable in place for them.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CompoundButtonEx extends CompoundButton {
	private Drawable buttonDrawable;

	public CompoundButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompoundButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		super.setButtonDrawable(d);
		if (d != null) {
			this.buttonDrawable = d;
			// Copies the view's current drawable state so the new drawable matches it at once.
			this.buttonDrawable.setState(getDrawableState());
		}
	}

	@Override
	public int getCompoundPaddingLeft() {
		int left;
		if (this.buttonDrawable == null) {
			left = getPaddingLeft();
		} else {
			// For padding 10, drawable padding 4 and a 32 px wide drawable, this returns 46.
			left = getPaddingLeft() + getCompoundDrawablePadding();
			if (this.buttonDrawable != null) {
				left += this.buttonDrawable.getIntrinsicWidth();
			}
		}
		return left;
	}

	@Override
	public int getCompoundPaddingRight() {
		int right;
		if (this.buttonDrawable == null) {
			right = getPaddingRight();
		} else {
			right = getPaddingRight() + getCompoundDrawablePadding();
			if (this.buttonDrawable != null) {
				right += this.buttonDrawable.getIntrinsicWidth();
			}
		}
		return right;
	}
}
