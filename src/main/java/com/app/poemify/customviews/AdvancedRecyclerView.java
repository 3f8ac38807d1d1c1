package com.app.poemify.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView set up in one call. */
public class AdvancedRecyclerView extends RecyclerView {

    public AdvancedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param decoration    added when not null
     * @param orientation   RecyclerView.VERTICAL (1) or HORIZONTAL (0)
     * @param reverseLayout lays the items out from the end
     * @param spanCount     above 1: a grid of that many spans; otherwise a list
     */
    public void set(Adapter<?> adapter, @Nullable ItemDecoration decoration, int orientation, boolean reverseLayout, int spanCount) {
        if (spanCount > 1) setLayoutManager(new GridLayoutManager(getContext(), spanCount, orientation, reverseLayout));
        else setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverseLayout));
        if (decoration != null) addItemDecoration(decoration);
        setAdapter(adapter);
    }
}
