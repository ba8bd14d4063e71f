/*
 * Callback that receives the path the navigation bar should move to.
 */
package com.dorvira.example.view;

public interface OnPathChangedListener {
    public void onPathChanged(String path);
}
