/*
 * Runs when the favorites popup closes. It restores the favorite button's icons, notifies the
 * owner's popup listener if one is set, and clears the owner's reference to the popup's list view.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
  final SlideMenuFragment owner;

  PopupDismissListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public void onDismiss() {
    owner.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(owner.favoriteIcon, null, owner.favoriteArrowOpenedDrawable, null);
    if (owner.popupListener != null) {
      owner.popupListener.onPopupDismissed2();
    }
    owner.favoriteListView = null;
  }
}
