package com.dorvira.example.menubar;

/**
 * Menu item click listener.
 */
public interface OnMenuItemClickListener {
	
	/**
	 * 
	 * @param item the clicked item
	 */
	public void onMenuItemClick(MenuItem2 item);
}
