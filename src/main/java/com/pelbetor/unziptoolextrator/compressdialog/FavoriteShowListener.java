/*
 * Once the dialog is shown and still attached to an activity, requests the soft keyboard for the
 * name field and attaches the save listener to OK.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class FavoriteShowListener implements DialogInterface.OnShowListener {
   final EditFavoriteDialog dialog;

   FavoriteShowListener(EditFavoriteDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onShow(DialogInterface d1) {
      // The guard ensures no system service is looked up after the fragment has detached.
      if (this.dialog.getActivity() != null) {
         InputMethodManager imm = (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.showSoftInput(this.dialog.nameEdit, InputMethodManager.SHOW_IMPLICIT);
         this.dialog.positiveButton.setOnClickListener(new FavoriteSaveClickListener(this));
      }
   }
}
