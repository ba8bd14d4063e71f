package com.dorvira.example.view;

import android.view.View;

/**
 * Drag-and-drop callbacks for item views, covering long press, hover, drop and the end of a drag.
 */
public interface ViewActionListener {

    /**
     * Tests whether a selected view can be dragged.
     */
    public boolean canDrag(View view);

    /**
     * Invoked when a view starts being dragged.
     */
    public void onDragStarted(View view);

    /**
     * Invoked when a drag operation is finished.
     */
    public void onDragFinished();

    /**
     * Fires when an item that is being dragged reaches a cell or region.
     */
    public void onItemHover(View hovering);

    /**
     * Fires when an item is dropped on a cell or region.
     */
    public void onItemDrop(View dropped);

    /**
     * Fires when an item is long-pressed.
     */
    public void onItemLongPress(View pressed);
}
