/*
 * Holds a list row's child views and is stored as the row's tag, so recycled rows skip repeated
 * findViewById lookups.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	CheckBox checkBox;
	ImageView icon;
	TextView fileName;
	TextView filePath;
	TextView date;
	TextView size;

}
