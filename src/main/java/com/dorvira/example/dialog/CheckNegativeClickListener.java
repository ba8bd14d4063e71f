/*
 * Forwards a click to the dialog's listener as onNegative, together with the checkbox state read
 * from the dialog's view at click time.
 */
package com.dorvira.example.dialog;

import android.view.View;
import android.widget.CheckBox;

import com.pelbetor.unziptoolextrator.R;

class CheckNegativeClickListener implements View.OnClickListener {
	final CheckDialogShowListener owner;
	
	CheckNegativeClickListener(CheckDialogShowListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		CheckBox checkOption = (CheckBox) owner.owner.view.findViewById(R.id.dialog_view_checkOption);
		owner.owner.listener.onNegative(owner.owner, checkOption.isChecked());	
	}
}
