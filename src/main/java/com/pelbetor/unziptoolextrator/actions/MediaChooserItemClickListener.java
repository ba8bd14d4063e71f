/*
 * Turns a tap on the media-chooser list into a request number and opens MediaChooserActivity with
 * it and the parent folder of the current archive, using request code 0. Nothing happens while the
 * presenter has no root item.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;

class MediaChooserItemClickListener implements AdapterView.OnItemClickListener {
	final AlzipExplorerFragment	fragment;

	MediaChooserItemClickListener(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// the list position selects the media request type
		int request;
		switch (position) {
		case 0:
			request = 0;
			break;
		case 1:
			request = 1;
			break;
		case 2:
			request = 2;
			break;
		case 3:
			request = 3;
			break;
		case 4:
			request = 4;
			break;
		// Positions 0 to 4 map to the same number; any other position, such as 6, falls back to 4.
		default:
			request = 4;
			break;
		}
		Node node = fragment.filePresenter.getRootItem();
		if (node != null) {
			// The root item must also be a FileInfo at runtime, or this cast throws
			// ClassCastException.
			String parentPath = FormatUtil.getParentPath(
					((FileInfo) node).getArchivePath(), File.separatorChar);
			Intent intent = new Intent(fragment.getActivity(),
					MediaChooserActivity.class);
			intent.putExtra("request", request);
			intent.putExtra("current_archive_parent_path", parentPath);
			fragment.startActivityForResult(intent, 0);
		}
	}
}
