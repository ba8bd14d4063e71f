package com.dorvira.lib.baseexplorer.b;

/**
 * Interface that encapsulates how folder sub items are represented.
 */
public interface Node {

    public String getName();

    public Node getParent();

    public String getPath();

    public long getSize();

    public long getDate();

    /**
     * SelectableAdapter uses this as its item count and getChild(position) as each item.
     */
    public int getChildCount();

    public Node getChild(int index);

}
