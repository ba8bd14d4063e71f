/*
 * Callback that hands over two path arrays, the current and the selected, together.
 */
package com.dorvira.example.callback;

public interface PathPairCallback {
    void onPathsSelected(String currentPaths[], String selectedPaths[]);
}
