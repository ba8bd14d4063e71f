/*
 * Resolves a tapped popup row to its sub-item through the id the adapter returns, then notifies
 * the listener, then closes the open popup. An unregistered id passes null to the listener.
 */
package com.dorvira.example.menubar;

import android.view.View;
import android.widget.PopupWindow;

import com.dorvira.example.view.OnStaticItemClickListener;
import com.dorvira.example.view.StaticListAdapter;

class PopupItemClickListener implements OnStaticItemClickListener
{
	final MenuWidget widget;

	PopupItemClickListener(MenuWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onItemClick(StaticListAdapter adapter, View v, int position) 
	{
		int itemId = adapter.getItemType(position);

		MenuItem2 item = widget.subItems.get(itemId);

		if (widget.onMenuItemClickListener != null)
			widget.onMenuItemClickListener.onMenuItemClick(item);

		PopupWindow popup = widget.getShowingPopup();

		if (popup != null)
			popup.dismiss();
	}
}
