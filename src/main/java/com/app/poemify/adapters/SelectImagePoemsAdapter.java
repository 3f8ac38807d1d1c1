/*
 * Lists the user's poem images so each can be put into one book or taken out. A tap calls
 * BookPoemItem.toggle for bookID, and its answer decides whether the poem's ID enters selectedIDs.
 * The tap then rebinds only that row and reports the book's poem count from
 * BookPoemItem.getBookPoems.
 */
package com.app.poemify.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.BookPoemItem;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's poem images; a tap puts the poem in the book or takes it out and answers the count selected. */
public class SelectImagePoemsAdapter extends RecyclerView.Adapter<SelectImagePoemsAdapter.Holder> {
    private final Activity activity;
    private final String bookID;
    private final List<PoemImageItem> list;
    private final PostTaskListener<Integer> listener;
    /**
     * Starts empty and changes only on taps here, so it reflects this adapter's taps rather than
     * what the book already held when the list opened.
     */
    private final Set<String> selectedIDs = new HashSet<>();

    public SelectImagePoemsAdapter(Activity activity, String bookID, List<PoemImageItem> list, PostTaskListener<Integer> listener) {
        this.activity = activity;
        this.bookID = bookID;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_select_image_poem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PoemImageItem item = list.get(position);
        Utils.loadImage(holder.img, item.getImageUrl());
        holder.txt.setText(item.getPoemText());
        V.c(holder.selectedTxt, selectedIDs.contains(item.getPoemImageID()));
        holder.itemView.setOnClickListener(view -> {
            // The set follows toggle's answer instead of flipping on its own, so the row agrees
            // with what toggle reports.
            if (BookPoemItem.toggle(bookID, item)) selectedIDs.add(item.getPoemImageID());
            else selectedIDs.remove(item.getPoemImageID());
            notifyItemChanged(holder.getAdapterPosition());
            // The count comes from the book's stored poems, not from selectedIDs, so it is
            // whatever the book holds after this toggle.
            listener.onPostTask(BookPoemItem.getBookPoems(bookID).size());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView img;
        final TextView txt, selectedTxt;

        Holder(View view) {
            super(view);
            img = view.findViewById(R.id.itemPoemImg);
            txt = view.findViewById(R.id.itemPoemTxt);
            selectedTxt = view.findViewById(R.id.itemPoemSelectedTxt);
        }
    }
}
