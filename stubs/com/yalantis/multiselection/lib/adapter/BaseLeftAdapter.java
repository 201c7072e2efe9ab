/*
 * Stand-in for the multi-selection library (com.yalantis.multiselection.lib), which no reachable
 * registry serves. Own code: the list of items not picked yet. An item put back returns to its
 * first place among the items given to addAll.
 */
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLeftAdapter<I, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<I> items = new ArrayList<>();
    private final Map<I, Integer> order = new IdentityHashMap<>();

    public void addAll(List<I> list) {
        for (I item : list) {
            if (!order.containsKey(item)) order.put(item, order.size());
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void add(I item) {
        Integer rank = order.get(item);
        int at = items.size();
        if (rank != null) {
            for (int i = 0; i < items.size(); i++) {
                Integer other = order.get(items.get(i));
                if (other != null && other > rank) {
                    at = i;
                    break;
                }
            }
        }
        items.add(at, item);
        notifyItemInserted(at);
    }

    public I remove(int position) {
        I item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public I getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
