package com.dorvira.lib.baseexplorer.b;

/**
 * Interface that encapsulates how summary of items is represented.
 */
public interface Summary {

    public Section getSection();

    /**
     * Returned as long, so values past Integer.MAX_VALUE are representable.
     */
    public long getTotalSize();

    public long getFreeSpace();

    public long getUsedSpace();

    public long getItemTotal();

}
