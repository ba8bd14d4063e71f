/*
 * Holds the label and icon views of one history row so that PathListAdapter can refill a recycled
 * row without looking them up again.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public TextView	label;
	public ImageView icon;
	final PathListAdapter	adapter;

	ViewHolder(PathListAdapter adapter) {
		this.adapter = adapter;
	}
}
