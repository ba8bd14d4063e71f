package com.dorvira.example.menubar;

import java.util.List;

/**
 * Menu item interface for user's custom implementation
 */
public interface MenuItem2 {

	/**
	 * Returns the unique id of this item, to be used for removal
	 */
	public int getId();
	
	/**
	 * Returns the parent id for this item.
	 * 
	 * @return -1 if none
	 */
	public int getParentId();
	
	/**
	 * Returns the icon id, must be a valid resource id
	 */
	public int getIcon();


	/**
	 * Returns the icon id (with active effect), must be a valid resource id
	 */
	public int getActiveIcon();

	
	/**
	 * Returns the menu item label
	 */
	public String getLabel();
	
	/**
	 * Set the menu item's label.
	 * 
	 * @param label 
	 */
	public void setLabel(String label);
	
	/**
	 * Changes only the stored value. MenuWidget.setItemIcon also updates the view.
	 */
	public void setIcon(int idIcon);
	
	/**
	 * A value of 0 means no active icon, and only the plain icon is shown.
	 */
	public void setActiveIcon(int activeIcon);
	/**
	 * 
	 * Enable/Disable this menu item
	 * 
	 * @param enabled true = enable
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Whether this item has sub items shown in a popup
	 */
	public boolean hasSubItems();
	
	/**
	 * Is this item clickable
	 */
	public boolean isEnabled();
	
	/**
	 * 
	 * @return The group id, defaults to 0
	 */
	public int getGroupId();
	
	/**
	 * When this is true, setEnabled refreshes the popup adapter registered under getGroupId().
	 */
	public boolean isGrouped();
	
	/**
	 * Elements are cast to MenuItem by the widget and registered by their ids.
	 */
	public List getSubItems();
}
