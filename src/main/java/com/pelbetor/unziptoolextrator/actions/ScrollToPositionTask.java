/*
 * Runnable that scrolls the owner's horizontal tree container so the item at a given position
 * comes into view.
 */
package com.pelbetor.unziptoolextrator.actions;

class ScrollToPositionTask implements Runnable {
  final SlideMenuFragment owner;
  final int position;

  ScrollToPositionTask(SlideMenuFragment owner2, int position2) {
    owner = owner2;
    position = position2;
  }

  public void run() {
    int scrollX;
    int offset;
    scrollX = owner.treeAdapter.getItemOffset(position);
    offset = owner.treeContainer.getScrollX();

    // An offset of -1 leaves the scroll position unchanged.
    if (scrollX == -1) return;

    // An item left of the view is scrolled to, minus the left padding when the offset is larger
    // than the padding. For example, offset 300, padding 20 and scrollX 400 scroll to 280. An item
    // beyond scrollX plus pathIndex is scrolled to its exact offset.
    if (offset > scrollX) {
      if (scrollX > owner.treeLeftPadding) {
        scrollX -= owner.treeLeftPadding;
      }
      owner.treeContainer.scrollTo(scrollX, owner.treeContainer.getScrollY());
    } else if (offset + owner.pathIndex < scrollX) {
      owner.treeContainer.scrollTo(scrollX, owner.treeContainer.getScrollY());
    }
  }
}
