/*
 * Orders FileItems by passing each comparison to the left item's compareByType, with the ascending
 * flag fixed at construction; sortByName and SortType.NAME sort with it.
 */
package com.dorvira.example.search;

import com.dorvira.example.data.FileItem;

import java.util.Comparator;

final class NameComparator implements Comparator<FileItem>
{
    final boolean ascending;

    
    NameComparator(boolean ascending) {
        this.ascending = ascending;
    }


    @Override
    public int compare(final FileItem lhs, final FileItem rhs)
    {
        return compareName(lhs, rhs);
    }

    
    public int compareName(final FileItem lhs, final FileItem rhs) {
        return lhs.compareByType(rhs, ascending);
    }
}
