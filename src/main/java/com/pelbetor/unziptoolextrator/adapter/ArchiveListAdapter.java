package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;

import com.dorvira.lib.baseexplorer.d.ItemsProvider;

/**
 * The archive explorer's list: the entries of the presenter's current folder, with thumbnails.
 */
public class ArchiveListAdapter extends ThumbnailAdapter {

	public ArchiveListAdapter(Context context, ItemsProvider presenter) {
		super(context, presenter);
	}
}
