/*
 * Orders FileItems by passing each comparison to the left item's compareByModified, with the
 * ascending flag fixed at construction; sortByTime and SortType.TIME sort with it.
 */
package com.dorvira.example.search;

import com.dorvira.example.data.FileItem;

import java.util.Comparator;

final class TimeComparator implements Comparator<FileItem>
{
    final boolean ascending;

    
    TimeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    
    @Override
    public int compare(final FileItem lhs, final FileItem rhs)
    {
        return compareTime(lhs, rhs);
    }

    
    public int compareTime(final FileItem lhs, final FileItem rhs) {
        return lhs.compareByModified(rhs, ascending);
    }
}
