package com.zalvira.util;

/**
 * Receives the result of a drag in a {@link DragNDropListView}: the row that was picked up and
 * the row it was dropped on, both as data positions (header rows not counted).
 */
public interface DropListener {

    /** Called once when a dragged row is released over a different row. */
    void onItemMoved(int from, int to);
}
