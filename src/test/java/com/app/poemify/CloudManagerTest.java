/*
 * Drives CloudManager's listener-based calls against the local server held in the backend field,
 * which answers on 127.0.0.1. The await helper turns each callback into a return value, and until
 * repeats a read for calls made without a listener. login saves the returned user so that reads
 * through UserItem.getUser act for that account. Tests set up account state by editing the
 * backend's user records directly and confirm results with fresh server reads.
 */
package com.app.poemify;

import static org.junit.Assert.*;

import com.android.billingclient.api.Purchase;
import com.app.poemify.cloud.AndroidAESCipher;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.*;
import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Each group of CloudManager calls, made as the app makes them, against the backend stand-in. */
public class CloudManagerTest extends PoemifyTestBase {

    /**
     * The listener stores the result and sets done, and waitUntil blocks until then. A separate
     * flag is needed because null is itself a valid answer.
     */
    private <T> T await(Consumer<PostTaskListener<T>> call) {
        AtomicReference<T> out = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        call.accept(r -> { out.set(r); done.set(true); });
        waitUntil(done::get);
        return out.get();
    }

    /** Repeats a read until it shows what a call without listener did. */
    private <T> T until(Predicate<T> ok, Consumer<PostTaskListener<T>> call) {
        // Up to 100 reads: effects of calls made without a listener, such as deletes or likes,
        // show up only when a later read reflects them. 100 misses fail the test.
        for (int i = 0; i < 100; i++) {
            T r = await(call);
            if (ok.test(r)) return r;
        }
        throw new AssertionError("never reached");
    }

    private UserItem login(String email) {
        // Launches the activity on first use, so tests that begin with login need no launch call
        // of their own.
        if (activity == null) launch();
        UserItem u = await(l -> CloudManager.loginUserWithGoogle(activity, email, l));
        // Saving makes this the stored user, so online() and other reads through UserItem.getUser
        // act for this account.
        UserItem.save(u);
        return u;
    }

    private UserItem online() { return await(l -> CloudManager.getUser(UserItem.getUser(), l)); }

    private String poem(UserItem u, String theme) {
        // Appending nanoTime to the cleared user id gives each poem a fresh id within one run.
        String id = u.getUserIDClearedForPath() + System.nanoTime();
        // Fails right here when generation answers null, for example when the account has no
        // credits left.
        assertNotNull(this.<String>await(l -> CloudManager.getPoem(u.getEncryptedUID(), id, theme, 0, 0, "en", "", 1, l)));
        return id;
    }

    /**
     * Turns any model into a JsonObject, so tests can read fields by their serialized names.
     */
    private static JsonObject json(Object o) { return new Gson().toJsonTree(o).getAsJsonObject(); }

    @Test
    public void loginAndUser() {
        launch();
        String email = "lin@example.com";
        // Code login: the code is read back from the backend for this email, and a new account
        // starts with 3 free credits.
        assertTrue(await(l -> CloudManager.getVerificationCode(email, l)));
        UserItem u = await(l -> CloudManager.loginWithVerificationCode(activity, backend.verificationCode(email), email, null, l));
        assertEquals(email, u.getEmail());
        assertEquals(3, u.getFreeCredits());
        // A Google login with the same email reaches the same account as the code login.
        assertEquals(u.getUserID(), login(email).getUserID());

        JsonObject renamed = json(u);
        renamed.addProperty("name", "Lin Renamed");
        // Also tries to raise premiumCredits from the client. The read back still shows 0, so the
        // server keeps the name change but not the credits.
        renamed.addProperty("premiumCredits", 99);
        UserItem edited = UserItem.getFromJson(renamed.toString());
        assertTrue(await(l -> CloudManager.updateUserName(edited, l)));
        assertTrue(await(l -> CloudManager.updateUser(edited, l)));
        assertTrue(await(l -> CloudManager.updateFirebaseToken(u, "token-1", l)));
        UserItem back = online();
        assertEquals("Lin Renamed", back.getName());
        assertEquals(0, back.getPremiumCredits());
    }

    @Test
    public void promoAndPoetEvents() {
        // One user creates a promo code, then a second user logs in and redeems it.
        String code = await(l -> CloudManager.getPromoCode(login("pam@example.com"), l));
        login("pat@example.com");
        assertEquals("valid", this.<String>await(l -> CloudManager.checkPromoCode(code, l)));
        CloudManager.setPromoReward(activity, code);
        // setPromoReward reports by storing promocodechecked = 1 in FastStorage, so the test waits
        // on that key.
        waitUntil(() -> FastStorage.getInt("promocodechecked", 0) == 1);
        assertEquals(5, online().getPremiumCredits());
        // Once redeemed, the code no longer checks as valid, and the answer becomes null.
        assertNull(this.<String>await(l -> CloudManager.checkPromoCode(code, l)));

        // Two claims for the same poet event and date. After the promo's 5 credits, the total only
        // reaches 10.
        assertTrue(await(l -> CloudManager.getPoetEventPremiumsCredits("Emily Dickinson", "10/12", l)));
        this.<Boolean>await(l -> CloudManager.getPoetEventPremiumsCredits("Emily Dickinson", "10/12", l));
        assertEquals(10, online().getPremiumCredits());
    }

