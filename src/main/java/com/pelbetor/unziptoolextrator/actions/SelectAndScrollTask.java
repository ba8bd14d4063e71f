/*
 * Runnable that first selects a tree row, then scrolls the horizontal tree container so the item
 * at a second position is visible. It uses the same scroll rules as ScrollToPositionTask.
 */
package com.pelbetor.unziptoolextrator.actions;

class SelectAndScrollTask implements Runnable {
  final SlideMenuFragment owner;
  final int selection;
  final int position;

  SelectAndScrollTask(SlideMenuFragment owner2, int arg1, int arg2) {
    owner = owner2;
    selection = arg1;
    position = arg2;
  }

  public void run() {
    int scrollX;
    int offset;

    // A negative selection skips the row selection, and only the scroll step runs.
    if (selection >= 0) {
      owner.treeView.setSelection(selection);
    }

    scrollX = owner.treeAdapter.getItemOffset(position);
    offset = owner.treeContainer.getScrollX();

    if (scrollX != -1) {
      // Example: with padding 20, offset 50 and current scroll 100, the container scrolls to 30.
      // With pathIndex 400, current scroll 0 and offset 500, it scrolls to 500. Offsets already
      // inside the view cause no scroll.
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
}
