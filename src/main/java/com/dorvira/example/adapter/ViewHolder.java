/*
 * Holds a row's subviews and its bound position; grid rows leave path, size and date null.
 */
package com.dorvira.example.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	// DetailItemView
	CheckBox checkBox;
	ImageView icon;
	TextView name;
	TextView path;
	TextView size;
	TextView date;

	int position;
}
