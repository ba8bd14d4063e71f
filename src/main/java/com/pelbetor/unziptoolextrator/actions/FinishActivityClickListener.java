/*
 * Closes the fragment's host activity when the bound view is clicked.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
	final AlzipExplorerFragment	fragment;

	FinishActivityClickListener(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.getActivity().finish();
	}
}
