package com.dorvira.lib.baseexplorer.c;

/**
 * Listener for item action.
 */
public interface ItemActionListener {

    /**
     * Results are delivered through callback as a Bundle rather than returned.
     */
    void onItemAction(int type, Object item, Object folder, BundleCallback callback);

}
