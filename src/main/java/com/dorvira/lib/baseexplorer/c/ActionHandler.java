/*
 * Callbacks for starting, selecting a position, and opening, deleting or renaming an item.
 */
package com.dorvira.lib.baseexplorer.c;

/**
 * Callback interface.
 */
public interface ActionHandler {

    public void onStart();

    public void onSelect(int position);

    public void onOpen(Object item);

    public void onDelete(Object item);

    public void onRename(Object item);

}
