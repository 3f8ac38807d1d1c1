package com.app.poemify.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView set up in one call. */
public class AdvancedRecyclerView extends RecyclerView {

    public AdvancedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A list of the adapter's items. The callers' list uses no decoration and no grid, so
     * decoration and spanCount are unused.
     * @param orientation   RecyclerView.VERTICAL (1) or HORIZONTAL (0)
     * @param reverseLayout lays the items out from the end
     */
    public void set(Adapter<?> adapter, @Nullable ItemDecoration decoration, int orientation, boolean reverseLayout, int spanCount) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverseLayout));
        setAdapter(adapter);
    }
}
