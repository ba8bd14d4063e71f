package com.dorvira.lib.baseexplorer;

/**
 * Resource id constants used by library.
 */
public final class BaseExplorerIds {

    /**
     * Looked up by SeparatedItemsView after inflation; must match ids in that layout.
     */
    public static final int be__hsvPath = 2131689556;
    public static final int be__reorderedLinearLayout = 2131689557;
}
