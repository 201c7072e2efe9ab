/*
 * Stand-in for the multi-selection library (com.yalantis.multiselection.lib), which no reachable
 * registry serves. Own code, with only the members this app calls: a builder that mounts two lists
 * side by side, the items still to pick on the left and the picked ones in a sidebar on the right.
 */
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class MultiSelectBuilder<I> {
    private Context context;
    private ViewGroup mountPoint;
    /** Width of the right-hand list of picked items, in dp. */
    private float sidebarWidth = 62f;
    private BaseLeftAdapter<I, ?> leftAdapter;
    private BaseRightAdapter<I, ?> rightAdapter;

    public MultiSelectBuilder(Class<I> itemClass) {
    }

    public MultiSelectBuilder<I> withContext(Context context) {
        this.context = context;
        return this;
    }

    public MultiSelectBuilder<I> mountOn(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    public MultiSelectBuilder<I> withSidebarWidth(float sidebarWidthDp) {
        this.sidebarWidth = sidebarWidthDp;
        return this;
    }

    public MultiSelectBuilder<I> withLeftAdapter(BaseLeftAdapter<I, ?> adapter) {
        this.leftAdapter = adapter;
        return this;
    }

    public MultiSelectBuilder<I> withRightAdapter(BaseRightAdapter<I, ?> adapter) {
        this.rightAdapter = adapter;
        return this;
    }

    /**
     * Adds the two lists to the mount point and returns the selection over them. Each call adds
     * a new pair of lists.
     */
    public MultiSelect<I> build() {
        if (context == null || mountPoint == null || leftAdapter == null || rightAdapter == null) {
            throw new IllegalStateException("context, mount point and both adapters are required");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);

        RecyclerView left = new RecyclerView(context);
        left.setLayoutManager(new LinearLayoutManager(context));
        left.setAdapter(leftAdapter);
        root.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        RecyclerView right = new RecyclerView(context);
        right.setLayoutManager(new LinearLayoutManager(context));
        right.setAdapter(rightAdapter);
        right.setBackgroundColor(0x33000000);
        int widthPx = Math.round(sidebarWidth * context.getResources().getDisplayMetrics().density);
        root.addView(right, new LinearLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT));

        mountPoint.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MultiSelect<>(left, right, leftAdapter, rightAdapter);
    }
}
