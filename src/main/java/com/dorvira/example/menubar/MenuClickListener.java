/*
 * Handles taps on item views that have no sub-items. The view's tag is its position in the
 * widget's items list, and the matching item is passed to the widget's click listener, if one is
 * set.
 */
package com.dorvira.example.menubar;

import android.view.View;

import com.pelbetor.unziptoolextrator.file.Logger;

class MenuClickListener implements View.OnClickListener
{
	private static final String TAG = "MenuWidget";

	final MenuWidget widget;

	MenuClickListener(MenuWidget widget)
	{
		this.widget = widget;
	}

	@Override
	public final void onClick(View v)
	{
		Logger.log(TAG, "onClick - menu");

		int i = (Integer) v.getTag();

		MenuItem2 item = widget.items.get(i);

		if (widget.onMenuItemClickListener != null)
			widget.onMenuItemClickListener.onMenuItemClick(item);
	}
}
