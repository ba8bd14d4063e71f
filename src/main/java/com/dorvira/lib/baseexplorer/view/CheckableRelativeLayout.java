/*
 * RelativeLayout that hands its Checkable state to one descendant chosen by id, so checking the
 * row checks, for example, a CheckBox inside it.
 */
package com.dorvira.lib.baseexplorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Checkable relative layout.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private Checkable checkableChild;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this after the children exist; a missing or non-Checkable view leaves any earlier
     * chosen child in place.
     */
    public void setCheckableChild(int checkableChildId) {
        final View childView = findViewById(checkableChildId);
        if (childView != null && childView instanceof Checkable) {
            checkableChild = (Checkable) childView;
        }
    }

    @Override
    public boolean isChecked() {
        // With no chosen child the layout reads as unchecked, and setChecked and toggle do
        // nothing.
        return checkableChild != null ? checkableChild.isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (checkableChild != null) {
            checkableChild.toggle();
        }
    }

}
