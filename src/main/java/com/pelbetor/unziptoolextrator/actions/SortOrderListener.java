/*
 * When the sort type or direction changes, shows a dialog named by that type and direction, then
 * applies the new order on the fragment. Types other than NAME, SIZE, TIME and TYPE show no dialog
 * but are still applied.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.example.data.SortType;
import com.dorvira.example.view.OnSortChangingListener;

class SortOrderListener implements OnSortChangingListener {
	final AlzipExplorerFragment	fragment;

	SortOrderListener(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSortChanged(SortType sortType,
			boolean ascending) {
		// Example: SIZE with ascending false calls showDialog("Range", "filesize_range",
		// "Descending_range").
		if (sortType == SortType.NAME)
		{
			if(ascending)
			fragment.showDialog("Range", "filename_range", "Ascending_range");
			else
			fragment.showDialog("Range", "filename_range", "Descending_range");
		}
		else if (sortType == SortType.SIZE)
		{
			if(ascending)
			fragment.showDialog("Range", "filesize_range", "Ascending_range");
			else
			fragment.showDialog("Range", "filesize_range", "Descending_range");
		}
		else if (sortType == SortType.TIME)
		{
			if(ascending)
			fragment.showDialog("Range", "date_range", "Ascending_range");
			else
			fragment.showDialog("Range", "date_range", "Descending_range");
		
		}
		else if (sortType == SortType.TYPE)
		{
			if(ascending)
			fragment.showDialog("Range", "filetype_range", "Ascending_range");
			else
			fragment.showDialog("Range", "filetype_range", "Descending_range");
		}
		fragment.setSortOrder(sortType, ascending);
	}
}
