package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;

import com.dorvira.lib.baseexplorer.d.ItemsProvider;

/**
 * The folder and file picker's list: the items of the presenter's current folder, with
 * thumbnails.
 */
public class FileSelectListAdapter extends ThumbnailAdapter {

	public FileSelectListAdapter(Context context, ItemsProvider presenter) {
		super(context, presenter);
	}
}
