/*
 * Callbacks for drag moves, removals and drag starts, all by position.
 */
package com.norvanex.moduleuser.ui.view.draggridview;

public interface DragListener {
    void onItemMoved(int startPosition, int endPosition);

    void removeItem(int position);

    void onDragStart(int position);
}
