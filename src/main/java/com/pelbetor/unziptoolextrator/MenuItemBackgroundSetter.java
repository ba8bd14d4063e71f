/*
 * Posted after a menu item view is created, so the option-menu background is set only after
 * onCreateView has returned the view.
 */
package com.pelbetor.unziptoolextrator;

import android.view.View;

class MenuItemBackgroundSetter implements Runnable {

	final MenuItemInflaterFactory factory;
	final View view;
	MenuItemBackgroundSetter(MenuItemInflaterFactory factory, View view)
	{
		this.factory = factory;
		this.view = view;
	}
	@Override
	public void run() {
		view.setBackgroundResource(R.drawable.bg_option_menu_list_item);
	
	}
}
