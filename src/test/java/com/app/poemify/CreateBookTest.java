/*
 * Walks a fresh user from Library's create action through poem selection, author, title and cover
 * editing, and on to the finished book screen, all under Robolectric. openCreateBook seeds one
 * poem image per requested poem and records each poem text in poemTexts, which the first test
 * later matches against the pages of the built book. toTitles taps the first three selection rows,
 * so it only works after openCreateBook has made at least three poems. Individual tests shape the
 * network with onWire interceptors, either failing the title request or holding the cover request
 * on a future. waitFor moves the main looper's clock while it polls, so the screens' timers keep
 * firing while answers come back.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.poemify.main.BookFragment;
import com.app.poemify.main.CreateBookFragment;
import com.app.poemify.main.LibraryFragment;
import com.app.poemify.model.BookItem;
import com.app.poemify.model.BookPoemItem;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class CreateBookTest extends PoemifyTestBase {
    /**
     * Poem texts made by openCreateBook, in creation order; JUnit builds a new instance for each
     * test method, so a test only ever sees its own poems.
     */
    private final List<String> poemTexts = new ArrayList<>();

    @Test
    public void threePoemBookGoesThroughEveryStepAndBookShowsIt() throws Exception {
        // Three poems is the smallest count the flow accepts; the two-poem test shows that two are
        // refused.
        openCreateBook("book3@example.com", 3);
        toTitles();
        // The counter on the titles step reflects the three rows that toTitles tapped.
        assertEquals("3", ((TextView) view(R.id.selectedPoemsCountTxt)).getText().toString());
        assertTrue(((RecyclerView) view(R.id.advancedRecyclerViewBookTitle)).getAdapter().getItemCount() > 0);
        click(R.id.nextBtn); // no title picked yet
        // assertAlert also presses the alert's positive button, so the next click reaches the
        // screen rather than the dialog.
        assertAlert(R.string.select_book_title);
        click(R.id.enterBookTitleBtn);
        answerTextDialog("Songs of the Lamp");
        // Row 0 is then tapped to pick the title; the title assertion on the book screen expects
        // the typed title, so the typed entry is taken to sit at the top of the list.
        tapItem(R.id.advancedRecyclerViewBookTitle, 0);
        click(R.id.nextBtn);

        // The cover editor appears only once the cover request has been answered, hence waiting
        // rather than asserting at once.
        waitFor(() -> view(R.id.editCoverCon).getVisibility() == View.VISIBLE);
        String firstCover = coverImageURL();
        // Try-again must give a different image: the URL is read before and after, the new one
        // only once the loading text has gone, and the downloaded bytes of the two are compared.
        click(R.id.coverImgTryAgainBtn);
        waitFor(() -> view(R.id.loadingTxt) == null);
        assertFalse(Arrays.equals(download(firstCover), download(coverImageURL())));
        click(R.id.authorFontBtn);
        // The third option (index 2) among the marked font's siblings is chosen; reopening the
        // panel must then show the mark on index 2.
        tap(((ViewGroup) markedFont().getParent()).getChildAt(2));
        click(R.id.authorFontBtn);
        assertEquals(2, ((ViewGroup) markedFont().getParent()).indexOfChild(markedFont()));
        // Tapping the marked option picks the font that is already current.
        tap(markedFont());
        click(R.id.backColorBtn);
        // The colour is found by content description in the latest dialog; the book screen is
        // later expected to show the same value as an opaque ARGB colour.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> "#1E88E5".equals(String.valueOf(v.getContentDescription()))));
        click(R.id.titleSizeBtn);
        // The size option is located under mainCon by its exact "30 sp" label.
        tap(find(view(R.id.mainCon), v -> v instanceof TextView && "30 sp".contentEquals(((TextView) v).getText())));
        click(R.id.nextBtn);

        waitFor(() -> screen() instanceof BookFragment);
        TextView title = view(R.id.bookCoverTitleTxt);
        assertEquals("Songs of the Lamp", title.getText().toString());
        // getTextSize returns pixels, so dividing by scaledDensity gives sp again; the 0.01
        // tolerance absorbs float rounding.
        assertEquals(30f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals("Ann Quill", ((TextView) view(R.id.bookCoverAuthorTxt)).getText().toString());
        assertEquals(0xFF1E88E5, ((ColorDrawable) view(R.id.bookCoverCon).getBackground()).getColor());
        List<String> shown = texts(view(R.id.bookPoemsCon));
        assertEquals(3, shown.size());
        // Only count and membership are checked: the book must show exactly three texts and all
        // seeded poems, in any order.
        assertTrue(shown.containsAll(poemTexts));
    }

    @Test
    public void twoPoemsAreRefusedAndCloseDeletesTheDraft() {
        openCreateBook("book2@example.com", 2);
        // Opening the create-book screen already stores one draft book under "books".
        assertEquals(1, stored("books", BookItem[].class));
        tapItem(R.id.selectPoemsRecyclerView, 0);
        tapItem(R.id.selectPoemsRecyclerView, 1);
        // Each tapped poem is written to storage at once, one "book_poems" entry per tap.
        assertEquals(2, stored("book_poems", BookPoemItem[].class));

        click(R.id.nextBtn);
        assertAlert(R.string.select_at_least_3_poems);
        // With two poems the alert appears and the author step stays hidden, so the flow has not
        // advanced.
        assertEquals(View.GONE, view(R.id.authorCon).getVisibility());

        click(R.id.closeBtn);
        // Closing removes both the draft book and its poem links and returns to Library.
        assertEquals(0, stored("books", BookItem[].class));
        assertEquals(0, stored("book_poems", BookPoemItem[].class));
        assertTrue(screen() instanceof LibraryFragment);
    }

    @Test
    public void withoutSuggestedTitlesTheTypedTitleNamesTheBook() {
        openCreateBook("book1@example.com", 3);
        // The interceptor is installed after openCreateBook, so the poem images are still made;
        // only paths containing get_book_titles then fail with an IOException.
        onWire(chain -> {
            if (chain.request().url().encodedPath().contains("get_book_titles")) throw new IOException("offline");
            return chain.proceed(chain.request());
        });
        toTitles();
        click(R.id.enterBookTitleBtn);
        answerTextDialog("Lamp Songs");
        tapItem(R.id.advancedRecyclerViewBookTitle, 0);
        click(R.id.nextBtn);
        waitFor(() -> view(R.id.editCoverCon).getVisibility() == View.VISIBLE);
        // With no suggestions loaded, the cover still carries the title typed in the dialog.
        assertEquals("Lamp Songs", ((TextView) view(R.id.coverTitleTxt)).getText().toString());
    }

    @Test
    public void nextWaitsForTheCoverAndCloseEndsTheWait() throws Exception {
        openCreateBook("book5@example.com", 3);
        // The interceptor thread blocks on this future at the cover request until the test
        // completes it at the end.
        CompletableFuture<Void> cover = new CompletableFuture<>();
        // A thread-safe list, since network threads append to it while the test thread reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        onWire(chain -> {
            sent.add(chain.request().url().encodedPath());
            if (chain.request().url().encodedPath().contains("get_cover_image")) cover.join();
            return chain.proceed(chain.request());
        });
        toTitles();
        tapItem(R.id.advancedRecyclerViewBookTitle, 0);
        click(R.id.nextBtn);
        assertEquals(View.VISIBLE, view(R.id.coverCon).getVisibility());
        click(R.id.nextBtn); // the cover is still being made
        // The sleep gives network threads time to send anything queued and idle runs the
        // main-thread callbacks; add_book must still not have gone out, and the recorded paths
        // appear in the failure message.
        Thread.sleep(300);
        idle();
        assertFalse(sent.toString(), sent.stream().anyMatch(path -> path.contains("add_book")));
        assertTrue(screen() instanceof CreateBookFragment);

        click(R.id.closeBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80)); // past the cover's 72 seconds of waiting
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen() instanceof LibraryFragment);
        // Releases the interceptor thread that is still blocked on the cover request.
        cover.complete(null);
    }

    //===== HELPERS
    /** Picks the three poems and an author, then waits for the titles step to show its list. */
    private void toTitles() {
        // The first three rows must exist, so openCreateBook has to have made at least three
        // poems.
        for (int i = 0; i < 3; i++) tapItem(R.id.selectPoemsRecyclerView, i);
        click(R.id.nextBtn);
        click(R.id.enterBookAuthorBtn);
        answerTextDialog("Ann Quill");
        // The titles step shows only after its request is answered, so this waits rather than
        // asserting.
        waitFor(() -> view(R.id.selectBookTitleCon).getVisibility() == View.VISIBLE);
    }

    /** Logs in, makes the poem images as Create's Imagify does, then Library's "Create a book". */
    private void openCreateBook(String email, int poems) {
        UserItem user = launchLoggedIn(email);
        // One premium credit per poem is placed on the server copy of the user before any images
        // are requested.
        backend.user(user.getUserID()).addProperty("premiumCredits", poems);
        for (int i = 0; i < poems; i++) {
            // Including the index and the email keeps every text distinct, both within a test and
            // across tests.
            String text = "Poem " + i + " of " + email + "\nthe lamp hums over the river";
            AtomicReference<String> url = new AtomicReference<>();
            PoemItem.getPoemImage(activity, text, "", url::set);
            // getPoemImage answers through its callback, so the loop polls until the URL is set
            // before storing the image item.
            waitUntil(() -> url.get() != null);
            // The image item pairs this text with the returned URL under the user's ID.
            PoemImageItem.addNew(user.getUserID(), text, url.get());
            poemTexts.add(text);
        }
        click(R.id.libraryBottomBarBtn);
        // The Library bottom-bar button comes first, so screenActionBtn is Library's "Create a
        // book" action.
        click(R.id.screenActionBtn);
    }

    private void tapItem(int recyclerId, int position) {
        RecyclerView recycler = view(recyclerId);
        // Rows that are not laid out have no view holder, so the list is scrolled and idled before
        // findViewHolderForAdapterPosition is called.
        recycler.scrollToPosition(position);
        idle();
        tap(recycler.findViewHolderForAdapterPosition(position).itemView);
    }

    private void answerTextDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertAlert(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compares the alert's message with the string resource, then dismisses the alert.
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first view under root that matches (null when none). */
    private static View find(View root, Predicate<View> match) {
        // Pre-order depth-first search: the root is tested before its children, and the first
        // match along that order wins.
        if (match.test(root)) return root;
        // The instanceof check in the loop condition lets leaf views end the search with no
        // children visited.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The option the open font panel marks as the current font. */
    private View markedFont() {
        String sample = activity.getString(R.string.helper_font_sample);
        // Every font option shows the same sample string, so the current one is told apart by
        // having a non-null background.
        return find(view(R.id.mainCon), v -> v instanceof TextView && sample.contentEquals(((TextView) v).getText()) && v.getBackground() != null);
    }

    private String coverImageURL() throws Exception {
        Field field = CreateBookFragment.class.getDeclaredField("coverImageURL");
        field.setAccessible(true);
        // Reads the private field from the current screen; if the screen is not a
        // CreateBookFragment, Field.get throws IllegalArgumentException.
        return (String) field.get(screen());
    }

    private static byte[] download(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private void tap(View v) {
        v.performClick();
        idle();
    }

    /** The steps poll on 300 ms timers: the clock moves on while the wire answers. */
    private void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each check first moves the main looper on by 100 ms, so a 300 ms timer fires within
            // three checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int stored(String key, Class<? extends Object[]> type) {
        // Gson parses the stored JSON array; when nothing is stored it yields null, which is
        // counted as 0.
        Object[] items = new Gson().fromJson(FastStorage.getString(key), type);
        return items == null ? 0 : items.length;
    }
}
