/*
 * Orders FileItems by passing each comparison to the left item's compareByPath, with the ascending
 * flag fixed at construction; sortByType and SortType.TYPE sort with it.
 */
package com.dorvira.example.search;

import com.dorvira.example.data.FileItem;

import java.util.Comparator;

final class TypeComparator implements Comparator<FileItem>
{
    final boolean ascending;

    
    TypeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    
    @Override
    public int compare(final FileItem lhs, final FileItem rhs) {
        return compareType(lhs, rhs);
    }


    public int compareType(final FileItem lhs, final FileItem rhs) {
    	return lhs.compareByPath(rhs, ascending);
    }
}
