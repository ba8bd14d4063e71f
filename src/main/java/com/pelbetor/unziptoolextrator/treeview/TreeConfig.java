package com.pelbetor.unziptoolextrator.treeview;

import android.database.DataSetObserver;

import com.dorvira.example.data.FileItem;

import java.util.List;

/**
 * The folder tree's content: which items it holds, in which order, which are expanded and which
 * one was clicked last. Items are matched with FileItem.equals, so a fresh FileItem for the same
 * path finds the stored one.
 */
public interface TreeConfig {

	/**
	 * A copy of the parent's children, so the tree may be changed while iterating over it. Empty
	 * when the parent is not in the tree.
	 */
	List getChildren(FileItem parent);

	/**
	 * Removes the item together with everything below it.
	 */
	void removeNode(FileItem item);

	/**
	 * A null parent adds a top-level item. A null or missing sibling puts the new child first.
	 */
	void addBeforeChild(FileItem parent, FileItem newChild, FileItem beforeChild);

	/**
	 * A null parent adds a top-level item. A null or missing sibling puts the new child last.
	 */
	void addAfterChild(FileItem parent, FileItem newChild, FileItem afterChild);

	/**
	 * Makes root the only top-level item at the given level, keeping what is below it; a root that
	 * is not in the tree starts a new tree on its own. Returns false when the tree already had
	 * exactly this root and level.
	 */
	boolean rebuildTree(FileItem root, int level);

	boolean isInTree(FileItem item);

	/**
	 * The item clicked last, or null when there is none or it has left the tree.
	 */
	FileItem getSelectedNode();

	/**
	 * The item's row among the visible rows, or -1 when it is not shown.
	 */
	int getVisiblePosition(FileItem item);

	int getVisibleCount();

	TreeNode getVisibleNode(int position);

	/**
	 * Selects the item and opens or closes its children: an expanded item with children is closed
	 * when collapsible is true, any other item is expanded.
	 */
	void toggleNode(FileItem item, boolean collapsible);

	/**
	 * Told after every change of the tree.
	 */
	void registerDataSetObserver(DataSetObserver observer);
}
