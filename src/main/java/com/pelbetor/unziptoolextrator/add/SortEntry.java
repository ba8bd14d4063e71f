/*
 * Pairs an entry index with its depth so DecompressTask can sort both lists together; the order is
 * by position only, ascending.
 */
package com.pelbetor.unziptoolextrator.add;

class SortEntry implements Comparable {

	final DecompressTask task;

	public int compareByPosition(SortEntry entry) {
		return position - entry.position;
	}

	@Override
	public int compareTo(Object entry) {
		return compareByPosition((SortEntry)entry);
	}

	int position;
	int depth;

	SortEntry(DecompressTask task, int pos, int dep) {

		this.task = task;
		position = pos;
		depth = dep;
	}
}
