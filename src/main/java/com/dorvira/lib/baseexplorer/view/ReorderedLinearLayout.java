package com.dorvira.lib.baseexplorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.LinearLayout;

/**
 * Reordered linear layout.
 */
public class ReorderedLinearLayout extends LinearLayout {

    /**
     * Defaults to false, so reverse drawing order applies until setZOrder(true) is called.
     */
    private boolean reverseOrder;

    public ReorderedLinearLayout(final Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReorderedLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReorderedLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Forced true so getChildDrawingOrder is always consulted, whatever
     * setChildrenDrawingOrderEnabled was given.
     */
    @Override
    @ViewDebug.ExportedProperty(category = "drawing")
    protected boolean isChildrenDrawingOrderEnabled() {
        return true;
    }

    @Override
    protected int getChildDrawingOrder(final int childCount, final int drawingPosition) {
        // When reverseOrder is false, earlier children are drawn last and appear on top. For
        // example, with 3 children, drawing position 0 maps to child 2.
        return reverseOrder ? super.getChildDrawingOrder(childCount, drawingPosition) : childCount - drawingPosition - 1;
    }

    /**
     * Sets the order of the child views in the drawing iteration.
     *
     * @param reverseOrder True to draw children in the order they were added,
     *                     false to draw them in reverse order.
     */
    public void setZOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

}
