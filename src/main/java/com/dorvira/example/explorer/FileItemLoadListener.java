/*
 * Action handler that drives the file-select fragment's progress bar and navigation around one
 * item load. onStart shows the bar. A loaded item hides the bar, adds the item's parent path to
 * the owner's items list and opens a folder. An error code is turned into a message shown with the
 * current path, and a cancel hides the bar and shows a toast. onRename follows the loaded path and
 * onDelete the cancel path.
 */
package com.dorvira.example.explorer;

import android.view.View;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;

class FileItemLoadListener implements ActionHandler{
	final FileSelectFragment owner;
	private int titleRes;
	
	FileItemLoadListener(FileSelectFragment owner, int titleRes) {
		this.owner = owner;
		this.titleRes = titleRes;
	}

	@Override
	public void onStart() {
		owner.progressBar.setVisibility(View.VISIBLE);
	}

	public void onItemLoaded(Node node) {
		owner.progressBar.setVisibility(View.GONE);
		// With a null node the name stays empty, nothing is added to items, and the current path
		// is reopened with an empty second argument.
		String nodeName = "";
		if (node != null) {
			nodeName = node.getName();
			String nodePath = node.getPath();
			// 현재 네비게이션 position 스택에 저장하여 상위 폴더 뒤로 가기 기능 추가에 영향 줌
			String parentPath = FormatUtil.getParentPath(nodePath, File.separatorChar);
			owner.items.add(parentPath);
		}

		// With checkboxes shown, the node's own path is opened with an empty name. Otherwise the
		// current path is reopened with the node's name as the second argument.
		if (owner.showCheckbox && node != null) {
			owner.openFolder(node.getPath(), "");
		} else {
			owner.openFolder(owner.explorerModel.getCurrentPath(), nodeName);
		}
	}

	@Override
	public void onSelect(int errCode) {
		int errMessageID = ErrorCodes.getErrorMessageId(errCode);
		
		owner.showError(owner.getActivity().getString(errMessageID),
				owner.explorerModel.getCurrentPath());
	}
	

	public void cancelItem(Node node) {
		owner.progressBar.setVisibility(View.GONE);

		String msg = owner.getActivity().getString(R.string.toast_cancel);


		// A non-zero titleRes replaces the default cancel text, so each creator can pick its own
		// cancel message.
		if (titleRes != 0) {
			msg = owner.getActivity().getString(titleRes);
		}
		Toast.makeText(owner.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDelete(Object data) {
		cancelItem((Node) data);
	}

	@Override
	public void onRename(Object data) {
		onItemLoaded((Node) data);
	}

	@Override
	public void onOpen(Object data) {
	}
}
