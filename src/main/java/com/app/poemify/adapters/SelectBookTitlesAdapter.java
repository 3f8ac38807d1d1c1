/*
 * Lists suggested book titles with at most one highlighted. A tap records the tapped position,
 * redraws every row so the old highlight clears, and passes the chosen title to the listener. The
 * adapter reads the caller's list directly, so a caller that inserts a title at index 0 must also
 * call setAddedTitle to keep the highlight on the same title.
 */
package com.app.poemify.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;

import java.util.ArrayList;

/** The book title suggestions; a tap selects one and answers it. */
public class SelectBookTitlesAdapter extends RecyclerView.Adapter<SelectBookTitlesAdapter.Holder> {
    private static final int SELECTED_COLOR = 0xFF5E35B1;
    private final ArrayList<String> titles;
    private final PostTaskListener<String> listener;
    /**
     * -1 means nothing is selected, since no bound position can equal it.
     */
    private int selectedPosition = -1;

    public SelectBookTitlesAdapter(ArrayList<String> titles, PostTaskListener<String> listener) {
        this.titles = titles;
        this.listener = listener;
    }

    /** A title was added at the top: the selection moves down with its title. */
    public void setAddedTitle() {
        // With no selection there is nothing to shift, so -1 stays -1.
        if (selectedPosition >= 0) selectedPosition++;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_book_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.txt.setText(titles.get(position));
        holder.txt.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.txt.setTextColor(selected ? Color.WHITE : holder.defaultTextColor);
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = holder.getAdapterPosition();
            // Every row is rebound because the position of the previously highlighted row is not
            // kept.
            notifyDataSetChanged();
            listener.onPostTask(titles.get(selectedPosition));
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView txt;
        final int defaultTextColor;

        Holder(View view) {
            super(view);
            txt = view.findViewById(R.id.itemBookTitleTxt);
            // Read when the holder is created, before any highlight is applied; binding an
            // unselected row restores this colour after a selected one reused the holder.
            defaultTextColor = txt.getCurrentTextColor();
        }
    }
}
