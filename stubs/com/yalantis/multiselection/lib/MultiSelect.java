/*
 * Stand-in for the multi-selection library (com.yalantis.multiselection.lib), which no reachable
 * registry serves. Own code: moves items between the left list (not picked) and the right list
 * (picked).
 */
package com.yalantis.multiselection.lib;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.List;

public class MultiSelect<I> {
    private final RecyclerView recyclerLeft;
    private final RecyclerView recyclerRight;
    private final BaseLeftAdapter<I, ?> leftAdapter;
    private final BaseRightAdapter<I, ?> rightAdapter;

    MultiSelect(RecyclerView recyclerLeft, RecyclerView recyclerRight,
                BaseLeftAdapter<I, ?> leftAdapter, BaseRightAdapter<I, ?> rightAdapter) {
        this.recyclerLeft = recyclerLeft;
        this.recyclerRight = recyclerRight;
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    public RecyclerView getRecyclerLeft() {
        return recyclerLeft;
    }

    public RecyclerView getRecyclerRight() {
        return recyclerRight;
    }

    /** The picked items, in the order they were picked (the right adapter's own list). */
    public List<I> getSelectedItems() {
        return rightAdapter.getItems();
    }

    /** Moves the left item at this position to the picked list. */
    public void select(int position) {
        if (position < 0 || position >= leftAdapter.getItemCount()) return;
        rightAdapter.add(leftAdapter.remove(position));
    }

    /** Moves the picked item at this position back to the left list. */
    public void deselect(int position) {
        if (position < 0 || position >= rightAdapter.getItemCount()) return;
        leftAdapter.add(rightAdapter.remove(position));
    }
}
