/*
 * Orders FileItems by passing each comparison to the left item's compareBySize, with the ascending
 * flag fixed at construction; sortBySize and SortType.SIZE sort with it.
 */
package com.dorvira.example.search;

import com.dorvira.example.data.FileItem;

import java.util.Comparator;

final class SizeComparator implements Comparator<FileItem>
{
    final boolean ascending;

    
    SizeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    
    @Override
    public int compare(final FileItem lhs, final FileItem rhs)
    {
        return compareSize(lhs, rhs);
    }


    public int compareSize(final FileItem lhs, final FileItem rhs) {
        return lhs.compareBySize(rhs, ascending);
    }
}
