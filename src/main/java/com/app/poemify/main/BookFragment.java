/*
 * Displays one stored book. At the top is its cover: background colour, cover image, and the title
 * and author, each with its stored size, font and colour. Below that come the book's poems, each
 * as an image followed by its text. go puts the book ID into the fragment's arguments;
 * onCreateView reads it back and loads the book with BookItem.get and its poems with
 * BookPoemItem.getBookPoems.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.model.BookItem;
import com.app.poemify.model.BookPoemItem;
import com.app.poemify.utils.Utils;
import com.app.poemify.utils.UtilsText;
import com.facebook.drawee.view.SimpleDraweeView;

public class BookFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 11;
    private MainActivity activity;


    //===== INITIALISATION
    /**
     * CreateBookFragment passes false; the book shows the same either way.
     */
    public static void go(MainActivity activity, String bookID, boolean fromList) {
        Bundle bundle = new Bundle();
        bundle.putString("bookID", bookID);
        activity.showFragment(ID, bundle, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        // The activity is the Context for the image and text views built below and for the font
        // lookup in setCoverText.
        activity = (MainActivity) getActivity();

        String bookID = getArguments().getString("bookID");
        BookItem bookItem = BookItem.get(bookID);

        //===== COVER, as designed (sizes are the sp values setCover stored)
        view.findViewById(R.id.bookCoverCon).setBackgroundColor(bookItem.getBackColor());
        Utils.loadImage((SimpleDraweeView) view.findViewById(R.id.bookCoverImg), bookItem.getCoverImageUrl());
        setCoverText(view.findViewById(R.id.bookCoverTitleTxt), bookItem.getTitle(), bookItem.getTitleSize(), bookItem.getTitleFont(), bookItem.getTextColor());
        setCoverText(view.findViewById(R.id.bookCoverAuthorTxt), bookItem.getAuthorName(), bookItem.getAuthorSize(), bookItem.getAuthorFont(), bookItem.getTextColor());

        //===== POEMS
        LinearLayout poemsCon = view.findViewById(R.id.bookPoemsCon);
        // getBookPoems returns this book's poems sorted by ascending position, so they appear in
        // book order. A book with no poems shows only the cover.
        for (BookPoemItem bookPoemItem : BookPoemItem.getBookPoems(bookID)) {
            SimpleDraweeView poemImg = new SimpleDraweeView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(240));
            params.topMargin = Utils.dpToPx(24);
            // The image is added before the text, so each poem reads as picture first, then words.
            // The top margin is set on the image, which spaces one poem from the one before it.
            poemsCon.addView(poemImg, params);
            Utils.loadImage(poemImg, bookPoemItem.getImageUrl());

            TextView poemTxt = new TextView(activity);
            poemTxt.setText(bookPoemItem.getPoemText());
            // TextView.setTextSize(float) takes scaled pixels (sp), so the poem text is 16 sp.
            poemTxt.setTextSize(16);
            poemTxt.setPadding(0, Utils.dpToPx(8), 0, 0);
            poemsCon.addView(poemTxt);
        }
        return view;
    }

    /**
     * Styles one cover line, so the title and the author go through the same steps. The size is
     * applied in sp by setTextSize(float), and the font is looked up by its stored index through
     * UtilsText.getFont.
     */
    private void setCoverText(TextView textView, String text, float size, int fontIndex, int color) {
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTypeface(UtilsText.getFont(activity, fontIndex));
        textView.setTextColor(color);
    }
}
