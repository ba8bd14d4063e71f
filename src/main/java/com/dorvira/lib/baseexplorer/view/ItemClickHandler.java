/*
 * Per-item click listener that first scrolls the owner's HorizontalScrollView until the clicked
 * view's right edge meets the viewport's right edge, and delivers the click only once that scroll
 * ends on target. It shares the owner's scrolling flag, which blocks other clicks while a scroll
 * is under way.
 */
package com.dorvira.lib.baseexplorer.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Item click handler.
 */
class ItemClickHandler implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener, Runnable {

    final SeparatedItemsView owner;
    int position;
    View view;
    int scrollTarget;
    int lastScrollX;

    ItemClickHandler(SeparatedItemsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        if (owner.itemClickListener != null && !owner.scrolling) {
            // Example: a right edge at 900 in a 600-wide viewport gives a target of 300, and a
            // view that ends inside the first screen clamps to 0.
            scrollTarget = view.getRight() - owner.scrollView.getWidth();
            if (scrollTarget <= 0) {
                scrollTarget = 0;
            }

            // check whether clicked view is already scrolled into view and cause scrolling if needed
            if (scrollTarget != owner.scrollView.getScrollX() && scrollTarget >= 0) {
                lastScrollX = owner.scrollView.getScrollX();
                owner.getViewTreeObserver().addOnScrollChangedListener(this);
                owner.scrollView.smoothScrollTo(scrollTarget, 0);
                owner.scrolling = true;
            } else {
                owner.itemClickListener.onItemClick(view, position);
            }
        }
    }

    @Override
    public void onScrollChanged() {
        if (owner.scrollView.getScrollX() == scrollTarget) {
            owner.getViewTreeObserver().removeOnScrollChangedListener(this);
            owner.scrolling = false;
            // Posting delays the click until after this scroll callback returns.
            owner.post(this);
        } else {
            // Example: target 300, previous position 100 (200 away) and now 250 (50 away) keeps
            // waiting; landing at 50 (250 away) drops the click.
            int remaining = scrollTarget - owner.scrollView.getScrollX();
            int previous = scrollTarget - lastScrollX;
            // Moving away from or past the target means the scroll was taken over; drop the click.
            if (Math.abs(remaining) > Math.abs(previous) || (remaining < 0) != (previous < 0)) {
                owner.getViewTreeObserver().removeOnScrollChangedListener(this);
                owner.scrolling = false;
            } else {
                lastScrollX = owner.scrollView.getScrollX();
            }
        }
    }

    @Override
    public void run() {
        owner.itemClickListener.onItemClick(view, position);
    }

}
