package com.dorvira.example.data;

import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

/**
 * The Summary getters map onto differently named counters. getTotalSize reports fileCount,
 * getFreeSpace reports totalSize, getUsedSpace reports folderCount, and getItemTotal reports
 * processedBytes.
 */
public class TransferProgress implements Summary {
	private TreeNode root = new TreeNode();
	private long fileCount;
	private long totalSize;

	private long folderCount;

	private long pendingCount;
	private long processedBytes;
	private long errorCount;

	public Section getSection() {
		return root;
	}

	@Override
	public long getTotalSize() {
		return fileCount;
	}

	@Override
	public long getFreeSpace() {
		return totalSize;
	}

	@Override
	public long getUsedSpace() {
		return folderCount;
	}

	public long getPendingCount() {
		return pendingCount;
	}

	@Override
	public long getItemTotal() {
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
	 * Only processedBytes is cleared here; the other counters keep accumulating.
	 */
	public void resetProcessedBytes() {
		processedBytes = 0;
	}

	/**
	 * This overwrites the accumulated value, whereas addTotalSize adds to it.
	 */
	public void setTotalSize(long size) {
		totalSize = size;
	}
}
