/*
 * Holds one pager page's inflated view, image view and loading spinner, filled in by the pager
 * adapter.
 */
package com.dorvira.example.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class PageViewHolder {
	
	final ImageViewerActivity activity;
	protected PageViewHolder(ImageViewerActivity activity) {
		this.activity = activity;
	}
	
	public View view;
	public ImageView image;
	public ProgressBar progressBar;
	
}
