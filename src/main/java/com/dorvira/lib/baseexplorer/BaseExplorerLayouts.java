package com.dorvira.lib.baseexplorer;

/**
 * Layout constants used by library.
 */
public final class BaseExplorerLayouts {

    /**
     * Inflated into SeparatedItemsView; it must contain both BaseExplorerIds views.
     */
    public static final int be__sperated_items_view = 2130968586;
}
