/*
 * A plain menu item that holds an id, a label, a normal and an active icon resource, an enabled
 * flag, a group id and a list of sub-items. It is enabled with group id 0 when built, so it starts
 * out ungrouped. Identity depends only on the id, which MenuWidget relies on when it checks for
 * duplicates.
 */
package com.dorvira.example.menubar;

import java.util.ArrayList;
import java.util.List;

/*
 * Basic MenuItem implementation
 */
public class MenuItemImpl implements MenuItem2
{
	private final int itemId;

	private String label;

	private int iconRes;

	// state list (active) icon
	private int activeIconRes;
	
	private List subItems;
	
	private boolean enabled;
	
	private int groupId;
	
	public MenuItemImpl(int itemId, String label, int iconRes, int activeIconRes)
	{
		this.itemId = itemId;
		
		this.label = label;
		this.iconRes = iconRes;
		this.activeIconRes = activeIconRes;

		this.subItems = new ArrayList();
		
		this.enabled = true;
		
		this.groupId = 0;
	}
	
	/**
	 * Each sub-item gets this item's id as its group id and no active icon. MenuWidget later uses
	 * that group id as the key to find the popup adapter it must refresh. A parent whose id is 0
	 * yields sub-items that report isGrouped false.
	 */
	public void addSubItem(int subId, String subLabel, int subIconRes)
	{
		MenuItemImpl sub = new MenuItemImpl(subId, subLabel, subIconRes, 0);
		
		// assign a group id to the item
		sub.setGroupId(this.itemId);
		
		subItems.add(sub);
	}

	@Override
	public final String getLabel() 
	{
		return this.label;
	}

	@Override
	public final int getIcon() 
	{
		return this.iconRes;
	}

	@Override
	public final int getParentId() 
	{
		return -1;
	}

	@Override
	public final int getId() 
	{
		return this.itemId;
	}

	@Override
	public boolean hasSubItems() 
	{
		return !subItems.isEmpty();
	}
	
	@Override
	public List getSubItems()
	{
		return subItems;
	}

	/**
	 * Any MenuItem2 with the same id counts as equal, whatever its label or icons, so
	 * MenuWidget.addItem skips a second item that reuses an id.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof MenuItem2)
		{
			MenuItem2 other = (MenuItem2) o;
			
			return this.getId() == other.getId();
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return getId();
	}

	@Override
	public boolean isEnabled() 
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	@Override
	public int getGroupId() 
	{
		return groupId;
	}

	public void setGroupId(int gid)
	{
		groupId = gid;
	}
	
	/**
	 * Group id 0 means ungrouped, which is the default set in the constructor.
	 */
	@Override
	public boolean isGrouped()
	{
		return this.groupId != 0;
	}

	@Override
	public void setLabel(String label) 
	{
		this.label = label;
	}
	@Override
	public void setIcon(int idIcon) {
		iconRes = idIcon;
	}

	@Override
	public int getActiveIcon() {
		return activeIconRes;
	}

	@Override
	public void setActiveIcon(int activeIcon) {
		activeIconRes = activeIcon;
	}

}
