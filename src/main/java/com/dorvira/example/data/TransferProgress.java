/*
 * Running counters for a transfer: files, folders, pending items, processed bytes, errors and
 * total size, plus a root TreeNode exposed as a Section. Callers change the counts through the
 * increment, decrement and add methods and read them back through the getters. The root is built
 * with the object, so getRoot never returns null.
 */
package com.dorvira.example.data;

import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

/**
 * Each Summary getter reports one counter: getFileCount fileCount, getTotalSize totalSize,
 * getTotalCount folderCount, and getProcessedBytes processedBytes.
 */
public class TransferProgress implements Summary {
	private TreeNode root = new TreeNode();
	private long fileCount;
	private long totalSize;

	/**
	 * Reported by getTotalCount and changed by addFolders, incrementFolders and decrementFolders.
	 */
	private long folderCount;

	/**
	 * Moves one step at a time, with no lower bound, so extra decrementPending calls make it
	 * negative.
	 */
	private long pendingCount;
	private long processedBytes;
	private long errorCount;

	public Section getRoot() {
		return root;
	}

	@Override
	public long getFileCount() {
		return fileCount;
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public long getTotalCount() {
		return folderCount;
	}

	public long getPendingCount() {
		return pendingCount;
	}

	@Override
	public long getProcessedBytes() {
		return processedBytes;
	}

	public void addFolders(int count) {
		folderCount += count;
	}

	public void incrementPending() {
		pendingCount++;
	}

	public void incrementFolders() {
		folderCount++;
	}

	public void decrementPending() {
		pendingCount--;
	}

	public void decrementFolders() {
		folderCount--;
	}

	public void addProcessedBytes(long size) {
		processedBytes += size;
	}

	public void incrementFiles() {
		fileCount++;
	}

	public void incrementErrors() {
		errorCount++;
	}

	public long getErrorCount() {
		return errorCount;
	}

	public void addTotalSize(long size) {
		totalSize += size;
	}

	/**
	 * Only processedBytes is cleared; every other counter keeps its value.
	 */
	public void resetProcessedBytes() {
		processedBytes = 0;
	}

	/**
	 * Replaces the total, whereas addTotalSize accumulates it.
	 */
	public void setTotalSize(long size) {
		totalSize = size;
	}
}
