/*
 * On YES in the clear-history dialog, resets the owner's navigation history and refreshes the main
 * explorer. It then disables the delete button, because no entries remain to clear.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.dorvira.example.dialog.DismissingListener;

class ClearHistoryCallback extends DismissingListener {
	
	final HistoryFragment owner;
	
	ClearHistoryCallback(HistoryFragment owner2) {
	    owner = owner2;
	}
	
	  public void onPositive(DialogFragment dialog) {
		  super.onPositive(dialog);
		  owner.history.reset();
		  
			((MainActivity) owner.getActivity()).refreshExplorer();
			owner.deleteButton.setEnabled(false);
	  }
}
