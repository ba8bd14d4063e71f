/*
 * When run, selects characters 0 to selectionEnd of the edit text. An end beyond the text length
 * makes setSelection throw, and the exception is logged instead of propagated.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.widget.EditText;

import com.pelbetor.unziptoolextrator.file.Logger;

class SelectTextRunnable implements Runnable
{		
	final EditFavoriteDialog dialog;
	final EditText editText;
	final int selectionEnd;

	SelectTextRunnable( 
			final EditFavoriteDialog dialog, final EditText editText, final int selectionEnd )
	{
		this.dialog = dialog;
		this.editText = editText;
		this.selectionEnd = selectionEnd;
	}

	@Override
	public void run() 
	{
		try { editText.setSelection(0, selectionEnd); }
		catch(Exception e) { Logger.log("error", e.toString());}
	}
}