    @Test
    public void contact() {
        login("cat@example.com");
        assertTrue(await(l -> CloudManager.contactUs("cat@example.com", "Hello there", l)));
    }

    @Test
    public void generation() {
        UserItem u = login("gen@example.com");
        // Sets 6 premium credits directly on the server record. The generation calls below use
        // them all up, as the final 0 shows.
        backend.user(u.getUserID()).addProperty("premiumCredits", 6);
        String enc = u.getEncryptedUID(), id = u.getUserID() + "p";
        String text = await(l -> CloudManager.getPoem(enc, id, "autumn rain over the river", 0, 0, "en", "", 1, l));
        // The assertion message is the returned text, so a failure prints what came back.
        assertTrue(text, text.toLowerCase().contains("river"));
        String url = await(l -> CloudManager.getPoemImage(enc, text, "calm", l));
        // Image urls point at the backend's own /files/ path on the port it listens on.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + backend.port() + "/files/") && url.endsWith(".png"));
        String analysis = await(l -> CloudManager.getPoemAnalysis(enc, "Roses are red\nViolets are blue", "How many lines?", "en", l));
        assertTrue(analysis, analysis.contains("Lines: 2"));
        String enhanced = await(l -> CloudManager.getEnhancedPoem(enc, id, text, 0, "en", l));
        assertNotEquals(text, enhanced);
        String extended = await(l -> CloudManager.getExtendedPoem(enc, id, text, 0, "en", l));
        // The extension must be new text: neither empty nor already part of the original poem.
        assertFalse(extended.isEmpty() || text.contains(extended));
        ArrayList<ThesaurizeWordItem> words = new ArrayList<>(List.of(new ThesaurizeWordItem("happy", true, 0, null, 0)));
        // getThesaurize answers with JSON that maps each selected word to its list of synonyms.
        Map<String, List<String>> syn = new Gson().fromJson(this.<String>await(l -> CloudManager.getThesaurize(enc, "happy day", words, l)),
                new TypeToken<Map<String, List<String>>>() {}.getType());
        assertTrue(String.valueOf(syn), syn.get("happy").contains("felicitous"));
        assertEquals(0, online().getPremiumCredits());
    }

    @Test
    public void songs() {
        UserItem u = login("sam@example.com");
        // Gives the account one melodify credit on the server so the first song request can go
        // through.
        backend.user(u.getUserID()).addProperty("melodifyCredits", 1);
        List<Object> got = new ArrayList<>();
        SongItem.SongItemCallback cb = new SongItem.SongItemCallback() {
            // Errors and songs are collected in arrival order into one list. A null song is
            // recorded as "none" and null errors are skipped.
            public void onError(String error) { if (error != null) got.add(error); }
            public void onSongItem(SongItem s) { got.add(s == null ? "none" : s); }
        };
        CloudManager.getSong(activity, "", "", "Tide", "Waves roll in\nWaves roll out", "pop", null, 0, cb);
        waitUntil(() -> !got.isEmpty());
        SongItem song = (SongItem) got.get(0);
        // The first answer is a pending song with an empty audio url; getCompleteSong, given its
        // task and song ids, returns the finished .wav.
        assertEquals("", song.getAudioUrl());
        SongItem done = await(l -> CloudManager.getCompleteSong(song.getTaskID(), song.getSongID(), l));
        assertTrue(done.getAudioUrl().endsWith(".wav"));
        assertTrue(await((PostTaskListener<String> l) -> CloudManager.getSongImage("Waves", l)).endsWith(".png"));

        got.clear();
        // A 1500-character lyric ("la " repeated 500 times) is refused: the callback gets a "too
        // long" error followed by one more call, so the test waits for two entries.
        CloudManager.getSong(activity, "", "", "Long", "la ".repeat(500), "pop", null, 0, cb);
        waitUntil(() -> got.size() == 2);
        assertTrue(got.get(0).toString().contains("too long"));
        CloudManager.deleteSong(song.getSongID());
        // deleteSong takes no listener, so the song list is polled until it comes back empty.
        this.<ArrayList<SongItem>>until(List::isEmpty, l -> CloudManager.getLatestSongs("", 0, l));
    }

