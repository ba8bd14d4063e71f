package com.dorvira.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelbetor.unziptoolextrator.R;

/**
 * The layout for rendering only a few items, in a compact manner.
 */
public class StaticListView extends LinearLayout {

    /**
     * Package-visible so that StaticItemClickListener can reach the adapter and the listener.
     */
    StaticListAdapter adapter;
    OnStaticItemClickListener itemClickListener;
    private int selectedIndex;
    private boolean applySameWeight;

    public StaticListView(Context ctx) {
        super(ctx);
        resetSelection();
    }

    public StaticListView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        resetSelection();
    }

    public StaticListView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        resetSelection();
    }

    private void resetSelection() {
        // -1 means no selection is waiting to be applied.
        selectedIndex = -1;
    }

    public void setAdapter(StaticListAdapter adapter) {
        this.adapter = adapter;
        this.adapter.attach(this);
        this.rebuildItems();
    }

    /**
     * Only stored here. The value is applied and then cleared on the next rebuild.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Returns the current used adapter.
     */
    public StaticListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Sets the weight of all items in the same value of 1 if true. The
     * existing items are only updated when an adapter is set.
     */
    public void setApplySameWeight(boolean flag) {
        applySameWeight = flag;
        // Only setting true updates existing children. Setting false leaves them at weight 1 until
        // the next rebuild.
        if(flag && adapter != null) {
            int count = getChildCount();
            for(int i = 0 ; i < count ; i++) {
                View view = getChildAt(i);
                LayoutParams params = (LayoutParams)view.getLayoutParams();
                params.weight = 1;
            }
        }
    }

    /**
     * Forces the items in the view to be rebuilt from the current attached
     * adapter.
     */
    final void rebuildItems() {
        removeAllViews();

        int count = adapter.getCount();
        for(int i = 0 ; i < count ; i++) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundResource(R.drawable.bg_popup_item_selector);

            View child = adapter.getView(i);
            frame.addView(child);
            frame.setEnabled(child.isEnabled());
            // The index is fixed when the items are built, so rebuild whenever the adapter's
            // contents change.
            frame.setOnClickListener(new StaticItemClickListener(this, i));

            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if(applySameWeight) {
                params.weight = 1;
            }
            // The selection is applied once and then reset, so a later refresh clears the
            // highlight unless it is set again.
            if(selectedIndex == i) {
                child.setSelected(true);
                this.selectedIndex = -1;
            }
            this.addView(frame, params);
        }
    }

    public void setOnItemClickListener(OnStaticItemClickListener l) {
        itemClickListener = l;
    }
}
