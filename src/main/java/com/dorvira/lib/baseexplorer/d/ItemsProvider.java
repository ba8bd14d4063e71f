package com.dorvira.lib.baseexplorer.d;

import com.dorvira.lib.baseexplorer.b.Node;

/**
 * Provides the root item.
 */
public interface ItemsProvider {

    /**
     * May return null; SelectableAdapter then reports zero items and null children.
     */
    public Node getRootItem();

}
