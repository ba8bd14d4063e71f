/*
 * Keeps the folder tree as linked Entry objects under a hidden top entry, with a map from each
 * FileItem to its entry for lookups by equality. Every change goes through changed, which drops
 * the cached visible rows and notifies the registered observers. The row list is rebuilt lazily by
 * a depth-first walk that skips the children of collapsed entries. When a removal or rebuild takes
 * the selected item out of the map, the selection is cleared.
 */
package com.pelbetor.unziptoolextrator.treeview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.dorvira.example.data.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folder tree kept in memory. New items start expanded; the visible rows are the items whose
 * ancestors are all expanded, in depth-first order.
 */
public class DefaultTreeConfig implements TreeConfig {

	/**
	 * parent is not final because rebuildTree reattaches an existing root entry directly under
	 * top.
	 */
	private static class Entry {
		final FileItem item;
		Entry parent;
		final List<Entry> children = new ArrayList<Entry>();
		boolean expanded = true;

		Entry(FileItem item, Entry parent) {
			this.item = item;
			this.parent = parent;
		}
	}

	/**
	 * The hidden top entry holds a null item, is never put in entries and never becomes a row; its
	 * children are the top-level items.
	 */
	private final Entry top = new Entry(null, null);
	private final Map<FileItem, Entry> entries = new HashMap<FileItem, Entry>();
	private final DataSetObservable observable = new DataSetObservable();
	/**
	 * Rebuilt on demand after each change.
	 */
	private List<TreeNode> visibleNodes;
	private int rootLevel;
	private FileItem selected;

	@Override
	public List getChildren(FileItem parent) {
		List<FileItem> result = new ArrayList<FileItem>();
		Entry entry = parent == null ? top : entries.get(parent);
		if (entry != null) {
			for (Entry child : entry.children)
				result.add(child.item);
		}
		return result;
	}

	@Override
	public void removeNode(FileItem item) {
		Entry entry = entries.get(item);
		if (entry == null)
			return;
		// Every entry in the map has a parent, top at least, so this never dereferences null.
		entry.parent.children.remove(entry);
		// Removes the whole subtree from the map, so its descendants stop counting as in the tree
		// and can be added again later.
		forget(entry);
		if (selected != null && !entries.containsKey(selected))
			selected = null;
		changed();
	}

	@Override
	public void addBeforeChild(FileItem parent, FileItem newChild, FileItem beforeChild) {
		addChild(parent, newChild, beforeChild, false);
	}

	@Override
	public void addAfterChild(FileItem parent, FileItem newChild, FileItem afterChild) {
		addChild(parent, newChild, afterChild, true);
	}

	/**
	 * An item already in the tree is left where it is, so each path appears once.
	 */
	private void addChild(FileItem parent, FileItem newChild, FileItem sibling, boolean after) {
		Entry parentEntry = parent == null ? top : entries.get(parent);
		if (parentEntry == null)
			throw new IllegalArgumentException("not in tree: " + parent);
		if (entries.containsKey(newChild))
			return;

		Entry siblingEntry = sibling == null ? null : entries.get(sibling);
		// With children [a, b, c] and sibling b, after gives index 2 and before gives 1; a null or
		// missing sibling gives 3 after, or 0 before.
		int index = siblingEntry == null ? -1 : parentEntry.children.indexOf(siblingEntry);
		if (index == -1)
			index = after ? parentEntry.children.size() : 0;
		else if (after)
			index++;

		Entry entry = new Entry(newChild, parentEntry);
		parentEntry.children.add(index, entry);
		entries.put(newChild, entry);
		changed();
	}

	@Override
	public boolean rebuildTree(FileItem root, int level) {
		Entry entry = entries.get(root);
		// Same sole root at the same level: nothing is rebuilt and observers are not told.
		if (entry != null && entry.parent == top && top.children.size() == 1 && rootLevel == level)
			return false;

		if (entry == null)
			entry = new Entry(root, top);
		// Clearing the map and then remembering only the root's subtree drops every item outside
		// it, while the root's own children and their expanded flags are kept.
		top.children.clear();
		entries.clear();
		entry.parent = top;
		top.children.add(entry);
		remember(entry);
		rootLevel = level;
		if (selected != null && !entries.containsKey(selected))
			selected = null;
		changed();
		return true;
	}

	@Override
	public boolean isInTree(FileItem item) {
		return item != null && entries.containsKey(item);
	}

	@Override
	public FileItem getSelectedNode() {
		return selected;
	}

	@Override
	public int getVisiblePosition(FileItem item) {
		List<TreeNode> nodes = getVisibleNodes();
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).getValue().equals(item))
				return i;
		}
		return -1;
	}

	@Override
	public int getVisibleCount() {
		return getVisibleNodes().size();
	}

	@Override
	public TreeNode getVisibleNode(int position) {
		return getVisibleNodes().get(position);
	}

	@Override
	public void toggleNode(FileItem item, boolean collapsible) {
		Entry entry = entries.get(item);
		if (entry == null)
			return;
		selected = entry.item;
		// An expanded leaf takes the else branch and stays expanded; with collapsible false an
		// open folder stays open.
		if (entry.expanded && !entry.children.isEmpty()) {
			if (!collapsible)
				return;
			entry.expanded = false;
		} else {
			entry.expanded = true;
		}
		changed();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	private List<TreeNode> getVisibleNodes() {
		if (visibleNodes == null) {
			visibleNodes = new ArrayList<TreeNode>();
			// Starting at rootLevel - 1 gives top-level rows rootLevel and their children
			// rootLevel + 1.
			addVisible(top, rootLevel - 1);
		}
		return visibleNodes;
	}

	private void addVisible(Entry parent, int parentLevel) {
		for (Entry child : parent.children) {
			visibleNodes.add(new TreeNode(child.item, parentLevel + 1));
			if (child.expanded)
				addVisible(child, parentLevel + 1);
		}
	}

	private void remember(Entry entry) {
		entries.put(entry.item, entry);
		for (Entry child : entry.children)
			remember(child);
	}

	private void forget(Entry entry) {
		entries.remove(entry.item);
		for (Entry child : entry.children)
			forget(child);
	}

	private void changed() {
		// Nulling the cache before notifying means observers that read rows see the rebuilt list.
		visibleNodes = null;
		observable.notifyChanged();
	}
}
