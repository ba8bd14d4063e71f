package com.dorvira.lib.baseexplorer.b;

/**
 * Interface that encapsulates how summary of items is represented.
 */
public interface Summary {

    public Section getRoot();

    /**
     * Returned as long, so values past Integer.MAX_VALUE are representable.
     */
    public long getFileCount();

    public long getTotalSize();

    public long getTotalCount();

    public long getProcessedBytes();

}
