/*
 * Handles the answer to a file delete dialog. YES removes the item's node from the owner's tree
 * model. Both YES and NO then re-notify the owner's current path with the flag set to true.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.DismissingListener;

class FileItemDeleteCallback extends DismissingListener {
	  final SlideMenuFragment owner;
	  final FileItem fileItem;

	  FileItemDeleteCallback(SlideMenuFragment owner2, FileItem info2) {
	    owner = owner2;
	    fileItem = info2;
	  }

	  public void onPositive(DialogFragment fragment) {
	    super.onPositive(fragment);
	    owner.treeModel.removeNode(fileItem);
	    owner.notifyPathChanged(owner.currentPath, true);
	  }
	  
	  public void onNegative(DialogFragment dialog) {
		 super.onNegative(dialog);
		 // This runs even though nothing was removed, so listeners get the same notification on
		 // either answer.
		 owner.notifyPathChanged(owner.currentPath, true);
	  }
	}
