/*
 * Handles the confirm button of the duplicate-name error shown while a favorite is edited. After
 * the base class handles the dialog, it makes the edit dialog reload its name field.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.compressdialog.EditFavoriteDialog;
import com.dorvira.example.dialog.DismissingListener;

class AlreadyExistsDismissCallback extends DismissingListener {
  final DialogFragment fragment;
  final FavoriteEditCallback owner;

  AlreadyExistsDismissCallback(FavoriteEditCallback owner2, DialogFragment fragment2) {
    owner = owner2;
    fragment = fragment2;
  }

  public void onPositive(DialogFragment fragment) {
    super.onPositive(fragment);
    EditFavoriteDialog dialog;
    // This is the stored edit dialog, not the error dialog passed in, and the cast fails unless it
    // is an EditFavoriteDialog.
    dialog = (EditFavoriteDialog)this.fragment;
    dialog.refreshName();
  }
}
