/*
 * When run, asks the input method manager to show the soft keyboard for the dialog's nameEdit. It
 * reads the dialog's activity at that moment, so it must run while the dialog is attached.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable
{
	final EditFavoriteDialog dialog;

	ShowKeyboardRunnable( EditFavoriteDialog editfavoritedialog )
	{
		dialog = editfavoritedialog;
	}

	@Override
	public void run() 
	{
		InputMethodManager inputManager = ((InputMethodManager)dialog.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE));
		inputManager.showSoftInput(dialog.nameEdit, InputMethodManager.SHOW_IMPLICIT);
	}
}
