// Stand-in for the app's backend (every path CloudManager posts to), which can't be had here: a small HTTP server on
// this machine that keeps its state in memory while it runs. Its e-mail is stdout, its store checks always answer
// unpaid, its AI parts are backend.Generators. Each path answers in the form its CloudManager caller parses.
package backend;

import com.app.poemify.cloud.AndroidAESCipher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final String ERR = "Error3141592";
    private static final int FREE_CREDITS = 3, REWARD_CREDITS = 5, MAX_LYRICS = 1250;
    private static final Gson GSON = new Gson();

    private interface Handler { String handle(Req r) throws Exception; }

    private static class Req {
        Map<String, String> form = new HashMap<>();
        String host, contentType;
        byte[] body;
        JsonObject json;
        int status = 200; // a handler may answer an error status
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    private int appVersion = 1, counter;
    private String musicStatus = "ok";

    //===== STATE
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), promoCodes = new HashMap<>(), firebaseTokens = new HashMap<>();
    private final Set<String> promoRewarded = new HashSet<>(), poetEvents = new HashSet<>();
    private final Map<String, JsonObject> poems = new LinkedHashMap<>(), poemImages = new LinkedHashMap<>(),
            songs = new LinkedHashMap<>(), books = new LinkedHashMap<>(), posts = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> bookPoems = new HashMap<>();
    private final Map<String, Integer> covers = new HashMap<>(); // covers drawn so far for a user's poems
    private final Map<String, Set<String>> likes = new HashMap<>(), dislikes = new HashMap<>(), reports = new HashMap<>();
    private final List<JsonObject> contacts = new ArrayList<>(), ratings = new ArrayList<>(), reportMessages = new ArrayList<>(),
            subscriptionEvents = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        routes();
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setAppVersion(int version) {
        appVersion = version;
    }

    public void setMusicStatus(String status) {
        musicStatus = status;
    }

    /** The server's live copy of a user (null when unknown): tests may change it, e.g. make it subscribed. */
    public synchronized JsonObject user(String userID) {
        return users.get(userID);
    }

    /** The last code "e-mailed" to this address (null when none): the e-mail stand-in's output, read by tests. */
    public synchronized String verificationCode(String email) {
        return codes.get(email.trim().toLowerCase());
    }

    public static void main(String[] a) {
        BackendServer b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + b.port());
    }

    //===== ROUTES (path after /poemify/, without .php)
    private void routes() {
        //===== USERS
        on("users/get_verification_code", r -> {
            String email = dec(r.form.get("encryptedEmail")).trim().toLowerCase();
            if (email.isEmpty()) return ERR;
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(email, code);
            System.out.println("Verification code for " + email + ": " + code);
            return "OK";
        });
        on("users/verification_code_login_v1", r -> {
            String email = s(r.json, "email").trim().toLowerCase();
            if (email.isEmpty() || !s(r.json, "verificationCode").trim().equals(codes.get(email))) return ERR;
            codes.remove(email);
            return enc(GSON.toJson(login(email)));
        });
        on("users/google_login_v1", r -> {
            String email = s(r.json, "idToken").trim().toLowerCase();
            return email.isEmpty() ? ERR : enc(GSON.toJson(login(email)));
        });
        on("users/get_user_v1", r -> enc(GSON.toJson(user(r))));
        Handler updateName = r -> {
            if (r.json.has("name") && !r.json.get("name").isJsonNull()) user(r).addProperty("name", s(r.json, "name"));
            return "OK";
        };
        on("users/update_username_v1", updateName);
        on("users/update_user_v2", updateName);
        on("users/update_firebase_token", r -> {
            firebaseTokens.put(s(user(r), "userID"), dec(r.form.get("encryptedFirebaseToken")));
            return "OK";
        });
        on("users/upload_profile_image", this::uploadProfileImage);
        on("credits/on_watch_ad_credits", r -> ERR); // no ad network here: a reward can't be verified

        //===== PROMO, EVENTS, CONTACT, RATINGS
        on("promo/get_promo_code", r -> promoCodes.computeIfAbsent(s(user(r), "userID"),
                k -> String.format("POEM-%06X", random.nextInt(0x1000000))));
        on("promo/check_promo_code", r -> promoValid(user(r), s(r.json, "promoCode")) ? "valid" : ERR);
        on("promo/set_promo_reward", r -> {
            JsonObject u = user(r);
            if (!promoValid(u, s(r.json, "promoCode"))) return ERR;
            promoRewarded.add(s(u, "userID"));
            add(u, "premiumCredits", REWARD_CREDITS);
            return "OK";
        });
        on("promo/get_poet_event_credits", r -> {
            JsonObject u = user(r);
            if (!poetEvents.add(s(u, "userID") + "|" + s(r.json, "poetName") + "|" + s(r.json, "poetDate"))) {
                r.status = 409;
                return "already_given";
            }
            add(u, "premiumCredits", REWARD_CREDITS);
            return "OK";
        });
        on("contact/contact_us", r -> keep(contacts, r.json));
        on("ratings/add_rating", r -> keep(ratings, r.json));

        //===== GENERATION
        on("poems/get_poem_v5", r -> {
            JsonObject u = user(r), j = r.json;
            return spend(u, 0, () -> {
                String text = Generators.poem(s(j, "themeText"), j.get("poetryStyle").getAsInt(), s(j, "musicGenres"));
                JsonObject p = obj("poemID", s(j, "poemID"), "userID", s(u, "userID"), "themeText", s(j, "themeText"), "poemText", text,
                        "musicGenres", s(j, "musicGenres"), "dateAdded", now());
                p.addProperty("poet", j.get("poet").getAsInt());
                p.addProperty("poetryStyle", j.get("poetryStyle").getAsInt());
                poems.put(s(j, "poemID"), p);
                return enc(text);
            });
        });
        on("poems/get_poem_image_v2", r -> spend(user(r), 1, () -> {
            String description = s(r.json, "description");
            return enc(file(r, ".png", Generators.picturePng(s(r.json, "poemText") + (description.isEmpty() ? "" : "\n" + description))));
        }));
        on("poems/get_poem_analysis_v1", r -> spend(user(r), 0, () -> enc(Generators.analysis(s(r.json, "poemText"), s(r.json, "question")))));
        on("poems/get_enhanced_v3", r -> spend(user(r), 0, () -> enc(Generators.enhance(s(r.json, "text"), r.json.get("poet").getAsInt()))));
        on("poems/get_extended_v3", r -> spend(user(r), 0, () -> enc(Generators.extend(s(r.json, "text"), r.json.get("poet").getAsInt()))));
        on("poems/get_thesaurize", r -> spend(user(r), 0, () -> {
            List<String> words = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(s(r.json, "selectedWordsList")).getAsJsonArray())
                words.add(s(e.getAsJsonObject(), "text"));
            return enc(GSON.toJson(Generators.thesaurize(words)));
        }));
        on("music/get_song_v3", r -> {
            JsonObject u = user(r), j = r.json;
            String lyrics = s(j, "lyrics");
            if (lyrics.length() > MAX_LYRICS) return ERR + " Error: Task ID is null (unexpected EOF): lyrics too long";
            return spend(u, 2, () -> {
                String title = s(j, "title").isEmpty() ? lyrics.trim().split("\n")[0] : s(j, "title");
                JsonObject song = obj("songID", s(j, "songID"), "userID", s(u, "userID"), "taskID", "task" + (++counter),
                        "title", title.length() > 40 ? title.substring(0, 40) : title, "lyrics", lyrics, "musicGenre", s(j, "musicGenre"),
                        "imageUrl", file(r, ".png", Generators.picturePng(lyrics)), "audioUrl", "", "dateAdded", now());
                songs.put(s(j, "songID"), song);
                return enc(GSON.toJson(song));
            });
        });
        on("music/get_complete_song", r -> {
            JsonObject song = songs.get(s(r.json, "songID"));
            if (song == null || !s(song, "userID").equals(s(user(r), "userID"))) return ERR;
            if (s(song, "audioUrl").isEmpty()) song.addProperty("audioUrl", file(r, ".wav", Generators.songWav(s(song, "lyrics"))));
            return GSON.toJson(song);
        });
        on("music/get_song_image", r -> file(r, ".png", Generators.picturePng(s(r.json, "lyrics"))));
        on("books/get_cover_image", r -> file(r, ".png", Generators.picturePng(s(r.json, "poems"),
                covers.merge(s(user(r), "userID") + "|" + s(r.json, "poems"), 1, Integer::sum))));
        on("books/get_book_titles", r -> String.join("\n", Generators.bookTitles(s(r.json, "poems"))));

        //===== LISTS, STORE, DELETE
        on("poems/get_latest_poems_v1", r -> enc(list(poems.values(), r, false)));
        on("poems/get_latest_poem_images_v1", r -> enc(list(poemImages.values(), r, false)));
        on("music/get_latest_songs_v1", r -> enc(list(songs.values(), r, false)));
        on("music/get_earlier_songs", r -> enc(list(songs.values(), r, true)));
        on("books/get_latest_books_v1", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(list(books.values(), r, false)).getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                b.add("poems", GSON.toJsonTree(bookPoems.getOrDefault(s(b, "bookID"), Collections.emptyList())));
                out.add(b);
            }
            return enc(out.toString());
        });
        on("poems/update_poem_v1", r -> {
            JsonObject p = owned(poems, s(r.json, "poemID"), user(r));
            if (p == null) return ERR;
            p.addProperty("poemText", s(r.json, "poemText"));
            return "OK";
        });
        on("poems/delete_poem_v1", r -> delete(poems, s(r.json, "poemID"), user(r)));
        on("music/delete_song_v1", r -> delete(songs, s(r.json, "songID"), user(r)));
        on("poems/delete_poem_image_v1", r -> delete(poemImages, s(r.json, "poemImageID"), user(r)));
        on("poems/add_poem_image_v1", r -> {
            storeImage(r.json.getAsJsonObject("poemImageItem"), user(r));
            return "OK";
        });
        on("books/add_poem_to_book", r -> {
            JsonObject u = user(r), bp = r.json.getAsJsonObject("bookPoemItem");
            if (r.json.has("poemImageItem")) storeImage(r.json.getAsJsonObject("poemImageItem"), u);
            List<JsonObject> list = bookPoems.computeIfAbsent(s(bp, "bookID"), k -> new ArrayList<>());
            list.removeIf(x -> s(x, "poemImageID").equals(s(bp, "poemImageID")));
            list.add(bp);
            return "OK";
        });
        on("books/add_book", r -> {
            JsonObject u = user(r), book = r.json.getAsJsonObject("bookItem");
            books.put(s(book, "bookID"), book);
            List<JsonObject> list = new ArrayList<>();
            if (r.json.has("bookPoems")) for (JsonElement e : r.json.getAsJsonArray("bookPoems")) list.add(e.getAsJsonObject());
            bookPoems.put(s(book, "bookID"), list);
            if (r.json.has("poemImageItems")) for (JsonElement e : r.json.getAsJsonArray("poemImageItems")) storeImage(e.getAsJsonObject(), u);
            return "OK";
        });
        on("books/delete_book", r -> {
            String result = delete(books, s(r.json, "bookID"), user(r));
            if (result.equals("OK")) bookPoems.remove(s(r.json, "bookID"));
            return result;
        });

        //===== POSTS
        on("posts/add_post_v1", r -> {
            JsonObject u = user(r), j = r.json;
            String id = s(j, "contentID");
            JsonObject poem = owned(poems, id, u), image = owned(poemImages, id, u), song = owned(songs, id, u);
            if (poem == null && image == null && song == null) return "No_content_found";
            JsonObject post = obj("postID", s(j, "postID"), "userID", s(u, "userID"), "userName", s(u, "name"), "contentID", id,
                    "themeText", poem != null ? s(poem, "themeText") : song != null ? s(song, "title") : "",
                    "poemText", poem != null ? s(poem, "poemText") : image != null ? s(image, "poemText") : s(song, "lyrics"),
                    "imageUrl", image != null ? s(image, "imageUrl") : song != null ? s(song, "imageUrl") : "", "dateAdded", now());
            post.addProperty("contentType", j.get("contentType").getAsInt());
            posts.put(s(j, "postID"), post);
            return "OK";
        });
        on("posts/get_posts", r -> {
            user(r);
            JsonObject j = r.json;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : posts.values()) {
                String id = s(p, "postID");
                if (reports.getOrDefault(id, Collections.emptySet()).size() >= 3) continue;
                if (!s(j, "singlePostID").isEmpty() && !id.equals(s(j, "singlePostID"))) continue;
                if (!s(j, "requestedUserID").isEmpty() && !s(p, "userID").equals(s(j, "requestedUserID"))) continue;
                JsonObject copy = p.deepCopy();
                copy.addProperty("likes", likes.getOrDefault(id, Collections.emptySet()).size());
                copy.addProperty("dislikes", dislikes.getOrDefault(id, Collections.emptySet()).size());
                list.add(0, copy);
            }
            if (j.get("sortType").getAsInt() == 1) list.sort(Comparator.comparingInt(p -> -p.get("likes").getAsInt()));
            else list.sort(Comparator.comparing((JsonObject p) -> s(p, "dateAdded")).reversed());
            int from = Math.min(j.get("index").getAsInt(), list.size()), limit = j.get("limit").getAsInt();
            JsonObject feed = new JsonObject();
            feed.add("posts", GSON.toJsonTree(list.subList(from, limit > 0 ? Math.min(list.size(), from + limit) : list.size())));
            return enc(feed.toString());
        });
        on("posts/like_post", r -> vote(r, likes, dislikes));
        on("posts/dislike_post", r -> vote(r, dislikes, likes));
        on("posts/report_post", r -> {
            String id = s(r.json, "postID");
            if (!posts.containsKey(id)) return ERR;
            reports.computeIfAbsent(id, k -> new HashSet<>()).add(s(user(r), "userID"));
            return keep(reportMessages, r.json);
        });
        on("posts/remove_post", r -> delete(posts, s(r.json, "postID"), user(r)));

        //===== BILLING STAND-IN: NO STORE HERE, NOTHING IS EVER PAID
        on("billing/confirm_subscription", r -> "purchase_not_verified");
        on("billing/confirm_melodify_credits", r -> "purchase_not_verified");
        on("billing/has_purchased", r -> "false");
        on("billing/subscription_event", r -> keep(subscriptionEvents, r.json));
        on("music/can_buy_melodify_credits", r -> {
            user(r);
            int credits = r.json.get("credits").getAsInt();
            return credits == 10 || credits == 50 ? "OK" : ERR; // the packs the app sells
        });

        //===== SYSTEM
        on("system/get_version", r -> String.valueOf(appVersion));
        on("music/status", r -> musicStatus);
    }

    private void on(String path, Handler handler) {
        routes.put("/poemify/" + path + ".php", handler);
    }

    //===== HTTP
    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "text/plain; charset=utf-8", answer = null;
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                out = files.computeIfAbsent(path.substring(7), BackendServer::preview);
                type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
                if (out == null) { status = 404; out = new byte[0]; }
            } else {
                Handler handler = routes.get(path);
                if (handler == null) { status = 404; answer = "Not found"; }
                else {
                    Req r = new Req();
                    r.host = ex.getRequestHeaders().getFirst("Host");
                    r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    r.body = ex.getRequestBody().readAllBytes();
                    if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
                            int i = pair.indexOf('=');
                            if (i > 0) r.form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                        }
                    }
                    if (r.form.containsKey("encryptedJson")) {
                        String json = dec(r.form.get("encryptedJson"));
                        r.json = json.trim().startsWith("{") ? JsonParser.parseString(json).getAsJsonObject() : obj("userID", json);
                    }
                    try {
                        answer = handler.handle(r);
                        status = r.status;
                    } catch (Exception e) {
                        System.err.println("Backend stand-in " + path + ": " + e);
                    }
                    if (answer == null) answer = ERR;
                }
                out = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            System.err.println("Backend stand-in " + path + ": " + e);
            out = ERR.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    //===== users/upload_profile_image.php: multipart parts "sender_information" (JSON with userID) and "file"
    private String uploadProfileImage(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!b.find()) return "{\"success\":false,\"message\":\"not multipart\"}";
        String userID = null, name = null;
        byte[] data = null;
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (headers.contains("name=\"sender_information\"")) {
                userID = s(JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject(), "userID");
            } else if (headers.contains("name=\"file\"")) {
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                name = f.find() ? f.group(1) : "";
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        JsonObject u = userID == null ? null : users.get(userID);
        if (u == null || data == null) return "{\"success\":false,\"message\":\"no user or no file\"}";
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
        String url = file(r, ext, data);
        u.addProperty("profileImageUrl", url);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", url);
        return answer.toString();
    }

    //===== PREVIEW SONGS OF data.MusicData: /files/preview_N.png and .wav, made on first request
    private static final String[][] PREVIEWS = {
            {"Morning Harbor", "The boats wake slow in the harbor light\nGulls write circles over the bay\nI hold the rope you tied last night\nAnd sing the fog away"},
            {"City of Neon", "Neon rivers on the avenue\nEvery window hums a different tune\nDance with me until the sky turns blue\nWe are brighter than the moon"},
            {"Slow Rain", "Slow rain on the window pane\nCoffee cooling by the door\nPages turning, none the same\nQuiet like the night before"}};

    private static byte[] preview(String name) {
        Matcher m = Pattern.compile("preview_([1-3])\\.(png|wav)").matcher(name);
        if (!m.matches()) return null;
        String[] song = PREVIEWS[Integer.parseInt(m.group(1)) - 1];
        return m.group(2).equals("wav") ? Generators.songWav(song[1]) : Generators.picturePng(song[0] + "\n" + song[1]);
    }

    //===== SHARED HELPERS
    private JsonObject login(String email) {
        for (JsonObject u : users.values()) if (s(u, "email").equals(email)) return u;
        String id = "u" + System.currentTimeMillis() + (++counter);
        JsonObject u = obj("userID", id, "name", email.contains("@") ? email.substring(0, email.indexOf('@')) : email, "email", email,
                "profileImageUrl", "", "dateAdded", now());
        u.addProperty("freeCredits", FREE_CREDITS);
        u.addProperty("premiumCredits", 0);
        u.addProperty("melodifyCredits", 0);
        u.addProperty("subscription", false);
        users.put(id, u);
        return u;
    }

    /** The user from "encryptedUID" (decrypted), "userID", or the userID of a user or book JSON; throws when unknown. */
    private JsonObject user(Req r) {
        JsonObject j = r.json == null ? new JsonObject() : r.json;
        String id = j.has("encryptedUID") ? dec(s(j, "encryptedUID")) : j.has("userID") ? s(j, "userID")
                : j.has("userItem") ? s(j.getAsJsonObject("userItem"), "userID") : j.has("bookItem") ? s(j.getAsJsonObject("bookItem"), "userID")
                : r.form.containsKey("encryptedUID") ? dec(r.form.get("encryptedUID")) : null;
        JsonObject u = id == null ? null : users.get(id);
        if (u == null) throw new IllegalStateException("unknown user");
        return u;
    }

    /** kind 0: text (subscriber free, else premium, else free credit), 1: picture (subscriber free, else premium), 2: song (Melodify credit). */
    private String spend(JsonObject u, int kind, Callable<String> work) throws Exception {
        boolean sub = u.get("subscription").getAsBoolean();
        String field = kind == 2 ? "melodifyCredits" : sub ? null : u.get("premiumCredits").getAsInt() > 0 ? "premiumCredits"
                : kind == 0 ? "freeCredits" : "";
        if (field != null && (field.isEmpty() || u.get(field).getAsInt() <= 0)) return ERR;
        if (field != null) add(u, field, -1);
        try {
            return work.call();
        } catch (Exception e) {
            if (field != null) add(u, field, 1);
            throw e;
        }
    }

    private boolean promoValid(JsonObject u, String code) {
        String owner = null;
        for (Map.Entry<String, String> e : promoCodes.entrySet()) if (e.getValue().equalsIgnoreCase(code.trim())) owner = e.getKey();
        return owner != null && !owner.equals(s(u, "userID")) && !promoRewarded.contains(s(u, "userID"));
    }

    private String vote(Req r, Map<String, Set<String>> votes, Map<String, Set<String>> opposite) {
        String postID = s(r.json, "postID"), userID = s(user(r), "userID");
        if (!posts.containsKey(postID)) return ERR;
        votes.computeIfAbsent(postID, k -> new HashSet<>()).add(userID);
        opposite.getOrDefault(postID, new HashSet<>()).remove(userID);
        return "OK";
    }

    private void storeImage(JsonObject image, JsonObject u) {
        image.addProperty("userID", s(u, "userID"));
        poemImages.put(s(image, "poemImageID"), image);
    }

    private static JsonObject owned(Map<String, JsonObject> items, String id, JsonObject u) {
        JsonObject item = items.get(id);
        return item != null && s(item, "userID").equals(s(u, "userID")) ? item : null;
    }

    private static String delete(Map<String, JsonObject> items, String id, JsonObject u) {
        return owned(items, id, u) != null && items.remove(id) != null ? "OK" : ERR;
    }

    private static String keep(List<JsonObject> list, JsonObject item) {
        list.add(item);
        return "OK";
    }

    /** The user's items, newest first, after (or, earlier, before) the request's dateAdded, at most limit (<= 0: all). */
    private String list(Collection<JsonObject> items, Req r, boolean earlier) {
        String uid = s(user(r), "userID"), date = s(r.json, "dateAdded");
        int limit = r.json.has("limit") ? r.json.get("limit").getAsInt() : 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            int c = s(item, "dateAdded").compareTo(date);
            if (s(item, "userID").equals(uid) && (date.isEmpty() || (earlier ? c < 0 : c > 0))) out.add(0, item);
        }
        out.sort(Comparator.comparing((JsonObject i) -> s(i, "dateAdded")).reversed());
        return GSON.toJson(limit > 0 && out.size() > limit ? out.subList(0, limit) : out);
    }

    private String file(Req r, String ext, byte[] data) {
        String name = "f" + (++counter) + ext;
        files.put(name, data);
        return "http://" + r.host + "/files/" + name;
    }

    private static void add(JsonObject u, String field, int n) {
        u.addProperty(field, u.get(field).getAsInt() + n);
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String enc(String text) {
        return AndroidAESCipher.encrypt(text);
    }

    private static String dec(String text) {
        String plain = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), text);
        if (plain == null) throw new IllegalArgumentException("not encrypted with the app key");
        return plain;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
