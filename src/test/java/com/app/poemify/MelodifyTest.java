/*
 * Drives the Melodify mode of the Create screen under Robolectric against the local backend that
 * the base class starts. The four tests cover a user without a subscription, a subscriber with two
 * credits, over-long lyrics, and a subscriber with no credits. Each test logs a fresh user in and,
 * where needed, sets subscription and credit fields on the server's copy of that user and reopens
 * Create. It then taps views and checks the texts, alerts, toasts and shadow media players the app
 * leaves behind. Players are collected through ShadowMediaPlayer's create listener, and every
 * audio URL is registered with addMedia before the app is pointed at it.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.data.MusicData;
import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.MelodifyCreditsFragment;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.SongItem;
import com.app.poemify.model.UserItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Each test method runs on a new instance, so the players list starts empty for every test.
 */
public class MelodifyTest extends PoemifyTestBase {
    /**
     * Shadows of the media players the app creates once a test has set the create listener, in
     * creation order; index 0 is the first player made after that point.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Test
    public void userWithoutSubscriptionPlaysPreviewsAndMeetsUpgradeOnGenerate() {
        // All preview URLs are registered before Melodify opens, because ShadowMediaPlayer needs
        // media info for a data source before a player can use it.
        launchLoggedIn("mel-free@example.com");
        for (MusicData.PreviewSongItem song : MusicData.getPreviewSongItemsList()) addMedia(song.audioUrl);
        // Set before any play tap, so the player created by the first preview tap lands at index
        // 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(R.id.selectModeMelodifyBtn);
        assertEquals(View.VISIBLE, view(R.id.musicCreditsBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.creditsHeaderBtn).getVisibility());
        // A user without a subscription starts with no Melodify credits, and the Plus switch is
        // drawn in its on state.
        assertEquals("0", text(R.id.melodifyCreditsTxt));
        assertEquals(R.drawable.switch_on, shadowOf(((ImageView) view(R.id.melodifyPlusSwitchImg)).getDrawable()).getCreatedFromResId());
        // Tapping the switch does not turn Plus off; it only opens an alert saying Plus is the
        // only supported mode.
        click(R.id.melodifyPlusSwitchImg);
        assertEquals("For now, only Melodify Plus mode is supported.", alertMessage());
        click(R.id.melodifyPlusInfoBtn);
        assertEquals(activity.getString(R.string.melodify_plus_longer_description), alertMessage());

        // Nothing has filled the lyrics yet, so generate stops at the empty-input toast, before
        // the subscription alert seen further down.
        click(R.id.generatePoemBtn);
        assertEquals(activity.getString(R.string.enter_poem_melodify), ShadowToast.getTextOfLatestToast());

        MusicData.PreviewSongItem first = MusicData.getPreviewSongItemsList().get(0);
        assertEquals(first.getTitle(), text(R.id.melodifyPreviewSongTitleTxt));
        click(R.id.melodifyPreviewSongPlayBtn);
        // One player serves every preview: the checks after the next taps read this same shadow
        // with the second song's data source.
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(first.audioUrl), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Playing a preview also fills the lyrics input with that song's lyrics, so the later
        // generate tap has text to send.
        assertEquals(first.lyrics, text(R.id.melodifyInputEditText));
        assertEquals(View.VISIBLE, view(R.id.melodifyPreviewSongPauseIcon).getVisibility());
        // A second tap stops the preview (STOPPED) rather than pausing it, unlike the generated
        // song's play button, which pauses.
        click(R.id.melodifyPreviewSongPlayBtn);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertEquals(View.VISIBLE, view(R.id.melodifyPreviewSongPlayIcon).getVisibility());

        click(R.id.melodifyNextPreviewSongBtn);
        MusicData.PreviewSongItem second = MusicData.getPreviewSongItemsList().get(1);
        assertEquals(second.getTitle(), text(R.id.melodifyPreviewSongTitleTxt));
        assertEquals(DataSource.toDataSource(second.audioUrl), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        click(R.id.melodifyNextPreviewSongBtn);
        // Three taps of next from the first preview come back to it, so stepping past the last
        // preview wraps around to the start.
        click(R.id.melodifyNextPreviewSongBtn);
        assertEquals(first.getTitle(), text(R.id.melodifyPreviewSongTitleTxt));

        // Advances the main looper's clock by one second so delayed work posted by the earlier
        // taps has run before generate is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.generatePoemBtn);
        assertEquals(activity.getString(R.string.helper_melodify_no_subscription), alertMessage());
        // The positive answer of the no-subscription alert opens the Pro promotion screen.
        yes();
        assertTrue(screen() instanceof ProPromoFragment);
    }

    @Test
    public void subscriberPicksGenresAndGeneratesASongThatShowsAndPlays() {
        // Two credits on the server; the header then reads "2", and a successful generation leaves
        // 1.
        String id = subscribe(launchLoggedIn("mel-sub@example.com"), 2);
        click(R.id.selectModeMelodifyBtn);
        // For a subscriber, the genre picker replaces the preview songs block.
        assertEquals(View.VISIBLE, view(R.id.melodifySelectMusicGenresBtnCon).getVisibility());
        assertEquals(View.GONE, view(R.id.melodifyPreviewSongsCon).getVisibility());
        assertEquals("2", text(R.id.melodifyCreditsTxt));

        click(R.id.melodifySelectMusicStyleBtn);
        ListView genres = latestDialog().getListView();
        // The genre dialog stays open across both picks; after confirming, the chosen rows 1 and 2
        // appear joined as "Rock, Jazz".
        pick(genres, 1);
        pick(genres, 2);
        yes();
        assertEquals("Rock, Jazz", text(R.id.melodifyMusicGenresTxt));

        setText(R.id.melodifyInputEditText, "Lanterns on the water\nwe sing until the dawn");
        click(R.id.generatePoemBtn);
        // The song is fetched by polling with delayed main-looper work, so this wait advances the
        // clock instead of only running tasks that are already due.
        waitIdling(() -> view(R.id.melodifyPlayBtn) != null && view(R.id.melodifyPlayBtn).getVisibility() == View.VISIBLE);
        // The song title is the first line of the lyrics typed above.
        assertEquals("Lanterns on the water", text(R.id.melodifySongTitleTxt));
        assertEquals("Rock, Jazz", text(R.id.melodifySongGenreTxt));
        assertEquals(View.VISIBLE, view(R.id.melodifySongImg).getVisibility());
        assertEquals(1, backend.user(id).get("melodifyCredits").getAsInt());

        AtomicReference<ArrayList<SongItem>> songs = new AtomicReference<>();
        // Asks for the newest song to learn its audio URL, which must be registered with addMedia
        // before the play tap creates a player.
        SongItem.getLatestSongs(1, songs::set);
        waitUntil(() -> songs.get() != null);
        String audioUrl = songs.get().get(0).getAudioUrl();
        addMedia(audioUrl);
        // The listener is set only now, so players holds just the generated song's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(R.id.melodifyPlayBtn);
        assertEquals(DataSource.toDataSource(audioUrl), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The play button's own text toggles between the pause and play strings while the player
        // moves between STARTED and PAUSED.
        assertEquals(activity.getString(R.string.screen_pause), text(R.id.melodifyPlayBtn));
        click(R.id.melodifyPlayBtn);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertEquals(activity.getString(R.string.screen_play), text(R.id.melodifyPlayBtn));
    }

    @Test
    public void lyricsOverTheLimitShowTheErrorAndSpendNoCredit() {
        String id = subscribe(launchLoggedIn("mel-long@example.com"), 1);
        click(R.id.selectModeMelodifyBtn);
        // Forty copies of a 39-character line (38 letters and spaces plus a newline) give 1560
        // characters and 280 words of lyrics.
        setText(R.id.melodifyInputEditText, "the river keeps singing all night long\n".repeat(40));
        click(R.id.generatePoemBtn);
        // With no genre chosen, generate opens the genre list first; only row 0 is picked and no
        // dialog button is tapped before the status text is awaited.
        ListView genres = latestDialog().getListView();
        pick(genres, 0);
        waitIdling(() -> view(R.id.melodifyStatusTxt) != null && text(R.id.melodifyStatusTxt).contains("too long"));
        assertEquals("Unable to generate song because the lyrics are too long. Please try again with less words.", text(R.id.melodifyStatusTxt));
        assertEquals(View.GONE, view(R.id.melodifyPlayBtn).getVisibility());
        // The failed request leaves the single credit unspent.
        assertEquals(1, backend.user(id).get("melodifyCredits").getAsInt());
    }

    @Test
    public void subscriberWithoutCreditsGoesToCreditsWhereTheStoreDoesNotComplete() {
        // Subscribed with zero credits, so generate shows the no-credits alert instead of
        // starting.
        String id = subscribe(launchLoggedIn("mel-nocredit@example.com"), 0);
        click(R.id.selectModeMelodifyBtn);
        setText(R.id.melodifyInputEditText, "a short song");
        click(R.id.generatePoemBtn);
        assertEquals(activity.getString(R.string.helper_melodify_no_credits), alertMessage());
        yes();
        assertTrue(screen() instanceof MelodifyCreditsFragment);
        // Row 0 of the credits list shows the balance of 0, and row 1 a 10-credit pack whose price
        // reads as unavailable.
        List<String> shown = texts(view(R.id.screenListCon));
        assertEquals(activity.getString(R.string.screen_melodify_credits, 0), shown.get(0));
        String unavailable = activity.getString(R.string.screen_price_unavailable);
        assertEquals(activity.getString(R.string.screen_melodify_pack, 10, unavailable), shown.get(1));
        ((ViewGroup) view(R.id.screenListCon)).getChildAt(1).performClick();
        // Tapping the pack starts a purchase that the billing library refuses, and the screen
        // shows STORE_REFUSAL in an alert.
        waitUntil(() -> STORE_REFUSAL.equals(alertMessage()));
        assertEquals(0, backend.user(id).get("melodifyCredits").getAsInt());
    }

    //===== HELPERS
    /** Subscribes the user on the backend with the given Melodify credits, refreshes it and reopens Create. */
    private String subscribe(UserItem user, int credits) {
        // Only the server's copy changes here; the app sees the new values after
        // reopenCreateWithServerUser reloads the user.
        backend.user(user.getUserID()).addProperty("subscription", true);
        backend.user(user.getUserID()).addProperty("melodifyCredits", credits);
        reopenCreateWithServerUser();
        return user.getUserID();
    }

    private static void addMedia(String url) {
        // MediaInfo(60000, 0) gives a 60-second duration and no preparation delay, so a player can
        // start as soon as it is told to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Like waitUntil, but lets the app's delayed work (polling for the song) run. */
    private void waitIdling(BooleanSupplier condition) {
        // Each check first advances the main looper's clock by 500 ms, so delayed polling runs
        // even though waitUntil itself runs only tasks that are already due.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private void pick(ListView list, int position) {
        // The row view comes from the adapter's getView with no view to reuse, and the position
        // also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void setText(int id, String text) {
        ((TextView) view(id)).setText(text);
        // Idles so work posted by the text change runs before the next step.
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void yes() {
        // The positive button of the latest dialog, with the main looper idled so its result is on
        // screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String alertMessage() {
        // Null when the latest dialog has no standard message view, so a comparison against an
        // expected message then fails.
        TextView message = latestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
