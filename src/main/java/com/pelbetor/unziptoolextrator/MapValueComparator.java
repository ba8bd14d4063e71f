/*
 * Orders map keys by the string values they map to, which lets MediaLoadTask list folder keys by
 * their display names.
 */
package com.pelbetor.unziptoolextrator;

import java.util.Comparator;
import java.util.Map;

class MapValueComparator implements Comparator
{	
	final MediaLoadTask task;
	final Map map;
	
	MapValueComparator(MediaLoadTask task, Map map)
	{
		this.task = task;
		this.map = map;
	}
	
	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareByValue((String) lhs, (String) rhs);
	}

	public int compareByValue(String leftStr, String rightStr)
	{
		String leftVal = (String) map.get(leftStr);
		String rightVal = (String) map.get(rightStr);

		// Both keys must map to non-null strings. String.compareTo is case-sensitive, so "Zoo"
		// sorts before "apple".
		return leftVal.compareTo(rightVal);
	}

}
