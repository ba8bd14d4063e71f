/*
 * Action handler for opening one path in the file-select fragment. It shows progress for the path
 * at start, then refreshes the listing with the loaded node and scrolls to the stored file name or
 * to the top. On failure it shows an error for the parent path and hides the encoding menu. A
 * cancel only hides the progress, and onRename and onDelete follow the open and cancel paths.
 */
package com.dorvira.example.explorer;

import android.app.Activity;
import android.view.View;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;

public class PathNavigationListener implements ActionHandler{
	final FileSelectFragment owner;
	protected String path;
	protected String fileName ;

	@Override
	public void onDelete(Object data) {
		cancelItem((Node) data);
	}

	@Override
	public void onRename(Object data) {
		openItem((Node) data);
	}

	public PathNavigationListener(FileSelectFragment owner, String path, String name) {
		super();
		this.owner = owner;
		this.path = path;
		this.fileName = name;
	}

	@Override
	public void onOpen(Object data) {
	}
	
	@Override
	public void onStart() {
		owner.showProgress(this.path);
	}

	public void openItem(Node node) {
		// The listing is updated before any scrolling, so scrollToItem or setSelection works on
		// the new items, and an empty file name selects position 0.
		owner.updateListing(node, false);
		// Focus current folder in explorer
		if (!fileName.isEmpty()) {
			owner.scrollToItem(this.fileName);
		} else {
			owner.listView.setSelection(0);
		}
	}

	@Override
	public void onSelect(int id) {
		String parentPath ="";

		// The root path "/" gets an empty parent path for the error, and the comparison ignores
		// case.
		if(!this.path.equalsIgnoreCase("/")){
			parentPath = FormatUtil.getParentPath(this.path,File.separatorChar);
		}

		owner.showErrorResource(
				id,
				parentPath, false);

		Activity activity = owner.getActivity();
		// encoding option menu display control
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.setEncodingMenuVisibility(View.GONE);
		}
	}

	public void cancelItem(Node node) {
		owner.hideProgress(false);
	}
	
}
