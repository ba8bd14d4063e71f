/*
 * Raw Comparator that orders PathInfo objects by delegating each comparison to
 * PathInfo.compareByTime.
 */
package com.dorvira.example.data;

import java.util.Comparator;

class PathInfoComparator implements Comparator {
	final NaviInfo naviInfo;

	PathInfoComparator(NaviInfo prmNaviInfo) {
		this.naviInfo = prmNaviInfo;
	}

	public int compare(Object lh, Object rh) {
		// Both casts throw ClassCastException if anything other than a PathInfo is passed.
		PathInfo lhObj = (PathInfo) lh;
		PathInfo rhObj = (PathInfo) rh;
		return comparePaths(lhObj, rhObj);
	}

	public int comparePaths(PathInfo lhPathInfo, PathInfo rhPathInfo) {
		int result = lhPathInfo.compareByTime(rhPathInfo);
		return result;
	}
}
