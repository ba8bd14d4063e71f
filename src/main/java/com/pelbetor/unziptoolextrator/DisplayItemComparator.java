/*
 * Sorts MediaChooserActivity.DisplayItem values by casting both raw Comparator arguments and
 * delegating to the left item's compareWith with its flag set to true.
 */
package com.pelbetor.unziptoolextrator;

import java.util.Comparator;

final class DisplayItemComparator implements Comparator
{
	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareDisplayItems((MediaChooserActivity.DisplayItem) lhs, (MediaChooserActivity.DisplayItem) rhs);
	}

	public int compareDisplayItems(MediaChooserActivity.DisplayItem lhs, MediaChooserActivity.DisplayItem rhs)
	{
		return lhs.compareWith(rhs, true);
	}
}
