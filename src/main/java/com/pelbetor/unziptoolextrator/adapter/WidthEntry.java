package com.pelbetor.unziptoolextrator.adapter;

/**
 * Horizontal extent of one measured tree row: start is the row's indent and end its right edge,
 * both in pixels. The adapter argument is the adapter that measured the row.
 */
class WidthEntry
{
	final int start;
	final int end;

	WidthEntry(FileTreeAdapter owner, int start, int end)
	{
		this.start = start;
		this.end = end;
	}
}
