/*
 * Sends every tree item click to SlideMenuFragment.onTreeItemClicked, passing the clicked view.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {
  final SlideMenuFragment owner;

  OwnerClickListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public void onClick(View v) {
    owner.onTreeItemClicked(v);
  }
}
