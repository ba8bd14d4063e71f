/*
 * One-shot pre-draw hook. It stores the shortcut button's right edge as the owner's pathIndex,
 * which the scroll tasks use as the visible width, and then unregisters itself.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.ViewTreeObserver;

class WidthPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final SlideMenuFragment owner;

  WidthPreDrawListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public boolean onPreDraw() {
    ViewTreeObserver tree;
    owner.pathIndex = owner.shortcutButton.getRight();
    tree = owner.shortcutButton.getViewTreeObserver();
    if (tree != null) {
      try {
        // Unregistering keeps pathIndex fixed at its first measured value. Any exception from the
        // removal is ignored.
        tree.removeOnPreDrawListener(this);
      } catch (Exception e) {
        ;
      }
    }
    // Returning false cancels the current draw pass, so the next frame is drawn after pathIndex
    // has been set.
    return false;
  }
}
