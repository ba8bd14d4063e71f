/*
 * Positive-button handler for the remove-favorite dialog. After the base class handles dismissal,
 * the favorite captured at construction is removed through the owning SlideMenuFragment.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;
import com.dorvira.example.dialog.DismissingListener;

class FavoriteRemoveCallback extends DismissingListener {
  final SlideMenuFragment owner;
  final FavoraiteInfo favorite;

  FavoriteRemoveCallback(SlideMenuFragment owner2, FavoraiteInfo info) {
    owner = owner2;
    favorite = info;
  }

  public void onPositive(DialogFragment fragment) {
    super.onPositive(fragment);
    owner.removeFavorite(favorite);
  }
}
