/*
 * Keeps the signed-in user as JSON in FastStorage under "user" and refreshes it from the backend.
 * Credits are spent by canGenerate, which reloads the stored counts, takes a premium credit before
 * a free one and saves. If generation then fails, onGenerateFailRestoreCredits gives back the
 * credit taken by that same object. IDs are derived from userID for paths, and encrypted forms of
 * userID or of the whole user are produced for requests.
 */
package com.app.poemify.model;

import com.app.poemify.cloud.AndroidAESCipher;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.helper.UpgradePlanHelper;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.main.MainActivity;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;

public class UserItem {
    private String userID;
    private String name;
    private String email;
    private int freeCredits;
    private int premiumCredits;
    private int melodifyCredits;
    private boolean subscription;
    private String profileImageUrl;
    private String dateAdded;

    // What the last canGenerate spent: 0 nothing, 1 a premium credit, 2 a free credit.
    private transient int lastSpentCredit;

    //===== STORED USER
    public static UserItem getUser() {
        // Answers null when no user is stored or the stored JSON is malformed.
        return getFromJson(FastStorage.getString("user"));
    }

    public static void save(UserItem userItem) {
        FastStorage.save(null, "user", userItem);
    }

    /**
     * Refreshes the stored user from the backend and stores it. On failure the stored user is
     * answered.
     */
    public static void getOnlineUser(PostTaskListener<UserItem> listener) {
        // Read before the request, so a failed refresh can still answer the last stored user.
        UserItem stored = getUser();
        CloudManager.getUser(stored, user -> {
            if (user != null) save(user);
            listener.onPostTask(user != null ? user : stored);
        });
    }

    //===== CREDITS
    public static boolean isPremium() {
        UserItem user = getUser();
        // No stored user counts as not premium.
        return user != null && (user.subscription || user.premiumCredits > 0);
    }

    /**
     * Spends from the stored user's current credits, copied into user first. Subscribers always
     * may. Otherwise a premium credit is spent, else a free credit, and the user is stored. With
     * none the upgrade dialog shows and false is answered.
     */
    public static boolean canGenerate(MainActivity activity, UserItem user) {
        // Reloading from storage makes a stale user object spend from the current counts. For
        // example, stored premium 2 and free 5 become premium 1 and free 5, with lastSpentCredit
        // 1.
        UserItem stored = getUser();
        user.subscription = stored.subscription;
        user.premiumCredits = stored.premiumCredits;
        user.freeCredits = stored.freeCredits;
        user.lastSpentCredit = 0;
        // Subscribers spend nothing and are not saved again; lastSpentCredit stays 0, so a later
        // restore does nothing.
        if (user.subscription) return true;

        if (user.premiumCredits > 0) {
            user.premiumCredits--;
            user.lastSpentCredit = 1;
        } else if (user.freeCredits > 0) {
            user.freeCredits--;
            user.lastSpentCredit = 2;
        } else {
            // If the user accepts the dialog, the pro promo screen opens; either way this call
            // answers false.
            UpgradePlanHelper.show(activity, false, result -> {
                if (result) ProPromoFragment.go(activity);
            });
            return false;
        }
        save(user);
        return true;
    }

    /**
     * Returns only the credit recorded by canGenerate, then resets the record, so a second call
     * does nothing. For example, after a free credit is spent, free goes from 4 back to 5.
     */
    public void onGenerateFailRestoreCredits() {
        if (lastSpentCredit == 1) premiumCredits++;
        else if (lastSpentCredit == 2) freeCredits++;
        else return;
        lastSpentCredit = 0;
        save(this);
    }

    public boolean hasMelodifyCredits() {
        return melodifyCredits > 0;
    }

    //===== IDS
    public String getUserIDClearedForPath() {
        // Drops every character outside letters, digits, underscore and hyphen; for example,
        // "a.b@c-1" becomes "abc-1".
        return userID.replaceAll("[^A-Za-z0-9_-]", "");
    }

    public String getEncryptedUID() {
        return AndroidAESCipher.encrypt(userID);
    }

    /**
     * Includes every non-transient field, credits among them.
     */
    public String getEncryptedJson() {
        return AndroidAESCipher.encrypt(new Gson().toJson(this));
    }

    public static UserItem getFromJson(String json) {
        try {
            return new Gson().fromJson(json, UserItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    //===== GETTERS
    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasSubscription() {
        return subscription;
    }

    public int getPremiumCredits() {
        return premiumCredits;
    }

    public int getFreeCredits() {
        return freeCredits;
    }

    public int getMelodifyCredits() {
        return melodifyCredits;
    }
}
