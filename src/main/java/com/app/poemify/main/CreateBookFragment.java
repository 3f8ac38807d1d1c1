/*
 * Guides the user through building a book in four screens: pick at least three poems, choose an
 * author name, choose a title, then style a cover, after which the book is uploaded and the book
 * screen opens. A draft BookItem is created asynchronously when the view is built, and it is
 * deleted if the user closes the flow. onNextBtn checks the current step and calls the next show
 * method, and each show method swaps which containers are visible. Leaving the poem step starts
 * background fetches of suggested titles and a cover image, which record their progress in status
 * fields. The title and cover screens poll those fields every 300 ms until they are done, have
 * failed, or hit an iteration cap.
 */
package com.app.poemify.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.adapters.SelectBookTitlesAdapter;
import com.app.poemify.adapters.SelectImagePoemsAdapter;
import com.app.poemify.customviews.AdvancedRecyclerView;
import com.app.poemify.helper.AddTextViewHelper;
import com.app.poemify.helper.FontPickerViewHelper;
import com.app.poemify.helper.FontSizePickerHelper;
import com.app.poemify.helper.SelectColorOnlyHelper;
import com.app.poemify.model.BookItem;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.shortcuts.S;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.FastD;
import com.app.poemify.utils.LoadingImageGeneration;
import com.app.poemify.utils.Utils;
import com.app.poemify.utils.UtilsText;
import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CreateBookFragment extends Fragment {

    private MainActivity activity;

    MaterialRippleLayout enterBookAuthorBtn;
    LinearLayout authorCon;
    MaterialRippleLayout savedAuthorBtn;
    TextView savedAuthorTxt;

    RelativeLayout bookTitleCon;
    LinearLayout selectBookTitleCon;

    AdvancedRecyclerView selectPoemsRecyclerView;
    TextView authorDesign1, authorDesign2, authorDesign3;
    TextView bookTitleDesign1, bookTitleDesign2, bookTitleDesign3;
    LinearLayout loadingBookTitleCon;
    AdvancedRecyclerView advancedRecyclerViewBookTitle;

    TextView headerTxt;

    BookItem bookItem;

    String selectedTitle;

    String authorName;

    ArrayList<String> suggestedBookTitles;

    /**
     * Statuses hold the CONTENT_LOADING_* values; an int field defaults to 0, which is
     * CONTENT_LOADING_PENDING, so a new fragment starts pending without setting it. The iteration
     * counters count polls and are never reset, so each cap covers the fragment's whole lifetime.
     */
    int suggestedTitlesStatus, suggestedTitlesIteration, coverImageStatus, coverImageIteration;

    /**
     * Set in onDestroy and checked by both polling methods, so a delayed post that runs after the
     * fragment is gone stops instead of touching its views.
     */
    boolean isDestroyed;

    ArrayList<String> bookTitles;

    SelectBookTitlesAdapter selectBookTitlesAdapter;

    RelativeLayout coverCon, editCoverCon, mainCoverCon, mainCon;
    TextView coverTitleTxt, coverAuthorTxt, selectedPoemsCountTxt;
    String coverImageURL;
    SimpleDraweeView coverImg;
    LinearLayout generatingCoverImageCon, generateCoverImageCompleteCon, downloadCoverImageCon;

    /**
     * The two size fields are indexes for FontSizePickerHelper, not point sizes; they are
     * converted with getFontSizeByIndex only when applied. currentStep holds one of the SELECT_*
     * constants.
     */
    int currentCoverAuthorSize, currentCoverTitleSize, currentStep;

    /**
     * Font indexes passed to UtilsText.getFont; both default to 0 until a picker changes them.
     */
    int currentCoverTitleFontIndex, currentCoverAuthorFontIndex;

    /**
     * With the 300 ms poll delay, the caps allow about 70 × 300 = 21 s for suggested titles and
     * 240 × 300 = 72 s for the cover image before the flow gives up.
     */
    static final int CONTENT_LOADING_PENDING = 0, CONTENT_LOADING_COMPLETED = 1, CONTENT_LOADING_FAILED = -1, MAX_SUGGESTED_TITLES_ITERATIONS = 70, MAX_COVER_IMAGE_ITERATIONS = 240, SELECT_POEMS = 0, SELECT_AUTHOR = 1, SELECT_TITLES = 2, SELECT_COVER = 3, PREVIEW_BOOK = 4, ID = 14;


    //
    // View Methods
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_book_fragment, container, false);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) getActivity();

        // getViews must run before init, because init's callback reaches showSelectPoems, which
        // uses selectPoemsRecyclerView.
        getViews(view);
        init();

        return view;
    }

    @Override
    public void onDestroy() {
        this.isDestroyed = true;
        super.onDestroy();
    }

    private void getViews(View view) {
        selectPoemsRecyclerView = view.findViewById(R.id.selectPoemsRecyclerView);

        bookTitleCon = view.findViewById(R.id.bookTitleCon);
        loadingBookTitleCon = view.findViewById(R.id.loadingBookTitleCon);
        advancedRecyclerViewBookTitle = view.findViewById(R.id.advancedRecyclerViewBookTitle);
        selectBookTitleCon = view.findViewById(R.id.selectBookTitleCon);

        headerTxt = view.findViewById(R.id.headerTxt);

        authorCon = view.findViewById(R.id.authorCon);
        savedAuthorBtn = view.findViewById(R.id.savedAuthorBtn);
        savedAuthorTxt = view.findViewById(R.id.savedAuthorTxt);
        enterBookAuthorBtn = view.findViewById(R.id.enterBookAuthorBtn);

        coverCon = view.findViewById(R.id.coverCon);
        bookTitleDesign1 = view.findViewById(R.id.bookTitleDesign1);
        bookTitleDesign2 = view.findViewById(R.id.bookTitleDesign2);
        bookTitleDesign3 = view.findViewById(R.id.bookTitleDesign3);
        authorDesign1 = view.findViewById(R.id.authorDesign1);
        authorDesign2 = view.findViewById(R.id.authorDesign2);
        authorDesign3 = view.findViewById(R.id.authorDesign3);
        coverImg = view.findViewById(R.id.coverImg);
        generatingCoverImageCon = view.findViewById(R.id.generatingCoverImageCon);
        editCoverCon = view.findViewById(R.id.editCoverCon);
        generateCoverImageCompleteCon = view.findViewById(R.id.generateCoverImageCompleteCon);
        downloadCoverImageCon = view.findViewById(R.id.downloadCoverImageCon);
        mainCoverCon = view.findViewById(R.id.mainCoverCon);
        coverTitleTxt = view.findViewById(R.id.coverTitleTxt);
        coverAuthorTxt = view.findViewById(R.id.coverAuthorTxt);
        mainCon = view.findViewById(R.id.mainCon);
        selectedPoemsCountTxt = view.findViewById(R.id.selectedPoemsCountTxt);

        // Fixed buttons are wired here. The author buttons get their listeners in showSelectAuthor
        // because those listeners capture the saved author name.
        view.findViewById(R.id.backColorBtn).setOnClickListener(view2 -> onCoverBackColorBtn());
        view.findViewById(R.id.textColorBtn).setOnClickListener(view2 -> onCoverTextColorBtn());
        view.findViewById(R.id.titleSizeBtn).setOnClickListener(view2 -> onCoverTitleSizeBtn());
        view.findViewById(R.id.authorSizeBtn).setOnClickListener(view2 -> onCoverAuthorSizeBtn());
        view.findViewById(R.id.titleFontBtn).setOnClickListener(view2 -> onCoverTitleFontBtn());
        view.findViewById(R.id.authorFontBtn).setOnClickListener(view2 -> onCoverAuthorFontBtn());

        view.findViewById(R.id.coverImgTryAgainBtn).setOnClickListener(view2 -> onCoverImageTryAgainBtn());

        view.findViewById(R.id.closeBtn).setOnClickListener(view2 -> onClose());
        view.findViewById(R.id.nextBtn).setOnClickListener(view2 -> onNextBtn());
        view.findViewById(R.id.enterBookTitleBtn).setOnClickListener(view2 -> onEnterBookTitle());
    }

    private void init() {
        this.currentStep = SELECT_POEMS;
        // Author size starts at index 0 and title size at index 3; the next line overwrites the
        // title value set by this chained assignment.
        this.currentCoverAuthorSize = this.currentCoverTitleSize = 0;
        this.currentCoverTitleSize = 3;

        // bookItem stays null until this callback runs, which is why onNextBtn and onClose check
        // it. A null item means creation failed: the alert closes the flow once it is dismissed.
        BookItem.createBookAsync(this.activity, item -> {
            if (item == null) {
                Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.something_went_wrong_try_again), aBoolean -> onClose());
                return;
            }

            this.bookItem = item;
            showSelectPoems();
        });
    }


    //
    // Interface Methods
    //

    private void onClose() {
        // Removes the unfinished draft so that closing leaves no half-built book; nothing is
        // deleted if the draft was never created.
        if (this.bookItem != null) BookItem.delete(bookItem.getBookID());
        activity.onBackPressed();
    }

    private void onCoverAuthorFontBtn() {
        FontPickerViewHelper.FontSelectionCallback selectionCallback = new FontPickerViewHelper.FontSelectionCallback() {
            @Override
            public void onFontSelected(int indexFont) {
                currentCoverAuthorFontIndex = indexFont;
                coverAuthorTxt.setTypeface(UtilsText.getFont(activity, indexFont));
            }

            @Override
            public void onAlignmentSelected(int alignment) {

            }
        };
        FontPickerViewHelper helper = new FontPickerViewHelper(this.activity, mainCon, false);
        // The current index is passed so the picker opens on the font already in use; the
        // alignment callback below is left empty, so alignment choices have no effect here.
        helper.setFontSelection(currentCoverAuthorFontIndex, 4, selectionCallback);
        helper.show(true);
    }

    private void onCoverAuthorSizeBtn() {
        FontSizePickerHelper helper = new FontSizePickerHelper(this.activity, mainCon);
        helper.setSelection(currentCoverAuthorSize, position -> {
            currentCoverAuthorSize = position;
            // Only the index is stored; setCover converts it again with getFontSizeByIndex at the
            // final step.
            coverAuthorTxt.setTextSize(FontSizePickerHelper.getFontSizeByIndex(position));
        });
        helper.show(true);
    }

    private void onCoverBackColorBtn() {
        // The cast requires mainCoverCon's background to be a ColorDrawable; the picker opens on
        // that color. onNextBtn reads the same background when saving.
        int color = ((ColorDrawable) mainCoverCon.getBackground()).getColor();
        SelectColorOnlyHelper.show(this.activity, color, color1 -> mainCoverCon.setBackgroundColor(color1));
    }

    /**
     * Fetches a new cover image on demand, separately from getOnlineContent, and leaves
     * coverImageStatus as it is. Every outcome removes the loading overlay, and the UI changes are
     * wrapped in runOnUiThread.
     */
    private void onCoverImageTryAgainBtn() {
        LoadingImageGeneration loadingImageGeneration = new LoadingImageGeneration(activity);

        BookItem.getCoverImage(bookItem.getBookID(), coverImageURL2 -> {
            if (coverImageURL2 == null || coverImageURL2.isEmpty()) {
                activity.runOnUiThread(() -> {
                    Utils.showAlertMessage(activity, R.string.something_went_wrong_try_again);
                    loadingImageGeneration.destroy();
                });
                return;
            }

            // The URL is stored before the prefetch so that the final step's setCover saves the
            // newest image.
            coverImageURL = coverImageURL2;
            Utils.prefetchImage(coverImageURL2, aBoolean -> activity.runOnUiThread(() -> {
                Utils.loadImage(coverImg, coverImageURL2);
                loadingImageGeneration.destroy();
            }));
        });
    }

    private void onCoverTextColorBtn() {
        // One color is applied to both title and author text; the picker starts from the title's
        // current color.
        SelectColorOnlyHelper.show(this.activity, coverTitleTxt.getCurrentTextColor(), color -> {
            coverTitleTxt.setTextColor(color);
            coverAuthorTxt.setTextColor(color);
        });
    }

    private void onCoverTitleFontBtn() {
        FontPickerViewHelper.FontSelectionCallback selectionCallback = new FontPickerViewHelper.FontSelectionCallback() {
            @Override
            public void onFontSelected(int indexFont) {
                currentCoverTitleFontIndex = indexFont;
                coverTitleTxt.setTypeface(UtilsText.getFont(activity, indexFont));
            }

            @Override
            public void onAlignmentSelected(int alignment) {

            }
        };
        FontPickerViewHelper helper = new FontPickerViewHelper(this.activity, mainCon, false);
        helper.setFontSelection(currentCoverTitleFontIndex, 4, selectionCallback);
        helper.show(true);
    }

    private void onCoverTitleSizeBtn() {
        FontSizePickerHelper helper = new FontSizePickerHelper(this.activity, mainCon);
        helper.setSelection(currentCoverTitleSize, position -> {
            currentCoverTitleSize = position;
            coverTitleTxt.setTextSize(FontSizePickerHelper.getFontSizeByIndex(position));
        });
        helper.show(true);
    }

    private void onEnterBookTitle() {
        AddTextViewHelper.create(this.activity, "", S.t(this.activity, R.string.write_book_title), 200, text -> {
            // A null text means the dialog was dismissed, so the list is left as it is.
            if (text == null) return;

            // Inserted at position 0 so the typed title appears first. Choosing a title still goes
            // through the adapter callback that sets selectedTitle.
            bookTitles.add(0, text);
            selectBookTitlesAdapter.setAddedTitle();
            selectBookTitlesAdapter.notifyDataSetChanged();
        });
    }

    private void onNextBtn() {
        // Ignores taps until the draft book from init exists.
        if (this.bookItem == null) return;

        if (this.currentStep == SELECT_POEMS) {
            // Example: with 2 poems selected, the alert shows and the step does not change; 3 or
            // more lets the flow continue.
            if (this.bookItem.getPoemsCount() < 3) {
                Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.select_at_least_3_poems));
                return;
            }

            // The title and cover fetches start here, once, so they can run while the user is on
            // the author screen.
            getOnlineContent();
            showSelectAuthor();

        } else if (this.currentStep == SELECT_AUTHOR) {
            // authorName is set only by the two author buttons in showSelectAuthor, so null means
            // neither was used.
            if (this.authorName == null) {
                Utils.showAlertMessage(this.activity, R.string.enter_author_name);
                return;
            }

            this.bookItem.setAuthorName(authorName);
            showSelectTitles();

        } else if (this.currentStep == SELECT_TITLES) {

            if (this.selectedTitle == null) {
                Utils.showAlertMessage(this.activity, R.string.select_book_title);
                return;
            }

            this.bookItem.setTitle(this.selectedTitle);
            showSelectCover();
        } else if (this.currentStep == SELECT_COVER) {
            // The book is saved only with its cover, so next waits until the image is ready.
            if (this.coverImageStatus != CONTENT_LOADING_COMPLETED) return;
            // Title and author sizes are converted from picker indexes to real font sizes here;
            // the background and text colors are read straight from the views.
            this.bookItem.setCover(0, this.coverImageURL, ((ColorDrawable) mainCoverCon.getBackground()).getColor(), coverTitleTxt.getCurrentTextColor(), FontSizePickerHelper.getFontSizeByIndex(this.currentCoverTitleSize), FontSizePickerHelper.getFontSizeByIndex(this.currentCoverAuthorSize), this.currentCoverTitleFontIndex, this.currentCoverAuthorFontIndex);

            // Stops before uploading when there is no connection; the cover settings set above
            // stay on the book, so a later tap sets them again and retries.
            if (!Utils.checkInternet(this.activity)) return;

            // On success the book screen opens with this book's ID; on failure an alert shows and
            // the user stays on the cover step and can tap next again.
            this.bookItem.upload(aBoolean -> {
                if (aBoolean) {
                    BookFragment.go(this.activity, this.bookItem.getBookID(), false);
                    return;
                }

                Utils.showAlertMessage(this.activity, R.string.something_went_wrong_try_again);
            });
        }
    }


    //
    // Basic Methods
    //

    public static void go(MainActivity activity) {
        activity.showFragment(ID, 1);
    }

    private void showSelectAuthor() {
        this.currentStep = SELECT_AUTHOR;

        this.headerTxt.setText("Author");

        V.h(this.bookTitleCon);
        V.h(this.selectPoemsRecyclerView);
        V.v(this.authorCon);
        V.h(this.selectedPoemsCountTxt);

        // The local authorName shadows the field and is captured by the saved-author listener
        // below; a null or empty saved name hides that button.
        String authorName = FastD.getBookAuthorName(this.activity);

        if (authorName == null || authorName.isEmpty()) {
            V.h(savedAuthorBtn);
        } else {
            this.savedAuthorTxt.setText(authorName);
            V.v(this.savedAuthorBtn);
            this.savedAuthorBtn.setOnClickListener(view -> {
                // Picking the saved name writes it back, sets the field, and calls onNextBtn,
                // which moves straight on to the title step.
                FastD.setBookAuthorName(this.activity, authorName);
                this.authorName = authorName;
                onNextBtn();
            });
        }

        // A typed name is saved through FastD so it can be offered as the saved author next time,
        // then the flow moves on as with the saved button.
        this.enterBookAuthorBtn.setOnClickListener(view -> AddTextViewHelper.create(activity, "", S.t(this.activity, R.string.write_author_name), 200, text -> {
            if (text == null) return;

            FastD.setBookAuthorName(this.activity, text);

            this.authorName = text;

            onNextBtn();
        }));
    }

    private void showSelectCover() {
        // A closed screen stops polling.
        if (this.isDestroyed) return;
        // The step is set even while waiting, so a next tap during polling takes the SELECT_COVER
        // branch and returns because the status is not completed.
        this.currentStep = SELECT_COVER;

        this.headerTxt.setText("Cover");

        V.h(this.bookTitleCon);
        V.h(this.selectPoemsRecyclerView);
        V.h(this.authorCon);
        V.v(this.coverCon);

        this.coverTitleTxt.setText(this.selectedTitle);
        this.coverAuthorTxt.setText(this.authorName);

        // Each pending poll posts this same method again after 300 ms; after 240 polls the alert
        // closes the flow, and failure does the same at once.
        if (this.coverImageStatus == CONTENT_LOADING_PENDING) {
            if (this.coverImageIteration < MAX_COVER_IMAGE_ITERATIONS) {
                this.coverImageIteration += 1;
                Handler handler = new Handler();
                handler.postDelayed(this::showSelectCover, 300);
                return;
            }

            Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.something_went_wrong_try_again), aBoolean -> onClose());
        } else if (this.coverImageStatus == CONTENT_LOADING_FAILED) {
            Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.something_went_wrong_try_again), aBoolean -> onClose());
        } else {
            // Shows the cover editing controls only once the image has finished loading.
            V.v(this.editCoverCon);
        }
    }

    private void showSelectPoems() {
        PoemImageItem.getPoemImagesAsync(this.activity, 0, 100, poemImageItems -> {
            // The adapter reports how many poems are selected; the count badge is shown only when
            // that number is above zero.
            SelectImagePoemsAdapter adapter = new SelectImagePoemsAdapter(activity, bookItem.getBookID(), poemImageItems, nbSelected -> {
                if (nbSelected > 0) {
                    selectedPoemsCountTxt.setText(String.valueOf(nbSelected));
                    V.v(selectedPoemsCountTxt);
                } else {
                    V.h(selectedPoemsCountTxt);
                }
            });

            this.selectPoemsRecyclerView.set(adapter, null, 1, false, -1);
        });
    }

    /**
     * Works like showSelectCover: it sets the step, shows the loading view, and reposts itself
     * every 300 ms while titles are pending, up to 70 times.
     */
    private void showSelectTitles() {
        if (this.isDestroyed) return;
        this.currentStep = SELECT_TITLES;

        this.headerTxt.setText(S.t(this.activity, R.string.book_title));

        V.v(this.bookTitleCon);
        V.h(this.selectPoemsRecyclerView);
        V.h(this.authorCon);

        // The loading view is shown again on each poll and hidden only on the completed branch.
        V.v(this.loadingBookTitleCon);

        if (this.suggestedTitlesStatus == CONTENT_LOADING_PENDING) {
            if (this.suggestedTitlesIteration < MAX_SUGGESTED_TITLES_ITERATIONS) {
                this.suggestedTitlesIteration += 1;
                Handler handler = new Handler();
                handler.postDelayed(this::showSelectTitles, 300);
                return;
            }

            Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.something_went_wrong_try_again), aBoolean -> onClose());
        } else if (this.suggestedTitlesStatus == CONTENT_LOADING_FAILED) {
            Utils.showAlertMessage(this.activity, S.t(this.activity, R.string.something_went_wrong_try_again), aBoolean -> onClose());
        } else {
            V.h(this.loadingBookTitleCon);
            V.v(this.selectBookTitleCon);

            // With no suggestions, the list starts empty and holds only the titles the user types.
            if (this.suggestedBookTitles == null || this.suggestedBookTitles.isEmpty()) {
                V.v(this.bookTitleCon);
            }
            // A new list is built on each call, and suggestions are copied into it, so typed
            // titles inserted at index 0 never change suggestedBookTitles.
            this.bookTitles = new ArrayList<>();
            if (this.suggestedBookTitles != null) this.bookTitles.addAll(this.suggestedBookTitles);
            // Choosing a row sets selectedTitle, and the SELECT_TITLES branch of onNextBtn
            // requires it.
            this.selectBookTitlesAdapter = new SelectBookTitlesAdapter(this.bookTitles, title -> selectedTitle = title);
            this.advancedRecyclerViewBookTitle.set(this.selectBookTitlesAdapter, null, 1, false, -1);
        }
    }

    private void getOnlineContent() {
        // The status is set to completed whatever list comes back, including null;
        // showSelectTitles handles a null or empty list.
        BookItem.getSuggestedBookTitles(this.bookItem.getBookID(), suggestedBookTitles -> {
            this.suggestedBookTitles = suggestedBookTitles;
            this.suggestedTitlesStatus = CONTENT_LOADING_COMPLETED;
        });

        BookItem.getCoverImage(this.bookItem.getBookID(), coverImageURL2 -> {
            // A null or empty URL marks the cover as failed, so showSelectCover alerts and closes
            // instead of polling.
            if (coverImageURL2 == null || coverImageURL2.isEmpty()) {
                coverImageStatus = CONTENT_LOADING_FAILED;
                return;
            }

            coverImageURL = coverImageURL2;

            // The status becomes completed only when prefetchImage calls back, on the UI thread,
            // so the cover step does not show the editor before the image has been prefetched.
            Utils.prefetchImage(coverImageURL2, aBoolean -> activity.runOnUiThread(() -> {
                coverImageStatus = CONTENT_LOADING_COMPLETED;
                Utils.loadImage(coverImg, coverImageURL2);
            }));
        });
    }
}
