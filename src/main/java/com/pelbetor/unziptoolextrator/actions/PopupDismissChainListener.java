/*
 * Wraps an optional popup dismiss listener: on dismissal it calls that listener first, if present,
 * and then always tells the fragment through onPopupDismissed.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.PopupWindow;

class PopupDismissChainListener implements PopupWindow.OnDismissListener {
	final PopupWindow.OnDismissListener	dismissListener;
	final AlzipExplorerFragment	fragment;

	PopupDismissChainListener(AlzipExplorerFragment fragment,
			PopupWindow.OnDismissListener dismissListener) {
		this.fragment = fragment;
		this.dismissListener = dismissListener;
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null)
			dismissListener.onDismiss();
		fragment.onPopupDismissed();
	}
}
