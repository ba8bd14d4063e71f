/*
 * Chains popup dismissals: the wrapped listener runs first, if one was given, and the fragment's
 * onPopupDismissed then runs on every dismissal.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.PopupWindow;

class DismissChainListener
	implements PopupWindow.OnDismissListener
{
	final AlzipExplorerFragment fragment;
	final PopupWindow.OnDismissListener onDismissListener;

	DismissChainListener(
		final AlzipExplorerFragment fragment, final PopupWindow.OnDismissListener listener)
	{
		this.fragment = fragment;
		onDismissListener = listener;
	}

	@Override
	public void onDismiss()
	{
		if (onDismissListener != null)
			onDismissListener.onDismiss();
		fragment.onPopupDismissed();
	}
}
