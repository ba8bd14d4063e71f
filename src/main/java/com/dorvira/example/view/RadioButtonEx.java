/*
 * Makes a radio button size its text padding from the last non-null button drawable it was given.
 * Each side's compound padding is the view padding plus the compound drawable padding plus the
 * drawable's intrinsic width.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonEx extends RadioButton {

    private Drawable buttonDrawable;

    public RadioButtonEx(Context context) {
        super(context);
    }

    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        // A null drawable still goes to the superclass, but the previously cached drawable is
        // kept, so padding keeps counting its width.
        if(d != null) {
            buttonDrawable = d;
            // Brings the new drawable into the button's current state, such as checked or pressed.
            buttonDrawable.setState(getDrawableState());
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        int value = 0;
        if(buttonDrawable == null) {
            value = getPaddingLeft();
        } else {
            // For example, padding 8, drawable padding 4 and a drawable 24 pixels wide give 36.
            // The right side adds the same width.
            value = getPaddingLeft() + getCompoundDrawablePadding();
            if(buttonDrawable != null) {
                value += buttonDrawable.getIntrinsicWidth();
            }
        }
        return value;
    }

    @Override
    public int getCompoundPaddingRight() {
        int value = 0;
        if(buttonDrawable == null) {
            value = getPaddingRight();
        } else {
            value = getPaddingRight() + getCompoundDrawablePadding();
            if(buttonDrawable != null) {
                value += buttonDrawable.getIntrinsicWidth();
            }
        }
        return value;
    }
}
