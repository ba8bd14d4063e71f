/*
 * Confirm handler for deleting a favorite. Once the base class has dealt with the dialog, it asks
 * the owning SlideMenuFragment to remove the favorite captured at construction.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;
import com.dorvira.example.dialog.DismissingListener;

class FavoriteDeleteCallback extends DismissingListener {
  final SlideMenuFragment owner;
  final FavoraiteInfo favorite;

  FavoriteDeleteCallback(SlideMenuFragment owner2, FavoraiteInfo info2) {
    owner = owner2;
    favorite = info2;
  }

  public void onPositive(DialogFragment fragment) {
    super.onPositive(fragment);
    owner.removeFavorite(favorite);
  }
}
