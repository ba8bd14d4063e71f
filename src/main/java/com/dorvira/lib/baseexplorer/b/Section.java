package com.dorvira.lib.baseexplorer.b;

/**
 * Interface that encapsulates how section is represented.
 */
public interface Section {

    public String getTitle();

    public int getLevel();

    public int getChildCount();

    public Node getSource();

    public Node getTarget();

    public int getFlags();

    /**
     * Sections can nest; this returns the Section at the given position.
     */
    public Section getChild(int position);

}
