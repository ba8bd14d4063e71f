/*
 * Completes a CheckDialogFragment when its dialog appears. It either wires the three buttons to
 * their click listeners or, when needDismiss is set, replaces the fragment with a fresh copy built
 * from the owner's fields.
 */
package com.dorvira.example.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.pelbetor.unziptoolextrator.file.Logger;

class CheckDialogShowListener implements DialogInterface.OnShowListener {
	final CheckDialogFragment owner;
	final boolean needDismiss;
	
	CheckDialogShowListener(CheckDialogFragment owner, boolean needDismiss) {
		this.owner = owner;
		this.needDismiss = needDismiss;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		Activity activity = owner.getActivity();
		// Nothing happens if the owner is no longer attached to an activity.
		if (activity != null) {
			if (needDismiss) {
				Logger.log("PasswordDialogFragment", "tempNeedDidmiss");
				// The owner is dismissed and any fragment tagged "check_dialog" is removed. A new
				// instance is then added with the same settings, listener and target.
				// commitAllowingStateLoss and executePendingTransactions make the swap take effect
				// immediately, even after state has been saved.
				owner.dismiss();
				FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
				Fragment prev = owner.getFragmentManager().findFragmentByTag("check_dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				
				CheckDialogFragment f = CheckDialogFragment.newInstance(owner.title, owner.message, owner.iconId, owner.listener, owner.positiveTextRes,
						owner.negativeTextRes, owner.checkboxTextRes, owner.checkboxVisible, owner.neutralUsed, owner.neutralText, owner.cancelable);
				f.setTargetFragment(owner.getTargetFragment(), 0);
				ft.add(f, "check_dialog").commitAllowingStateLoss();
	            owner.getFragmentManager().executePendingTransactions();
			} else {
				owner.positiveButton.setOnClickListener(new CheckPositiveClickListener(this));
				owner.negativeButton.setOnClickListener(new CheckNegativeClickListener(this));
				owner.neutralButton.setOnClickListener(new CheckNeutralClickListener(this));
			}	
		}
		
	}
}
