/*
 * Adds move, copy, paste, share and compare callbacks to ActionHandler; move and paste also
 * receive a destination folder.
 */
package com.dorvira.lib.baseexplorer.c;

public interface ExtendedActionHandler extends ActionHandler {

    public void onMove(Object item, Object folder);

    public void onCopy(Object item);

    public void onPaste(Object item, Object folder);

    public void onShare(Object item);

    public void onCompare(Object item1, Object item2);

}
