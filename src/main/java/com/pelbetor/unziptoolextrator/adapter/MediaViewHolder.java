/*
 * Holds one media view's children; size and date are found only in DETAIL rows.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.image.GalleryPickerItem;

public class MediaViewHolder {
	
	CheckBox checkBox;
	GalleryPickerItem thumbnail;
	TextView size;
	TextView date;
	TextView title;
}