    @Test
    public void latestLists() {
        UserItem u = login("lee@example.com");
        String poemID = poem(u, "morning light");
        PoemImageItem.addNew(u.getUserID(), "morning light", "http://x/a.png");
        ArrayList<PoemItem> poems = await(l -> CloudManager.getLatestPoems("", 0, l));
        assertEquals(poemID, json(poems.get(0)).get("poemID").getAsString());
        // The image list is polled instead of read once, since the entry added above may not be
        // listed straight away.
        assertEquals("morning light", until(r -> r.size() == 1, (PostTaskListener<ArrayList<PoemImageItem>> l) ->
                CloudManager.getLatestPoemImages("", 0, l)).get(0).getPoemText());
        assertTrue(await((PostTaskListener<ArrayList<SongItem>> l) -> CloudManager.getEarlierSongs("2999-01-01 00:00:00", 5, l)).isEmpty());
        CloudManager.deletePoem(poemID);
        this.<ArrayList<PoemItem>>until(List::isEmpty, l -> CloudManager.getLatestPoems("", 0, l));
    }

    @Test
    public void books() {
        UserItem u = login("bo@example.com");
        // addNew returns the new entry's id, which get turns back into the stored item.
        PoemImageItem image = PoemImageItem.get(PoemImageItem.addNew(u.getUserID(), "silver moon over sleeping hills", "http://x/m.png"));
        BookItem book = await(l -> BookItem.createBookAsync(activity, l));
        BookPoemItem.toggle(book.getBookID(), image);
        book.setTitle("Moon Book");
        assertTrue(await(l -> CloudManager.addBook(book, l)));
        String titles = await(l -> CloudManager.getBookTitles(new ArrayList<>(List.of(image.getPoemText())), l));
        assertTrue(titles, titles.toLowerCase().contains("moon"));
        assertTrue(await((PostTaskListener<String> l) -> CloudManager.getBookCoverImage(new ArrayList<>(List.of("moon")), l)).endsWith(".png"));
        // Sends the book's first poem entry along with its image; the online book read below then
        // lists this image.
        CloudManager.addPoemToBook(BookPoemItem.getBookPoems(book.getBookID()).get(0), image);
        ArrayList<BookItem.OnlineBook> online = await(l -> CloudManager.getLatestBooks("", 0, l));
        assertEquals("Moon Book", online.get(0).getTitle());
        // The server's copy keeps the link: its first poem's poemImageID equals the local image's
        // id.
        assertEquals(image.getPoemImageID(), json(online.get(0)).getAsJsonArray("poems").get(0).getAsJsonObject().get("poemImageID").getAsString());
        CloudManager.deleteBook(book);
        this.<ArrayList<BookItem.OnlineBook>>until(List::isEmpty, l -> CloudManager.getLatestBooks("", 0, l));
    }

    private JsonObject post(String postID, Predicate<JsonObject> ok) {
        // Adapts getPosts, which answers with a feed, to until's listener. The first post becomes
        // a JsonObject, and an empty feed becomes an empty JsonObject.
        return until(p -> ok.test(p), l -> CloudManager.getPosts(postID, null, 0, 0, 20,
                feed -> l.onPostTask(feed.getPosts().isEmpty() ? new JsonObject() : json(feed.getPosts().get(0)))));
    }

    @Test
    public void posts() {
        UserItem u = login("po@example.com");
        String poemID = poem(u, "quiet snow");
        assertTrue(await(l -> CloudManager.addPost(u, poemID, 0, 0, l)));
        // addPost with an id that names no poem answers null, not false.
        assertNull(this.<Boolean>await(l -> CloudManager.addPost(u, "nothing", 0, 0, l)));
        JsonObject post = post(null, p -> true);
        assertEquals(u.getName(), post.get("userName").getAsString());
        String postID = post.get("postID").getAsString();
        // Likes and dislikes are sent without a listener; each one is confirmed by polling the
        // post until its counters match.
        CloudManager.likePost(new PostLikeItem(postID, u.getUserID()));
        post(postID, p -> p.get("likes").getAsInt() == 1);
        CloudManager.dislikePost(new PostDislikeItem(postID, u.getUserID()));
        // A dislike from the same user replaces the like: likes go back to 0 while dislikes become
        // 1.
        post(postID, p -> p.get("dislikes").getAsInt() == 1 && p.get("likes").getAsInt() == 0);
        assertTrue(await(l -> CloudManager.reportPost(postID, "spam", l)));
        assertTrue(await(l -> CloudManager.removePost(postID, l)));
        // After removal the feed is empty, so post() returns an object with no fields.
        assertEquals(0, post(null, p -> true).size());
    }

