/*
 * Shows every view of an ObservableListAdapter in a horizontally scrolling row and keeps the row
 * scrolled to its end. onFinishInflate adds the scroll view and item container, and setAdapter and
 * rebuildItems depend on both, so an adapter should be set only after inflation finishes. Each
 * rebuild recreates all item views and gives each one its own ItemClickHandler. It then sets a
 * one-shot pre-draw listener that scrolls to the end once the new widths are measured.
 */
package com.dorvira.lib.baseexplorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dorvira.lib.baseexplorer.BaseExplorerIds;
import com.dorvira.lib.baseexplorer.BaseExplorerLayouts;
import com.dorvira.lib.baseexplorer.a.ObservableListAdapter;

/**
 * Horizontally scrolling row of adapter items.
 */
public class SeparatedItemsView extends ReorderedLinearLayout implements ViewTreeObserver.OnPreDrawListener {

    HorizontalScrollView scrollView;
    /**
     * Set by ItemClickHandler while it drives a scroll; clicks are ignored until it is cleared.
     */
    boolean scrolling;
    OnItemClickListener itemClickListener;
    private ObservableListAdapter adapter;
    private ReorderedLinearLayout itemsContainer;
    private SeparatedItemsObserver dataObserver;

    public SeparatedItemsView(Context context) {
        super(context);
        initView(context);
    }

    public SeparatedItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SeparatedItemsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(BaseExplorerLayouts.be__sperated_items_view, this, true);
        scrollView = (HorizontalScrollView) findViewById(BaseExplorerIds.be__hsvPath);
        itemsContainer = (ReorderedLinearLayout) findViewById(BaseExplorerIds.be__reorderedLinearLayout);
    }

    public void scrollToEnd() {
        if (adapter != null && adapter.getCount() > 0) {
            // Example: items 1000 wide in a 600-wide viewport scroll to 400, and a row narrower
            // than the viewport stays at 0.
            int target = itemsContainer.getWidth() - scrollView.getWidth();
            if (target <= 0) {
                target = 0;
            }

            scrollView.smoothScrollTo(target, 0);
        }
    }

    public int getItemCount() {
        return itemsContainer.getChildCount();
    }

    final void rebuildItems() {
        itemsContainer.removeAllViews();

        // The cast requires the scroll view's parent to be a LinearLayout; its left margin gets
        // the same spacing as the items.
        LinearLayout.LayoutParams seperatorLayout = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if (adapter != null) {
            // While loading, children draw in the order they were added, so later items cover
            // earlier ones; otherwise the first item is drawn on top.
            itemsContainer.setZOrder(adapter.isLoading());

            int separatorWidth = adapter.getUnsetValue();
            int count = adapter.getCount();
            seperatorLayout.leftMargin = separatorWidth;
            for (int i = 0; i < count; i++) {
                // No convert view is passed, so each rebuild creates every item view anew; null
                // views are skipped, and later items keep their adapter positions.
                View item = adapter.getView(i, null, this);
                if (item != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    // Only the first item actually added gets no margin, even if earlier positions
                    // returned null.
                    if (itemsContainer.getChildCount() != 0) {
                        layoutParams.leftMargin = separatorWidth;
                    }

                    ItemClickHandler clickHandler = new ItemClickHandler(this);
                    clickHandler.view = item;
                    clickHandler.position = i;
                    item.setOnClickListener(clickHandler);
                    itemsContainer.addView(item, layoutParams);
                }
            }

            getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        scrollToEnd();

        // Returning false cancels this drawing pass, so the row is not drawn before the scroll is
        // applied.
        return false;
    }

    public void setAdapter(ObservableListAdapter newAdapter) {
        // Unregistering stops changes in the old adapter from rebuilding this view.
        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }

        adapter = newAdapter;
        if (adapter != null) {
            dataObserver = new SeparatedItemsObserver(this);
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
