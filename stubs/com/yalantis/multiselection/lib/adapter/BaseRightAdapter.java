/*
 * Stand-in for the multi-selection library (com.yalantis.multiselection.lib), which no reachable
 * registry serves. Own code: the list of picked items, in the order they were picked.
 */
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRightAdapter<I, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<I> items = new ArrayList<>();

    public void add(I item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public I remove(int position) {
        I item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public I getItemAt(int position) {
        return items.get(position);
    }

    /** The adapter's own list, not a copy. */
    public List<I> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
