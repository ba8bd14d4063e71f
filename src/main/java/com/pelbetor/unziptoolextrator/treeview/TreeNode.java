package com.pelbetor.unziptoolextrator.treeview;

/**
 * One visible row of the folder tree: the item it shows and its depth. The depth counts from the
 * tree's root level, so a root at level 3 has children at level 4.
 */
public class TreeNode {
	private final Object value;
	private final int level;

	TreeNode(Object value, int level) {
		this.value = value;
		this.level = level;
	}

	public Object getValue() {
		return value;
	}

	public int getLevel() {
		return level;
	}
}
