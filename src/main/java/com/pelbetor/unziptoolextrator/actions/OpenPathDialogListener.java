/*
 * Handles the two buttons of the question CompressTaskListener asks when its target's folder
 * differs from the current path. Positive loads directory, passing fileName; negative reloads
 * currentPath. Both then hide the progress indicator that the compress ending left on, after the
 * base class's own handling.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class OpenPathDialogListener extends DismissingListener 
{
	final CompressTaskListener owner;
	final String directory;
	final String fileName;
	final String currentPath;
    OpenPathDialogListener( final CompressTaskListener owner,
    		final String directory, final String fileName, final String currentPath )
    {
    	this.owner = owner;
    	this.directory = directory;
    	this.fileName = fileName;
    	this.currentPath = currentPath;
    }
  
    @Override
	public void onPositive(DialogFragment dialog) 
    {
		super.onPositive(dialog);
		owner.fragment.forgetAndLoad(directory, false, fileName);
		owner.fragment.setProgressVisible(false);
    }
    
    @Override
	public void onNegative(DialogFragment dialog) 
    {
		super.onNegative(dialog);
		owner.fragment.forgetAndLoad(currentPath, false, true);
		owner.fragment.setProgressVisible(false);
    }
}
