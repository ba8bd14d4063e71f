/*
 * Forwards item actions from the explorer library to the explorer fragment's duplicate handling,
 * but only when the status object is a TreeNode.
 */
package com.dorvira.example.explorer;

import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

class ItemActionListener implements com.dorvira.lib.baseexplorer.c.ItemActionListener {
	final ExplorerFragment fragment;

	ItemActionListener(ExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemAction(int action, Object progress, Object status, BundleCallback bundleCallback) {
		if (status instanceof TreeNode) {
			// progress is cast without a check, so whenever status is a TreeNode it must be a
			// TransferProgress or null. Calls with any other status are dropped.
			fragment.onDuplicateAction(action, (TransferProgress) progress, (TreeNode)status, bundleCallback);
		}
	}
}
