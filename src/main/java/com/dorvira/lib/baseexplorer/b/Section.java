package com.dorvira.lib.baseexplorer.b;

/**
 * Interface that encapsulates how section is represented.
 */
public interface Section {

    public String getTitle();

    public int getItemCount();

    public int getColumnCount();

    public Node getFirstItem();

    public Node getLastItem();

    public int getIndex();

    /**
     * Sections can nest; this returns the Section at the given position.
     */
    public Section getSubsection(int position);

}
