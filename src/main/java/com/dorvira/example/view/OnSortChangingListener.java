/*
 * Callback that receives the chosen sort type and whether the order is ascending.
 */
package com.dorvira.example.view;

import com.dorvira.example.data.SortType;

public interface OnSortChangingListener {
    public void onSortChanged(SortType type, boolean ascending);
}
