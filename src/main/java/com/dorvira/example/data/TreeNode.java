/*
 * Tree node that pairs a source and a target FileItem with display data and an ordered list of
 * children, exposed through Section. Constructors either wrap File objects or cast Node objects.
 * Trees are built with addChild, and getChildCount and getChild read the same list. getTitle
 * returns path, which stays null until setPath is called.
 */
package com.dorvira.example.data;

import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.b.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Section getters: getTitle returns path, getLevel the level, getFlags the flags, and
 * getChildCount the child count.
 */
public class TreeNode implements Section {
	private long size;
	private String label = "";
	private String hint = "";
	private int order;
	private int level;
	private int flags;
	private String path;
	private FileItem source;
	private FileItem target;
	/**
	 * getChild casts each entry to Section, so anything else added directly to this public
	 * list fails on read.
	 */
	public List children = new ArrayList();

	/**
	 * Leaves source, target and path null, and label and hint empty.
	 */
	public TreeNode() {
	}

	/**
	 * Each non-null Node is cast to FileItem, so a Node of another type throws ClassCastException.
	 * A null argument leaves that side null.
	 */
	public TreeNode(Node source, Node target) {
		if (source != null) {
			this.source = (FileItem) source;
		}
		if (target != null) {
			this.target = (FileItem) target;
		}
	}

	/**
	 * Each non-null File is wrapped in a new FileItem, and a null File leaves that side null.
	 */
	public TreeNode(File sourceFile, File targetFile) {
		if (sourceFile != null) {
			source = new FileItem(sourceFile);
		}
		if (targetFile != null) {
			target = new FileItem(targetFile);
		}
	}

	public Node getSource() {
		return source;
	}

	public Node getTarget() {
		return target;
	}

	public String getTitle() {
		return path;
	}

	public int getLevel() {
		return level;
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException from the list.
	 */
	public Section getChild(int index) {
		return (Section) children.get(index);
	}

	public int getFlags() {
		return flags;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void clearChildren() {
		children.clear();
	}

	/**
	 * Removes the first element equal to child and does nothing if there is none.
	 */
	public void removeChild(Section child) {
		children.remove(child);
	}

	public void addChild(TreeNode node2) {
		children.add(node2);
	}

	/**
	 * Accumulates the size. For example, size 100 followed by addSize(50) gives 150, while setSize
	 * replaces the value.
	 */
	public void addSize(long length) {
		this.size = size + length;
	}

	public void setSize(long length) {
		this.size = length;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The cast accepts null, but a Node that is not a FileItem throws ClassCastException.
	 * setTarget follows the same rule.
	 */
	public void setSource(Node source) {
		this.source = (FileItem) source;
	}

	public void setTarget(Node target) {
		this.target = (FileItem) target;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}
}
