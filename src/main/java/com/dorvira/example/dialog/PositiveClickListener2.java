/*
 * Handles the progress dialog's button by handing the fragment to its dismiss callback when one is
 * set, and otherwise dismissing it directly.
 */
package com.dorvira.example.dialog;

import android.view.View;

class PositiveClickListener2 implements View.OnClickListener {
	final ProgressDialogFragment fragment;

	PositiveClickListener2(ProgressDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View clickView) {
		// When a callback is set, this handler does not dismiss the fragment itself.
		if (fragment.listener != null) {
			fragment.listener.onDismissed(fragment);
		} else {
			fragment.dismiss();
		}
	}
}
