/*
 * Orders FileItems by passing each comparison to the left item's compareByName, with the ascending
 * flag fixed at construction; FileBrowserPresenter.sortFolderFirst sorts with it.
 */
package com.dorvira.example.search;

import com.dorvira.example.data.FileItem;

import java.util.Comparator;

final class FolderFirstComparator implements Comparator<FileItem>
{
    final boolean ascending;

    
    FolderFirstComparator(boolean ascending) {
        this.ascending = ascending;
    }

    
    @Override
    public int compare(final FileItem lhs, final FileItem rhs)
    {
        return compareFolderFirst(lhs, rhs);
    }

    
    public int compareFolderFirst(final FileItem lhs, final FileItem rhs) {
        return lhs.compareByName(rhs, ascending);
    }
}