    @Test
    public void billingStaysUnpaid() throws Exception {
        login("bill@example.com");
        Purchase p = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"pro_monthly\",\"purchaseTime\":1,\"purchaseToken\":\"tok\"}", "sig");
        // A purchase built from hand-written JSON and signature: both the subscription and the
        // in-app confirmation answer purchase_not_verified.
        assertEquals("purchase_not_verified", await((PostTaskListener<String> l) -> CloudManager.confirmSubscription(p, l)));
        assertEquals("purchase_not_verified", await((PostTaskListener<String> l) -> CloudManager.confirmOnlineInAppPurchase(p, l)));
        // The purchase is still recorded locally under "purchases", marked as not confirmed.
        assertFalse(json(new Gson().fromJson(FastStorage.getString("purchases"), Object[].class)[0]).get("confirmed").getAsBoolean());
        assertFalse(await(CloudManager::hasPurchased));
        // With this account, buying 10 melodify credits is allowed and buying 7 is not.
        assertTrue(await(l -> CloudManager.canBuyMelodifyCredits(10, l)));
        assertFalse(await(l -> CloudManager.canBuyMelodifyCredits(7, l)));
        CloudManager.addSubscriptionEvent("pro_monthly");
        // Even after the subscription event, the account reads back without a subscription.
        assertFalse(online().hasSubscription());
    }

    @Test
    public void versionAndStatus() {
        launch();
        assertEquals(Integer.valueOf(1), await(CloudManager::getAppVersionCode));
        assertEquals("ok", await(CloudManager::getMusicGenerationStatus));
        // Changes the server's answers for this test only.
        backend.setAppVersion(7);
        backend.setMusicStatus("down");
        assertEquals(Integer.valueOf(7), await(CloudManager::getAppVersionCode));
        assertEquals("down", await(CloudManager::getMusicGenerationStatus));
        // Puts back the defaults 1 and "ok" so later tests see the usual answers.
        backend.setAppVersion(1);
        backend.setMusicStatus("ok");
    }

    @Test
    public void profileUpload() throws Exception {
        login("pic@example.com");
        File f = File.createTempFile("face", ".png");
        // The file starts with the PNG signature bytes; a few more bytes are enough for the upload
        // to succeed.
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        assertTrue(await(l -> CloudManager.uploadProfileImage(f.getPath(), l)));
        assertTrue(json(online()).get("profileImageUrl").getAsString().endsWith(".png"));
    }

    @Test
    public void failuresReachListenerAsNullOrFalse() throws Exception {
        UserItem u = login("err@example.com");
        // A wrong code for an unknown email gives a null user.
        assertNull(this.<UserItem>await(l -> CloudManager.loginWithVerificationCode(activity, "000000", "nobody@example.com", null, l)));
        assertFalse(await(l -> CloudManager.getVerificationCode("", l)));
        assertFalse(await(l -> CloudManager.watchAdReward("ad", l)));
        // With free credits set to 0 on the server, the poem and image generations answer null
        // instead of text.
        backend.user(u.getUserID()).addProperty("freeCredits", 0);
        assertNull(this.<String>await(l -> CloudManager.getPoem(u.getEncryptedUID(), "x", "sea", 0, 0, "en", "", 1, l)));
        assertNull(this.<String>await(l -> CloudManager.getPoemImage(u.getEncryptedUID(), "sea", "", l)));
        onWire(chain -> { // a server that sends its error marker encrypted, as it sends these answers
            okhttp3.Response r = chain.proceed(chain.request());
            String body = r.body().string();
            return r.newBuilder().body(okhttp3.ResponseBody.create(null, body.contains("Error3141592") ? AndroidAESCipher.encrypt(body) : body)).build();
        });
        // Error answers that arrive encrypted still reach the listener as null.
        assertNull(this.<String>await(l -> CloudManager.getExtendedPoem(u.getEncryptedUID(), "x", "sea", 0, "en", l)));
        assertNull(this.<String>await(l -> CloudManager.getThesaurize(u.getEncryptedUID(), "sea", new ArrayList<>(List.of(new ThesaurizeWordItem("sea", true, 0, null, 0))), l)));
        PoemImageItem image = PoemImageItem.get(PoemImageItem.addNew(u.getUserID(), "sea", "http://x/s.png"));

        int dead;
        // Binding port 0 picks a free port; closing the socket leaves an address where nothing
        // listens.
        try (ServerSocket s = new ServerSocket(0)) { dead = s.getLocalPort(); }
        String live = System.getProperty("poemify.backend");
        // Points the app at the dead port and relaunches; the finally block restores the real
        // backend property for the tests that follow.
        System.setProperty("poemify.backend", "http://127.0.0.1:" + dead);
        try {
            launch();
            // With no server reachable, reads give null, and uploads and writes give false.
            assertNull(online());
            assertNull(await(CloudManager::getAppVersionCode));
            assertFalse(await(l -> CloudManager.uploadProfileImage("/no/such.png", l)));
            assertFalse(await(l -> CloudManager.addPoemImage(image, l)));
        } finally {
            System.setProperty("poemify.backend", live);
        }
    }
}
