/*
 * Groups the app's backend calls into static methods, each sending one POST and reporting the
 * outcome through a callback. Most methods first read the current user from UserItem.getUser().
 * They pack their arguments into a small private holder class, serialize it to JSON with Gson, and
 * encrypt that JSON with AndroidAESCipher. The result is posted as the form field encryptedJson
 * through AndroidNetworking. Replies arrive as text in a StringRequestListener; some are decrypted
 * with AndroidAESCipher.getKey() first, and most count as failed when they contain the marker
 * Error3141592. Profile images go through a Retrofit multipart upload instead, whose outcome is
 * also broadcast on EventBus.
 */
package com.app.poemify.cloud;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.app.poemify.R;
import com.app.poemify.cloud.upload.EventModel;
import com.app.poemify.cloud.upload.ImageSenderInfo;
import com.app.poemify.cloud.upload.ResponseModel;
import com.app.poemify.cloud.upload.RetrofitApiClient;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.main.MainActivity;
import com.app.poemify.model.BookItem;
import com.app.poemify.model.BookPoemItem;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.PostDislikeItem;
import com.app.poemify.model.PostItem;
import com.app.poemify.model.PostLikeItem;
import com.app.poemify.model.PurchaseItem;
import com.app.poemify.model.SongItem;
import com.app.poemify.model.ThesaurizeWordItem;
import com.app.poemify.model.UserItem;
import com.app.poemify.shortcuts.S;
import com.app.poemify.utils.FastD;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Print;
import com.app.poemify.utils.Utils;
import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Holds no state of its own: every member is static, so calls need no instance. Requests are
 * independent of one another apart from what they read from or write to UserItem, FastD,
 * FastStorage and PurchaseItem.
 */
public class CloudManager {

    //google login
    //get user
    public static void loginUserWithGoogle(Context context, String userID, PostTaskListener<UserItem> listener) {
        // Signs in with a Google-supplied identifier: the value passed as userID travels under the
        // idToken key of the encrypted payload, next to the app language. The reply is decrypted
        // and parsed into a UserItem. The listener receives null on a network error, when
        // decryption yields null, or when the text carries the error marker.
        Print.e("loginUserWithGoogle");

        String language = FastD.getAppLanguage(context);
        // A null app language falls back to "en", so the language key is never null in the
        // payload.
        String encryptedJson = GoogleLoginEncrypter.encrypt(userID, language == null ? "en" : language);


        // setTag("uex") groups this request with every other AndroidNetworking request in this
        // class, since they all use the same tag, so the library can cancel them together by that
        // tag. HIGH priority asks the library to schedule it ahead of lower-priority work such as
        // getPoemAnalysis.
        AndroidNetworking.post("https://backend.example/poemify/users/google_login_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("loginUserWithGoogle encrypted response: " + encryptedResponse);

                        // The reply body is itself encrypted; the key from
                        // AndroidAESCipher.getKey() turns it back into JSON before any check runs,
                        // so the marker test below sees plain text.
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("loginUserWithGoogle decrypted response: " + response);

                        // Null from decryption and any text containing the marker both count as
                        // failure. The marker test is a substring match anywhere in the text, not
                        // an equality check.
                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // UserItem.getFromJson builds the user object handed to the caller;
                            // this method stores nothing itself.
                            UserItem userItem = UserItem.getFromJson(response);
                            listener.onPostTask(userItem);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network failures and error status replies land here; the caller still
                        // gets exactly one callback, with null, before the stack trace is printed.
                        CloudMain.printError(error, "loginUserWithGoogle");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Payload holder for Google sign-in. Gson writes its two fields as the JSON keys idToken and
     * language, so renaming either field changes what the server receives.
     */
    private static class GoogleLoginEncrypter {
        private String idToken;
        private String language;


        public GoogleLoginEncrypter(String idToken, String language) {
            this.idToken = idToken;
            this.language = language;
        }


        /**
         * Builds a throwaway instance only to serialize it. The returned string is the encrypted
         * JSON, not the JSON itself, ready to post as encryptedJson.
         */
        public static String encrypt(String idToken, String language) {
            return AndroidAESCipher.encrypt(new GoogleLoginEncrypter(idToken, language).getGson());
        }


        /**
         * Gson reflects over the declared instance fields, so the key names come straight from the
         * field names above; static members are not serialized.
         */
        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //login verification code
    //get user
    public static void loginWithVerificationCode(Context context, String code, String email, String userID, PostTaskListener<UserItem> listener) {
        // Email-code sign-in: sends the email, the code, an optional existing user id and the
        // language. It then decrypts and parses the reply the same way loginUserWithGoogle does,
        // with null for every failure path.
        Print.e("loginWithVerificationCode");

        // Gson leaves null fields out of the JSON by default, so a missing userID becomes "" to
        // keep the userID key present in the payload.
        userID = userID == null ? "" : userID;
        String language = FastD.getAppLanguage(context);
        String encryptedJson = VerifyEmailEncrypter.encrypt(email, code, userID, language == null ? "en" : language);


        AndroidNetworking.post("https://backend.example/poemify/users/verification_code_login_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("loginWithVerificationCode encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("loginWithVerificationCode decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            UserItem userItem = UserItem.getFromJson(response);
                            listener.onPostTask(userItem);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "loginWithVerificationCode");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys email, verificationCode, userID and language. Its static encrypt
     * takes the email before the code, the same order as the constructor, so call sites must keep
     * that order.
     */
    private static class VerifyEmailEncrypter {
        private String email;
        private String verificationCode;
        private String userID;
        private String language;


        public VerifyEmailEncrypter(String email, String verificationCode, String userID, String language) {
            this.email = email;
            this.verificationCode = verificationCode;
            this.userID = userID;
            this.language = language;
        }


        public static String encrypt(String email, String verificationCode, String userID, String language) {
            return AndroidAESCipher.encrypt(new VerifyEmailEncrypter(email, verificationCode, userID, language).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get verification code
    public static void getVerificationCode(String email, PostTaskListener<Boolean> listener) {
        // Only the bare email string is encrypted, with no JSON wrapper, and it goes out under the
        // field name encryptedEmail rather than encryptedJson.
        String encryptedEmail = AndroidAESCipher.encrypt(email);

        AndroidNetworking.post("https://backend.example/poemify/users/get_verification_code.php")
                .addBodyParameter("encryptedEmail", encryptedEmail)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getVerificationCode response: " + response);

                        // This reply is read as plain text, not decrypted. Any body without the
                        // error marker, even an empty one, reports true to the listener.
                        if (response == null || response.contains("Error3141592")) listener.onPostTask(false);
                        else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "getVerificationCode");
                        error.printStackTrace();
                    }
                });
    }

    //check promo code
    public static void checkPromoCode(String promoCode, PostTaskListener<String> listener) {
        // Needs a stored user: without one the listener gets null at once and no request is made.
        // Otherwise the user's plain id (getUserID, not getEncryptedUID) and the code travel
        // together inside the encrypted JSON.
        Print.e("checkPromoCode");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String userID = userItem.getUserID();
        String encryptedJson = CheckPromoEncrypter.encrypt(userID, promoCode);

        AndroidNetworking.post("https://backend.example/poemify/promo/check_promo_code.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("checkPromoCode response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // The raw, undecrypted reply text is passed through unchanged;
                            // interpreting it is left to the caller.
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "checkPromoCode");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID and promoCode.
     */
    private static class CheckPromoEncrypter {
        private String userID;
        private String promoCode;


        public CheckPromoEncrypter(String userID, String promoCode) {
            this.userID = userID;
            this.promoCode = promoCode;
        }


        public static String encrypt(String userID, String promoCode) {
            return AndroidAESCipher.encrypt(new CheckPromoEncrypter(userID, promoCode).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }


    //set promo reward
    public static void setPromoReward(MainActivity mainActivity, String promoCode) {
        // Fire-and-forget: with no stored user it returns silently, and there is no listener. The
        // only visible effect of a reply is the FastStorage flag set in onResponse.
        Print.e("setPromoReward");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }


        // The whole UserItem is embedded, so Gson serializes all of its non-transient fields under
        // the userItem key, next to promoCode.
        String encryptedJson = PromoRewardEncrypter.encrypt(userItem, promoCode);

        AndroidNetworking.post("https://backend.example/poemify/promo/set_promo_reward.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("setPromoReward response: " + response);

                        // Runs for any reply body, including one with the error marker, so
                        // promocodechecked becomes 1 whenever the server answers. It stays unset
                        // only when onError fires instead.
                        FastStorage.save(mainActivity, "promocodechecked", 1);
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "setPromoReward");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userItem (a nested object) and promoCode.
     */
    private static class PromoRewardEncrypter {
        private UserItem userItem;
        private String promoCode;


        public PromoRewardEncrypter(UserItem userItem, String promoCode) {
            this.userItem = userItem;
            this.promoCode = promoCode;
        }


        public static String encrypt(UserItem userItem, String promoCode) {
            return AndroidAESCipher.encrypt(new PromoRewardEncrypter(userItem, promoCode).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get poet event premium credits
    public static void getPoetEventPremiumsCredits(String poetName, String date, PostTaskListener<Boolean> listener) {
        // With no stored user the method returns before posting and the listener is not called.
        Print.e("getPoetEventPremiumsCredits");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }


        // Appends the current year with a slash: a date argument D becomes "D/" followed by
        // Utils.getThisYear(), and that combined string is what travels as poetDate.
        date += "/" + Utils.getThisYear();
        String encryptedJson = PoetEventEncrypter.encrypt(userItem.getUserID(), poetName, date);

        AndroidNetworking.post("https://backend.example/poemify/promo/get_poet_event_credits.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getPoetEventPremiumsCredits response: " + response);

                        // Any reply counts as success; the body is only logged, not checked for
                        // the error marker. Only a network error yields false.
                        listener.onPostTask(true);
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "getPoetEventPremiumsCredits");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID, poetName and poetDate, where poetDate already carries the
     * appended year.
     */
    private static class PoetEventEncrypter {
        private String userID;
        private String poetName;
        private String poetDate;


        public PoetEventEncrypter(String userID, String poetName, String poetDate) {
            this.userID = userID;
            this.poetName = poetName;
            this.poetDate = poetDate;
        }


        public static String encrypt(String userID, String poetName, String poetDate) {
            return AndroidAESCipher.encrypt(new PoetEventEncrypter(userID, poetName, poetDate).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //contact us
    public static void contactUs(String email, String message, PostTaskListener<Boolean> listener) {
        // Sends the message with the contact email and the full UserItem. With no stored user it
        // returns without a request and without calling the listener.
        Print.e("setPromoReward");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }


        // The email and message are passed in email-then-message order, matching
        // ContactEncrypter.encrypt's parameters; the constructor stores each into its own field.
        String encryptedJson = ContactEncrypter.encrypt(userItem, email, message);

        AndroidNetworking.post("https://backend.example/poemify/contact/contact_us.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("setPromoReward response: " + response);

                        // Any reply is treated as delivered and the body is not checked for the
                        // marker; only onError yields false.
                        listener.onPostTask(true);
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "setPromoReward");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userItem (the whole object), message, email and version.
     */
    private static class ContactEncrypter {
        private UserItem userItem;
        private String message;
        private String email;
        private String version;


        public ContactEncrypter(UserItem userItem, String email, String message) {
            this.userItem = userItem;
            this.message = message;
            this.email = email;
            // The version label is fixed here in the constructor, not supplied by callers, so
            // every contact payload carries the same value.
            this.version = "Version 3.2.2.68";
        }


        public static String encrypt(UserItem userItem, String email, String message) {
            return AndroidAESCipher.encrypt(new ContactEncrypter(userItem, email, message).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //update user name
    public static void updateUserName(UserItem userItem, PostTaskListener<Boolean> listener) {
        // UserItem.getEncryptedJson supplies the complete encrypted payload, so UserItem alone
        // decides what the server sees. No stored-user check is made; the caller provides the item
        // and it must be non-null.
        Print.e("updateUserName");

        String encryptedJson = userItem.getEncryptedJson();

        AndroidNetworking.post("https://backend.example/poemify/users/update_username_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("updateUserName response: " + response);

                        // True for any reply lacking the error marker; a null body is treated as
                        // failure.
                        if (response == null || response.contains("Error3141592")) listener.onPostTask(false);
                        else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "updateUserName");
                        listener.onPostTask(false);
                        error.printStackTrace();
                    }
                });

    }

    //update poem. meaning user edit poem
    public static void updatePoem(PoemItem poemItem) {
        // Pushes edited text for an existing poem id. The result is only logged and there is no
        // listener, so callers get no confirmation. With no stored user nothing is sent.
        Print.e("updatePoem");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }


        // This payload identifies the user by UserItem.getEncryptedUID(), unlike checkPromoCode,
        // which sends the plain id inside the encrypted JSON.
        String encryptedJson = UpdatePoemEncrypter.getEncryptedJson(userItem.getEncryptedUID(), poemItem.getPoemID(), poemItem.getPoemText());
        AndroidNetworking.post("https://backend.example/poemify/poems/update_poem_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        Print.e("updatePoem response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "updatePoem");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemID and poemText. Its factory is named
     * getEncryptedJson rather than encrypt but works the same way.
     */
    private static class UpdatePoemEncrypter {
        private String encryptedUID;
        private String poemID;
        private String poemText;


        public UpdatePoemEncrypter(String encryptedUID, String poemID, String poemText) {
            this.encryptedUID = encryptedUID;
            this.poemID = poemID;
            this.poemText = poemText;
        }


        /**
         * Serializes a fresh instance and encrypts the JSON in one step; the caller posts the
         * result as is.
         */
        public static String getEncryptedJson(String encryptedUID, String poemID, String poemText) {
            return AndroidAESCipher.encrypt(new UpdatePoemEncrypter(encryptedUID, poemID, poemText).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get promo code
    public static void getPromoCode(UserItem userItem, PostTaskListener<String> listener) {
        // Same request shape as updateUserName, but the listener receives the raw reply text, or
        // null on failure, rather than a boolean.
        Print.e("getPromoCode");

        String encryptedJson = userItem.getEncryptedJson();

        AndroidNetworking.post("https://backend.example/poemify/promo/get_promo_code.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getPromoCode response: " + response);

                        // A null body or one containing the marker maps to null; anything else is
                        // passed on verbatim.
                        if (response == null || response.contains("Error3141592")) listener.onPostTask(null);
                        else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getPromoCode");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //watch ad
    public static void watchAdReward(String ad_token, PostTaskListener<Boolean> listener) {
        // The ad token is encrypted on its own, not wrapped in JSON, yet still sent under the
        // field name encryptedJson.
        Print.e("watchAdReward");

        // A null token becomes "" so the cipher always receives a string.
        ad_token = ad_token == null ? "" : ad_token;

        String encryptedJson = AndroidAESCipher.encrypt(ad_token);

        AndroidNetworking.post("https://backend.example/poemify/credits/on_watch_ad_credits.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("watchAdReward response: " + response);

                        if (response == null || response.contains("Error3141592")) listener.onPostTask(false);
                        else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "watchAdReward");
                        error.printStackTrace();
                    }
                });
    }


    //get user
    public static void getUser(UserItem userItem, PostTaskListener<UserItem> listener) {
        // Refreshes a user from the server: the encrypted UserItem goes out and a decrypted,
        // parsed UserItem comes back, or null on any failure. The argument object is not modified.
        Print.e("getUser");

        String encryptedJson = userItem.getEncryptedJson();

        AndroidNetworking.post("https://backend.example/poemify/users/get_user_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getUser encrypted response: " + encryptedResponse);

                        // Decryption uses the same key source as the login calls; a null result
                        // flows into the failure branch below.
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getUser decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // This local userItem shadows the method parameter; the caller sees
                            // the new object only through the listener.
                            UserItem userItem = UserItem.getFromJson(response);
                            listener.onPostTask(userItem);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getUser");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }


    //update Firebase Token
    public static void updateFirebaseToken(UserItem userItem, String firebaseToken, PostTaskListener<Boolean> listener) {
        // Unlike most calls, sends two separate form fields: the id already encrypted by UserItem,
        // and the token encrypted here on its own.
        Print.e("updateFirebaseToken");
        String encryptedUID = userItem.getEncryptedUID();
        String encryptedFirebaseToken = AndroidAESCipher.encrypt(firebaseToken);

        // Neither field is JSON. The server receives encryptedUID and encryptedFirebaseToken side
        // by side, with no encryptedJson field.
        AndroidNetworking.post("https://backend.example/poemify/users/update_firebase_token.php")
                .addBodyParameter("encryptedUID", encryptedUID)
                .addBodyParameter("encryptedFirebaseToken", encryptedFirebaseToken)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("updateFirebaseToken response: " + response);

                        if (response == null || response.contains("Error3141592")) listener.onPostTask(false);
                        else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "updateFirebaseToken");
                        listener.onPostTask(false);
                        error.printStackTrace();
                    }
                });
    }

    //update user
    public static void updateUser(UserItem user, PostTaskListener<Boolean> listener) {
        // Uses the same getEncryptedJson payload as updateUserName, posted to a different
        // endpoint. The reply is not decrypted, and the listener gets false for null or marked
        // replies.
        Print.e("updateUser");

        String encryptedJson = user.getEncryptedJson();

        AndroidNetworking.post("https://backend.example/poemify/users/update_user_v2.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("updateUser response: " + response);

                        if (response == null || response.contains("Error3141592")) listener.onPostTask(false);
                        else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "updateUser");
                        listener.onPostTask(false);
                        error.printStackTrace();
                    }
                });
    }

    //delete poem
    public static void deletePoem(String poemID) {
        // Fire-and-forget delete keyed by poem id and the current encrypted uid. It returns
        // silently with no stored user and reports nothing back.
        Print.e("deletePoem " + poemID);

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // Builds the payload from getEncryptedUID(), so the user id inside the JSON is already
        // encrypted before the whole JSON is encrypted again.
        String encryptedJson = DeletePoemEncrypter.encrypt(userItem.getEncryptedUID(), poemID);

        AndroidNetworking.post("https://backend.example/poemify/poems/delete_poem_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("deletePoem response: " + response);
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "deletePoem");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID and poemID.
     */
    private static class DeletePoemEncrypter {
        private String encryptedUID;
        private String poemID;


        public DeletePoemEncrypter(String encryptedUID, String poemID) {
            this.encryptedUID = encryptedUID;
            this.poemID = poemID;
        }


        public static String encrypt(String encryptedUID, String poemID) {
            return AndroidAESCipher.encrypt(new DeletePoemEncrypter(encryptedUID, poemID).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //delete song
    public static void deleteSong(String songID) {
        // Same shape as deletePoem but for a song id and its own endpoint. With no user nothing is
        // sent, and the outcome is only logged.
        Print.e("deleteSong");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        String encryptedJson = DeleteSongEncrypter.encrypt(userItem.getEncryptedUID(), songID);

        AndroidNetworking.post("https://backend.example/poemify/music/delete_song_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("deleteSong response: " + response);
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "deleteSong");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID and songID.
     */
    private static class DeleteSongEncrypter {
        private String encryptedUID;
        private String songID;


        public DeleteSongEncrypter(String encryptedUID, String songID) {
            this.encryptedUID = encryptedUID;
            this.songID = songID;
        }


        public static String encrypt(String encryptedUID, String songID) {
            return AndroidAESCipher.encrypt(new DeleteSongEncrypter(encryptedUID, songID).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //add poem image
    public static void addPoemImage(PoemImageItem poemImageItem, PostTaskListener<Boolean> listener) {
        // The item must be non-null: its id is read for logging before anything else. With no
        // stored user the method returns and the listener is not called.
        Print.e("addPoemImage " + poemImageItem.getPoemImageID());

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // The whole PoemImageItem is embedded under the poemImageItem key, so every serializable
        // field of it reaches the server.
        String encryptedJson = AddPoemImageEncryper.encrypt(userItem.getEncryptedUID(), poemImageItem);

        AndroidNetworking.post("https://backend.example/poemify/poems/add_poem_image_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addPoemImage response: " + response);

                        // Success is the absence of the error marker in the plain, undecrypted
                        // reply.
                        if (response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "addPoemImage");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID and poemImageItem, the latter as a nested object.
     */
    private static class AddPoemImageEncryper {
        private String encryptedUID;
        private PoemImageItem poemImageItem;


        public AddPoemImageEncryper(String encryptedUID, PoemImageItem poemImageItem) {
            this.encryptedUID = encryptedUID;
            this.poemImageItem = poemImageItem;
        }


        public static String encrypt(String encryptedUID, PoemImageItem poemImageItem) {
            return AndroidAESCipher.encrypt(new AddPoemImageEncryper(encryptedUID, poemImageItem).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //delete poem image
    public static void deletePoemImage(String poemImageID) {
        // Fire-and-forget removal of one poem image for the current user. With no user nothing is
        // sent, and the outcome is only logged.
        Print.e("deletePoemImage");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        String encryptedJson = DeletePoemImageEncrypter.encrypt(userItem.getEncryptedUID(), poemImageID);

        AndroidNetworking.post("https://backend.example/poemify/poems/delete_poem_image_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("deletePoemImage response: " + response);
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "deletePoemImage");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID and poemImageID.
     */
    private static class DeletePoemImageEncrypter {
        private String encryptedUID;
        private String poemImageID;


        public DeletePoemImageEncrypter(String encryptedUID, String poemImageID) {
            this.encryptedUID = encryptedUID;
            this.poemImageID = poemImageID;
        }


        public static String encrypt(String encryptedUID, String poemImageID) {
            return AndroidAESCipher.encrypt(new DeletePoemImageEncrypter(encryptedUID, poemImageID).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }


    //get poem
    public static void getPoem(String encryptedUID, String themeText, String theme, int poet, int poetryStyle, String audience, String musicGenre, int occurrences, PostTaskListener<String> listener) {
        // Requests a generated poem from the given settings. The caller passes the encrypted uid
        // directly, so this method does not consult UserItem. The decrypted reply text reaches the
        // listener unchanged, or null on failure.
        Print.e("getPoem");

        // A null genre becomes "" so the musicGenres key stays in the JSON instead of being
        // dropped by Gson.
        musicGenre = musicGenre == null ? "" : musicGenre;

        // Arguments go to PoemEncrypter.encrypt positionally, so its parameter order decides which
        // key each value lands under.
        String encryptedJson = PoemEncrypter.encrypt(encryptedUID, themeText, theme, poet, poetryStyle, audience, musicGenre, occurrences);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_poem_v5.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getPoem encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getPoem decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getPoem");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemID, themeText, poet, poetryStyle, occurrences,
     * languageCode and musicGenres. poet, poetryStyle and occurrences are JSON numbers; the rest
     * are strings.
     */
    private static class PoemEncrypter {
        private String encryptedUID;
        private String poemID;
        private String themeText;
        private int poet;
        private int poetryStyle;
        private int occurrences;
        private String languageCode;
        private String musicGenres;


        public PoemEncrypter(String encryptedUID, String poemID, String themeText, int poet, int poetryStyle, String languageCode, String musicGenres, int occurrences) {
            this.encryptedUID = encryptedUID;
            this.poemID = poemID;
            this.themeText = themeText;
            this.poet = poet;
            this.poetryStyle = poetryStyle;
            this.occurrences = occurrences;
            this.languageCode = languageCode;
            this.musicGenres = musicGenres;
        }


        public static String encrypt(String encryptedUID, String poemID, String themeText, int poet, int poetryStyle, String languageCode, String musicGenres, int occurrences) {
            return AndroidAESCipher.encrypt(new PoemEncrypter(encryptedUID, poemID, themeText, poet, poetryStyle, languageCode, musicGenres, occurrences).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get poem image
    public static void getPoemImage(String encryptedUID, String poemText, String sentiment, PostTaskListener<String> listener) {
        // Asks for an image matching the poem text. A null sentiment becomes "" so the description
        // key it is sent under stays present.
        sentiment = sentiment == null ? "" : sentiment;

        // The sentiment argument is stored in ImagifyEncrypter's description field, so the server
        // reads it under the key description.
        String encryptedJson = ImagifyEncrypter.encrypt(encryptedUID, poemText, sentiment);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_poem_image_v2.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getPoemImage encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getPoemImage decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(null);
                        CloudMain.printError(error, "getPoemImage");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemText and description.
     */
    private static class ImagifyEncrypter {
        private String encryptedUID;
        private String poemText;
        private String description;


        public ImagifyEncrypter(String encryptedUID, String poemText, String description) {
            this.encryptedUID = encryptedUID;
            this.poemText = poemText;
            this.description = description;
        }


        public static String encrypt(String encryptedUID, String poemText, String description) {
            return AndroidAESCipher.encrypt(new ImagifyEncrypter(encryptedUID, poemText, description).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get poem analysis
    public static void getPoemAnalysis(String encryptedUID, String poemText, String question, String languageCode, PostTaskListener<String> listener) {
        // Asks a question about a poem; the decrypted answer text, or null, goes to the listener.
        Print.e("getPoemAnalysis");

        // The question is optional: null becomes "" so the question key survives serialization.
        question = question == null ? "" : question;

        String encryptedJson = PoemAnalysisEncrypter.encrypt(encryptedUID, poemText, question, languageCode);

        // The only request here given Priority.LOW, so the library may run it after the
        // HIGH-priority calls queued alongside it.
        AndroidNetworking.post("https://backend.example/poemify/poems/get_poem_analysis_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getPoemAnalysis encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getPoemAnalysis decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getPoemAnalysis");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemText, question and languageCode.
     */
    private static class PoemAnalysisEncrypter {
        private String encryptedUID;
        private String poemText;
        private String question;
        private String languageCode;


        public PoemAnalysisEncrypter(String encryptedUID, String poemText, String question, String languageCode) {
            this.encryptedUID = encryptedUID;
            this.poemText = poemText;
            this.question = question;
            this.languageCode = languageCode;
        }


        public static String encrypt(String encryptedUID, String poemText, String question, String languageCode) {
            return AndroidAESCipher.encrypt(new PoemAnalysisEncrypter(encryptedUID, poemText, question, languageCode).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get poem enhanced
    public static void getEnhancedPoem(String encryptedUID, String poemID, String text, int poet, String languageCode, PostTaskListener<String> listener) {
        // Sends poem text for rework in the chosen poet's manner and language; the decrypted reply
        // text, or null, reaches the listener.
        Print.e("getEnhancedPoem");

        // Shares PoemEnhanceEncrypter with getExtendedPoem. The two calls differ only in endpoint
        // and log labels, so a change to this payload affects both.
        String encryptedJson = PoemEnhanceEncrypter.encrypt(encryptedUID, poemID, text, poet, languageCode);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_enhanced_v3.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getEnhancedPoem encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getEnhancedPoem decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getEnhancedPoem");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemID, text, languageCode and poet. The constructor
     * takes poet before languageCode, so call sites follow the parameter order, not the field
     * order.
     */
    private static class PoemEnhanceEncrypter {
        private String encryptedUID;
        private String poemID;
        private String text;
        private String languageCode;
        private int poet;


        public PoemEnhanceEncrypter(String encryptedUID, String poemID, String text, int poet, String languageCode) {
            this.encryptedUID = encryptedUID;
            this.poemID = poemID;
            this.text = text;
            this.languageCode = languageCode;
            this.poet = poet;
        }


        public static String encrypt(String encryptedUID, String poemID, String text, int poet, String languageCode) {
            return AndroidAESCipher.encrypt(new PoemEnhanceEncrypter(encryptedUID, poemID, text, poet, languageCode).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get poem extended
    public static void getExtendedPoem(String encryptedUID, String poemID, String text, int poet, String languageCode, PostTaskListener<String> listener) {
        // Same payload and reply handling as getEnhancedPoem, posted to the extension endpoint;
        // null on any failure.
        Print.e("getExtendedPoem");

        String encryptedJson = PoemEnhanceEncrypter.encrypt(encryptedUID, poemID, text, poet, languageCode);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_extended_v3.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getExtendedPoem encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getExtendedPoem decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getExtendedPoem");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID and text, following the same construct, serialize and
     * encrypt pattern as the other holders.
     */
    private static class PoemExtendEncrypter {
        private String userID;
        private String text;


        public PoemExtendEncrypter(String userID, String text) {
            this.userID = userID;
            this.text = text;
        }


        public static String encrypt(String userID, String text) {
            return AndroidAESCipher.encrypt(new PoemExtendEncrypter(userID, text).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get get thesaurize
    public static void getThesaurize(String encryptedUID, String poemText, ArrayList<ThesaurizeWordItem> list, PostTaskListener<String> listener) {
        // Sends the poem and the words chosen for replacement; the decrypted reply text, or null,
        // reaches the listener.
        Print.e("getThesaurize");

        // ThesaurizeWordItem.toJson turns the list into JSON text first, which is then stored as a
        // plain string field. The server therefore gets JSON text nested as a string inside the
        // outer JSON, not a JSON array.
        String encryptedJson = ThesaurizeEncrypter.encrypt(encryptedUID, poemText, ThesaurizeWordItem.toJson(list));

        AndroidNetworking.post("https://backend.example/poemify/poems/get_thesaurize.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getThesaurize encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getThesaurize decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getThesaurize");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, poemText and selectedWordsList, the last being a
     * string.
     */
    private static class ThesaurizeEncrypter {
        private String encryptedUID;
        private String poemText;
        private String selectedWordsList;


        public ThesaurizeEncrypter(String encryptedUID, String poemText, String selectedWordsList) {
            this.encryptedUID = encryptedUID;
            this.poemText = poemText;
            this.selectedWordsList = selectedWordsList;
        }


        public static String encrypt(String encryptedUID, String poemText, String selectedWordsList) {
            return AndroidAESCipher.encrypt(new ThesaurizeEncrypter(encryptedUID, poemText, selectedWordsList).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get song
    public static void getSong(Activity activity, String poemID, String poemIamgeID, String songTitle, String sentiment, String musicGenre, String previousSongID, float maxDuration, SongItem.SongItemCallback callback) {
        // Starts song generation and reports through two callbacks: onError with a message or
        // null, then onSongItem with the item or null.
        Print.e("getSong");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            // With no stored user only onError fires, with the string S.t returns for
            // something_went_wrong_try_again; no request is made and onSongItem is not called.
            callback.onError(S.t(activity, R.string.something_went_wrong_try_again));
            return;
        }

        // The plus flag is read from FastD at call time and travels as melodifyPlus in the
        // payload.
        boolean isPlus = FastD.isMelodifyPlus(activity);
        // These four optional strings become "" so their keys survive Gson's default omission of
        // nulls; sentiment and musicGenre get no such default.
        previousSongID = previousSongID == null ? "" : previousSongID;
        poemID = poemID == null ? "" : poemID;
        poemIamgeID = poemIamgeID == null ? "" : poemIamgeID;
        songTitle = songTitle == null ? "" : songTitle;

        // The song id is built on the device: the path-safe user id followed by Utils.getTime().
        // For example, id "abc" and a time value T give "abcT", so two calls at different times
        // give different ids.
        String songID = userItem.getUserIDClearedForPath() + Utils.getTime();
        // Today's UTC date from Utils is sent as dateAdded, so the date does not depend on the
        // device's local time zone.
        String date = Utils.getTodayUTC();
        String encryptedJson = SongEncrypter.encrypt(isPlus, songID, poemID, poemIamgeID, songTitle, userItem.getEncryptedUID(), sentiment, musicGenre, previousSongID, maxDuration, date);

        AndroidNetworking.post("https://backend.example/poemify/music/get_song_v3.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getSong encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getSong decrypted response: " + response);

                        // The raw body is checked before the decrypted one. If it holds both
                        // "Error: Task ID is null" and "EOF", the lyrics-too-long message is
                        // reported whatever decryption produced, and the method stops after a null
                        // item.
                        if (encryptedResponse.contains("Error: Task ID is null") && encryptedResponse.contains("EOF")) {
                            callback.onError("Unable to generate song because the lyrics are too long. Please try again with less words.");
                            callback.onSongItem(null);
                            return;
                        }

                        // Callers rely on the order: the error message, or null on success, comes
                        // first, then the item, or null.
                        if (response == null) {
                            callback.onError(S.t(activity, R.string.something_went_wrong_try_again));
                            callback.onSongItem(null);

                        } else if (response.contains("Error3141592")) {
                            // The same double-marker test is applied to the decrypted text, so an
                            // encrypted error reply with those words also gives the
                            // lyrics-too-long message; other marked replies give the generic
                            // message.
                            if (response.contains("Error: Task ID is null") && response.contains("EOF")) {
                                callback.onError("Unable to generate song because the lyrics are too long. Please try again with less words.");
                            } else {
                                callback.onError(S.t(activity, R.string.something_went_wrong_try_again));
                            }
                            callback.onSongItem(null);
                        } else {
                            SongItem songItem = SongItem.getFromJson(response);
                            // onError(null) signals success explicitly before the parsed item is
                            // handed over.
                            callback.onError(null);
                            callback.onSongItem(songItem);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On this network-error path only onError runs; onSongItem is not called
                        // here.
                        callback.onError(S.t(activity, R.string.something_went_wrong_try_again));
                        CloudMain.printError(error, "getSong");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys melodifyPlus, songID, poemID, poemImageID, title, encryptedUID,
     * lyrics, musicGenre, dateAdded, parentID and startAt. title holds the value passed as
     * articleTitle, and startAt is a JSON number.
     */
    private static class SongEncrypter {
        private boolean melodifyPlus;
        private String songID;
        private String poemID;
        private String poemImageID;
        private String title;
        private String encryptedUID;
        private String lyrics;
        private String musicGenre;
        private String dateAdded;
        private String parentID;
        private float startAt;


        /**
         * Parameter order differs from field order: dateAdded comes last in the signature but
         * parentID and startAt precede it, so call sites must follow the signature.
         */
        public SongEncrypter(boolean melodifyPlus, String songID, String poemID, String poemImageID, String articleTitle, String encryptedUID, String lyrics, String musicGenre, String parentID, float startAt, String dateAdded) {
            this.melodifyPlus = melodifyPlus;
            this.songID = songID;
            this.poemID = poemID;
            this.poemImageID = poemImageID;
            this.title = articleTitle;
            this.encryptedUID = encryptedUID;
            this.lyrics = lyrics;
            this.musicGenre = musicGenre;
            this.dateAdded = dateAdded;
            this.parentID = parentID;
            this.startAt = startAt;
        }


        public static String encrypt(boolean melodifyPlus, String songID, String poemID, String poemImageID, String articleTitle, String encryptedUID, String lyrics, String musicGenre, String parentID, float startAt, String dateAdded) {
            return AndroidAESCipher.encrypt(new SongEncrypter(melodifyPlus, songID, poemID, poemImageID, articleTitle, encryptedUID, lyrics, musicGenre, parentID, startAt, dateAdded).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get complete song
    public static void getCompleteSong(String taskID, String songID, PostTaskListener<SongItem> listener) {
        // Fetches a finished song by task id and song id. With no stored user the listener gets
        // null at once and no request is made.
        Print.e("getCompleteSong");
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String encryptedJson = CompleteSongEncrypter.encrypt(userItem.getUserID(), taskID, songID);

        AndroidNetworking.post("https://backend.example/poemify/music/get_complete_song.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getCompleteSong response: " + response);

                        // The reply is used as plain JSON: no decryption, and SongItem.getFromJson
                        // parses it directly when the marker is absent.
                        if (response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            SongItem songItem = SongItem.getFromJson(response);

                            listener.onPostTask(songItem);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(null);
                        CloudMain.printError(error, "getCompleteSong");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID, taskId (lower-case d) and songID.
     */
    private static class CompleteSongEncrypter {
        private String userID;
        private String taskId;
        private String songID;


        public CompleteSongEncrypter(String userID, String taskId, String songID) {
            this.userID = userID;
            this.taskId = taskId;
            this.songID = songID;
        }


        public static String encrypt(String userID, String taskId, String songID) {
            return AndroidAESCipher.encrypt(new CompleteSongEncrypter(userID, taskId, songID).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get get song image
    public static void getSongImage(String sentiment, PostTaskListener<String> listener) {
        // Requests an image for a song; with no user the listener gets null at once. The plain
        // reply text is passed on, or null when it carries the marker or the request fails.
        Print.e("getSongImage");
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        // The sentiment argument travels under the key lyrics, paired with the plain user id.
        String encryptedJson = SongImageEncrypter.encrypt(userItem.getUserID(), sentiment);

        AndroidNetworking.post("https://backend.example/poemify/music/get_song_image.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getSongImage response: " + response);

                        if (response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(null);
                        CloudMain.printError(error, "getSongImage");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID and lyrics.
     */
    private static class SongImageEncrypter {
        private String userID;
        private String lyrics;


        public SongImageEncrypter(String userID, String lyrics) {
            this.userID = userID;
            this.lyrics = lyrics;
        }


        public static String encrypt(String userID, String lyrics) {
            return AndroidAESCipher.encrypt(new SongImageEncrypter(userID, lyrics).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get latest poems
    public static void getLatestPoems(String dateAdded, int limit, PostTaskListener<ArrayList<PoemItem>> listener) {
        // Pages through poems by date: dateAdded marks where to continue and limit caps the count
        // returned. With no user the listener gets null immediately.
        Print.e("getLatestPoems");
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String encryptedJson = LatestPoemsEncrypter.encrypt(userItem.getEncryptedUID(), dateAdded, limit);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_latest_poems_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getLatestPoems encrypted response: " + encryptedResponse);
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getLatestPoems decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // A null array from PoemItem.getListFromJson is passed on as null;
                            // only a non-null array becomes a list, which may be empty.
                            PoemItem[] poemItems = PoemItem.getListFromJson(response);

                            if (poemItems != null) {
                                // Arrays.asList is fixed-size; copying it into a new ArrayList
                                // gives callers a list they can add to and remove from.
                                ArrayList<PoemItem> list = new ArrayList<>(Arrays.asList(poemItems));
                                listener.onPostTask(list);
                            } else {
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getLatestPoems");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Paging payload shared by the poem, song, image and book listing calls, with the keys
     * encryptedUID, dateAdded and limit. Changing it changes all of those requests.
     */
    private static class LatestPoemsEncrypter {
        private String encryptedUID;
        private String dateAdded;
        private int limit;


        public LatestPoemsEncrypter(String encryptedUID, String dateAdded, int limit) {
            this.encryptedUID = encryptedUID;
            this.dateAdded = dateAdded;
            this.limit = limit;
        }


        public static String encrypt(String encryptedUID, String dateAdded, int limit) {
            return AndroidAESCipher.encrypt(new LatestPoemsEncrypter(encryptedUID, dateAdded, limit).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get earlier songs
    public static void getEarlierSongs(String dateAdded, int limit, PostTaskListener<ArrayList<SongItem>> listener) {
        // Same paging payload and reply handling as getLatestPoems; only the endpoint and the
        // parsed type, SongItem, differ.
        Print.e("getEarlierSongs");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        // Reuses LatestPoemsEncrypter, so the server receives the same three keys here as for
        // poems.
        String encryptedJson = LatestPoemsEncrypter.encrypt(userItem.getEncryptedUID(), dateAdded, limit);

        AndroidNetworking.post("https://backend.example/poemify/music/get_earlier_songs.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getEarlierSongs encrypted response: " + encryptedResponse);
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getEarlierSongs decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            SongItem[] songItems = SongItem.getListFromJson(response);

                            if (songItems != null) {
                                ArrayList<SongItem> list = new ArrayList<>(Arrays.asList(songItems));
                                listener.onPostTask(list);
                            } else {
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getEarlierSongs");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //get latest songs
    public static void getLatestSongs(String dateAdded, int limit, PostTaskListener<ArrayList<SongItem>> listener) {
        // Same as getEarlierSongs but posted to the latest-songs endpoint; a null user or any
        // failure gives null.
        Print.e("getLatestSongs");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String encryptedJson = LatestPoemsEncrypter.encrypt(userItem.getEncryptedUID(), dateAdded, limit);

        AndroidNetworking.post("https://backend.example/poemify/music/get_latest_songs_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getLatestSongs encrypted response: " + encryptedResponse);
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getLatestSongs decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            SongItem[] songItems = SongItem.getListFromJson(response);

                            if (songItems != null) {
                                ArrayList<SongItem> list = new ArrayList<>(Arrays.asList(songItems));
                                listener.onPostTask(list);
                            } else {
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getLatestSongs");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //get latest poem images
    public static void getLatestPoemImages(String dateAdded, int limit, PostTaskListener<ArrayList<PoemImageItem>> listener) {
        // Same paging flow for poem images, parsed with PoemImageItem.getListFromJson and copied
        // into a growable list.
        Print.e("getLatestPoemImages");
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String encryptedJson = LatestPoemsEncrypter.encrypt(userItem.getEncryptedUID(), dateAdded, limit);

        AndroidNetworking.post("https://backend.example/poemify/poems/get_latest_poem_images_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getLatestPoemImages encrypted response: " + encryptedResponse);
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getLatestPoemImages decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            PoemImageItem[] poemItems = PoemImageItem.getListFromJson(response);

                            if (poemItems != null) {
                                ArrayList<PoemImageItem> list = new ArrayList<>(Arrays.asList(poemItems));
                                listener.onPostTask(list);
                            } else {
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getLatestPoemImages");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //get latest books
    public static void getLatestBooks(String dateAdded, int limit, PostTaskListener<ArrayList<BookItem.OnlineBook>> listener) {
        // Same paging flow for shared books, with each entry parsed as a BookItem.OnlineBook.
        Print.e("getLatestBooks");
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String encryptedJson = LatestPoemsEncrypter.encrypt(userItem.getEncryptedUID(), dateAdded, limit);

        AndroidNetworking.post("https://backend.example/poemify/books/get_latest_books_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getLatestBooks encrypted response: " + encryptedResponse);
                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getLatestBooks decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // A null parse result is passed on as null rather than an empty list,
                            // matching the other paging calls.
                            BookItem.OnlineBook[] entities = BookItem.OnlineBook.getListFromJson(response);

                            if (entities != null) {
                                ArrayList<BookItem.OnlineBook> list = new ArrayList<>(Arrays.asList(entities));
                                listener.onPostTask(list);
                            } else {
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getLatestBooks");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //add Poem To Book
    public static void addPoemToBook(BookPoemItem bookPoemItem, PoemImageItem poemImageItem) {
        // Fire-and-forget upload of one book entry with its optional image; with no stored user
        // nothing is sent and the outcome is only logged.
        Print.e("addPoemToBook");


        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // Gson drops null fields by default, so a null poemImageItem is simply absent from the
        // JSON.
        String encryptedJson = AddPoemToBookEncrypter.encrypt(userItem.getUserID(), bookPoemItem, poemImageItem);

        AndroidNetworking.post("https://backend.example/poemify/books/add_poem_to_book.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addPoemToBook response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "addPoemToBook");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID, bookPoemItem and poemImageItem, the latter two as nested
     * objects.
     */
    private static class AddPoemToBookEncrypter {
        private String userID;
        private BookPoemItem bookPoemItem;
        private PoemImageItem poemImageItem;


        public AddPoemToBookEncrypter(String userID, BookPoemItem bookPoemItem, PoemImageItem poemImageItem) {
            this.userID = userID;
            this.bookPoemItem = bookPoemItem;
            this.poemImageItem = poemImageItem;
        }


        public static String encrypt(String userID, BookPoemItem bookPoemItem, PoemImageItem poemImageItem) {
            return AndroidAESCipher.encrypt(new AddPoemToBookEncrypter(userID, bookPoemItem, poemImageItem).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get book Cover Image
    public static void getBookCoverImage(ArrayList<String> currentFaves, PostTaskListener<String> listener) {
        // The list must be non-null. An empty list answers null before the user is looked up, so
        // no request goes out; a missing user also answers null.
        if (currentFaves.isEmpty()) {
            listener.onPostTask(null);
            return;
        }

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String userID = userItem.getUserID();
        StringBuilder builder = new StringBuilder();

        // Each title is followed by a newline, including the last: ["A", "B"] becomes "A\nB\n".
        for (String taitle : currentFaves) {
            builder.append(taitle).append("\n");
        }

        String encryptedJson = BookTitlesEncrypter.encrypt(userID, builder.toString());


        AndroidNetworking.post("https://backend.example/poemify/books/get_cover_image.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getBookCoverImage response: " + response);

                        // Plain, undecrypted reply: passed on unless it contains the marker; null
                        // on a network error.
                        if (response.contains("Error3141592")) {
                            listener.onPostTask(null);
                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(null);
                        CloudMain.printError(error, "getBookCoverImage");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID and poems, where poems holds the newline-joined titles. Also
     * shared by getBookTitles.
     */
    private static class BookTitlesEncrypter {
        private String userID;
        private String poems;


        public BookTitlesEncrypter(String userID, String poems) {
            this.userID = userID;
            this.poems = poems;
        }


        public static String encrypt(String userID, String poems) {
            return AndroidAESCipher.encrypt(new BookTitlesEncrypter(userID, poems).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get book name
    public static void getBookTitles(ArrayList<String> currentFaves, PostTaskListener<String> listener) {
        // Builds the same newline-joined payload as getBookCoverImage, with the same empty-list
        // and no-user early nulls, and posts it to the book-titles endpoint.
        if (currentFaves.isEmpty()) {
            listener.onPostTask(null);
            return;
        }

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String userID = userItem.getUserID();
        StringBuilder builder = new StringBuilder();

        for (String taitle : currentFaves) {
            builder.append(taitle).append("\n");
        }

        String encryptedJson = BookTitlesEncrypter.encrypt(userID, builder.toString());


        AndroidNetworking.post("https://backend.example/poemify/books/get_book_titles.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getBookTitles response: " + response);

                        if (response.contains("Error3141592")) {
                            listener.onPostTask(null);
                        } else {
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(null);
                        CloudMain.printError(error, "getBookTitles");
                        error.printStackTrace();
                    }
                });
    }

    //delete Book
    public static void deleteBook(BookItem bookItem) {
        // Needs no stored user: the book's own id and owner id identify what to delete. Nothing is
        // reported back.
        Print.e("deleteBook");


        // bookItem must be non-null, because DeleteBookEncrypter reads its id and user id
        // directly.
        String encryptedJson = DeleteBookEncrypter.encrypt(bookItem);

        AndroidNetworking.post("https://backend.example/poemify/books/delete_book.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("deleteBook response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "deleteBook");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys bookID and userID, both taken from the BookItem passed to encrypt.
     */
    private static class DeleteBookEncrypter {
        private String bookID;
        private String userID;


        public DeleteBookEncrypter(String bookID, String userID) {
            this.bookID = bookID;
            this.userID = userID;
        }


        public static String encrypt(BookItem bookItem) {
            return AndroidAESCipher.encrypt(new DeleteBookEncrypter(bookItem.getBookID(), bookItem.getUserID()).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //add new Book
    public static void addBook(BookItem bookItem, PostTaskListener<Boolean> listener) {
        // Reads the book's poems with BookPoemItem.getBookPoems before encrypting, so the payload
        // reflects what is stored for that book id at call time. No stored-user check is made.
        ArrayList<BookPoemItem> bookPoemItems = BookPoemItem.getBookPoems(bookItem.getBookID());
        // The image poems are not passed in here; AddBookEncrypter.encrypt pulls them from
        // bookItem.getImagePoems().
        String encryptedJson = AddBookEncrypter.encrypt(bookItem, bookPoemItems);

        AndroidNetworking.post("https://backend.example/poemify/books/add_book.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addBook response: " + response);

                        if (response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "addBook");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys bookItem, poemImageItems and bookPoems; the two lists become JSON
     * arrays of nested objects.
     */
    private static class AddBookEncrypter {
        private BookItem bookItem;
        private ArrayList<PoemImageItem> poemImageItems;
        private ArrayList<BookPoemItem> bookPoems;


        public AddBookEncrypter(BookItem bookItem, ArrayList<PoemImageItem> poemImageItems, ArrayList<BookPoemItem> bookPoems) {
            this.bookItem = bookItem;
            this.poemImageItems = poemImageItems;
            this.bookPoems = bookPoems;
        }


        public static String encrypt(BookItem bookItem, ArrayList<BookPoemItem> bookPoems) {
            return AndroidAESCipher.encrypt(new AddBookEncrypter(bookItem, bookItem.getImagePoems(), bookPoems).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //add rating
    public static void addRating(String encryptedJson) {
        // The caller supplies an already encrypted payload; this method only posts it under
        // encryptedJson and logs the reply.
        Print.e("addRating");

        AndroidNetworking.post("https://backend.example/poemify/ratings/add_rating.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addRating response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "addRating");
                        error.printStackTrace();
                    }
                });
    }

    //add post
    public static void addPost(UserItem userItem, String poemID, int authorType, int likes, PostTaskListener<Boolean> listener) {
        // The post id is the user id followed by the poem id, so "u1" and "p9" give "u1p9", and
        // the same user posting the same poem again produces the same id.
        Print.e("addPost");

        String postID = userItem.getUserID() + poemID;
        // authorType is sent under the key contentType and likes under songNumber; the poem id
        // goes out as contentID.
        String encryptedJson = AddPostEncrypter.encrypt(userItem.getEncryptedUID(), postID, poemID, authorType, likes);

        AndroidNetworking.post("https://backend.example/poemify/posts/add_post_v1.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addPost response: " + response);

                        // Three outcomes: null when the reply mentions No_content_found, which is
                        // checked first and so wins even when the marker is also present; false on
                        // the marker; true otherwise.
                        if (response.contains("No_content_found")) {
                            listener.onPostTask(null);

                        } else if (response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "addPost");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, postID, contentID, contentType and songNumber.
     */
    private static class AddPostEncrypter {
        private String encryptedUID;
        private String postID;
        private String contentID;
        private int contentType;
        private int songNumber;


        public AddPostEncrypter(String encryptedUID, String postID, String contentID, int contentType, int songNumber) {
            this.encryptedUID = encryptedUID;
            this.postID = postID;
            this.contentID = contentID;
            this.contentType = contentType;
            this.songNumber = songNumber;
        }


        public static String encrypt(String encryptedUID, String postID, String contentID, int contentType, int songNumber) {
            return AndroidAESCipher.encrypt(new AddPostEncrypter(encryptedUID, postID, contentID, contentType, songNumber).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get posts
    public static void getPosts(String postID, String userID, int authorType, int start, int limit, PostTaskListener<PostItem.HomeFeedListItems> listener) {
        // Fetches one page of the feed, or a single post, and returns it parsed as
        // HomeFeedListItems.
        Print.e("getPosts");

        Print.e("getPosts index " + start + " limit " + limit);
        UserItem userItem = UserItem.getUser();

        // Returns without a request and without calling the listener when no user is stored.
        if (userItem == null) {
            return;
        }

        // Null filters become "" so both keys stay in the JSON; an empty string is what the server
        // receives when no post or user is given.
        postID = postID == null ? "" : postID;
        userID = userID == null ? "" : userID;

        // Arguments map to keys positionally: postID to singlePostID, userID to requestedUserID,
        // authorType to sortType, start to index and limit to limit.
        String encryptedJson = GetPostsEncrypter.encrypt(userItem.getEncryptedUID(), postID, userID, authorType, start, limit);

        AndroidNetworking.post("https://backend.example/poemify/posts/get_posts.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        Print.e("getPosts encrypted response: " + encryptedResponse);

                        String response = AndroidAESCipher.decrypt(AndroidAESCipher.getKey(), encryptedResponse);
                        Print.e("getPosts decrypted response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(null);

                        } else {
                            // The decrypted JSON is parsed into a HomeFeedListItems object in one
                            // step and handed over as is.
                            PostItem.HomeFeedListItems listItems = PostItem.HomeFeedListItems.getFromJson(response);
                            listener.onPostTask(listItems);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getPosts");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID, singlePostID, requestedUserID, sortType, index and
     * limit.
     */
    private static class GetPostsEncrypter {
        private String encryptedUID;
        private String singlePostID;
        private String requestedUserID;
        private int sortType;
        private int index;
        private int limit;


        public GetPostsEncrypter(String encryptedUID, String singlePostID, String requestedUserID, int sortType, int index, int limit) {
            this.encryptedUID = encryptedUID;
            this.singlePostID = singlePostID;
            this.requestedUserID = requestedUserID;
            this.sortType = sortType;
            this.index = index;
            this.limit = limit;
        }


        public static String encrypt(String encryptedUID, String singlePostID, String requestedUserID, int sortType, int index, int limit) {
            return AndroidAESCipher.encrypt(new GetPostsEncrypter(encryptedUID, singlePostID, requestedUserID, sortType, index, limit).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //like post
    public static void likePost(PostLikeItem item) {
        // Records a like. PostLikeItem encrypts its own payload, and the current user's encrypted
        // uid goes beside it as a second form field. Silent, with no callback, and nothing is sent
        // with no stored user.
        Print.e("likePost");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // The payload format here is whatever PostLikeItem.getEncryptedGson produces; no holder
        // class in this file is involved.
        String encryptedJson = item.getEncryptedGson();

        AndroidNetworking.post("https://backend.example/poemify/posts/like_post.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .addBodyParameter("encryptedUID", userItem.getEncryptedUID())
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("likePost response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "likePost");
                        error.printStackTrace();
                    }
                });
    }

    //dislike post
    public static void dislikePost(PostDislikeItem item) {
        // Mirror of likePost for dislikes: the item's own encrypted JSON plus the encrypted uid as
        // a separate field. Nothing is reported back.
        Print.e("dislikePost");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        String encryptedJson = item.getEncryptedGson();

        AndroidNetworking.post("https://backend.example/poemify/posts/dislike_post.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .addBodyParameter("encryptedUID", userItem.getEncryptedUID())
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("dislikePost response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "dislikePost");
                        error.printStackTrace();
                    }
                });
    }

    //report post
    public static void reportPost(String postID, String message, PostTaskListener<Boolean> listener) {
        // Reports a post with a message. With no stored user it returns and the listener is not
        // called; otherwise true unless the plain reply carries the marker.
        Print.e("reportPost");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // This payload carries the plain user id, not the encrypted uid used by removePost.
        String encryptedJson = ReportPostEncrypter.encrypt(userItem.getUserID(), postID, message);

        AndroidNetworking.post("https://backend.example/poemify/posts/report_post.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("reportPost response: " + response);

                        if (response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "reportPost");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID, postID and message.
     */
    private static class ReportPostEncrypter {
        private String userID;
        private String postID;
        private String message;


        public ReportPostEncrypter(String userID, String postID, String message) {
            this.userID = userID;
            this.postID = postID;
            this.message = message;
        }


        public static String encrypt(String userID, String postID, String message) {
            return AndroidAESCipher.encrypt(new ReportPostEncrypter(userID, postID, message).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //remove post
    public static void removePost(String postID, PostTaskListener<Boolean> listener) {
        // Removes one of the user's posts. Silent with no stored user; otherwise false for a null
        // or marked reply and for network errors, true otherwise.
        Print.e("removePost");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            return;
        }

        // Identifies the user by the encrypted uid inside the encrypted JSON.
        String encryptedJson = RemovePostEncrypter.encrypt(userItem.getEncryptedUID(), postID);

        AndroidNetworking.post("https://backend.example/poemify/posts/remove_post.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("removePost response: " + response);

                        if (response == null || response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "removePost");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys encryptedUID and postID.
     */
    private static class RemovePostEncrypter {
        private String encryptedUID;
        private String postID;


        public RemovePostEncrypter(String encryptedUID, String postID) {
            this.encryptedUID = encryptedUID;
            this.postID = postID;
        }


        public static String encrypt(String encryptedUID, String postID) {
            return AndroidAESCipher.encrypt(new RemovePostEncrypter(encryptedUID, postID).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //confirm in app purchase
    public static void confirmInAppPurchase(String originalOrderID, String productID, String
            serverVerificationData, long transactionDate, String purchaseToken, String purchaseSource, PostTaskListener<String> listener) {
        // Records the purchase locally before asking the server to confirm it, so a PurchaseItem
        // exists even if the request fails. It is marked confirmed only on specific replies.
        Print.e("confirmInAppPurchase");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(null);
            return;
        }

        String userID = userItem.getUserID();
        // The local purchase id is the user id followed by Utils.getTime(); it is kept only in the
        // local record.
        String purchaseID = userID + Utils.getTime();
        PurchaseItem purchaseItem = new PurchaseItem(purchaseID, userID, originalOrderID, productID, serverVerificationData, transactionDate, purchaseToken, purchaseSource);
        // save() runs before the network call. The same purchaseItem instance is captured by the
        // callback and updated there once the reply arrives.
        purchaseItem.save();
        // The encrypted payload does not include the local purchaseID; ConFirmSubEntity's
        // purchaseID key carries originalOrderID instead.
        String encryptedJson = AndroidAESCipher.encrypt(new ConFirmSubEntity(userID, originalOrderID, productID, serverVerificationData, transactionDate, purchaseToken, purchaseSource).getJson());
        Print.e("encryptedJson: " + encryptedJson);

        AndroidNetworking.post("https://backend.example/poemify/billing/confirm_melodify_credits.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("confirmInAppPurchase response: " + response);

                        if (response == null) {
                            listener.onPostTask(null);

                        } else {

                            // Only an exact "0" or "purchase_confirmed" marks the purchase
                            // confirmed. "0\n" or any other text leaves it unconfirmed, yet the
                            // raw reply is still passed to the listener.
                            if (response.equals("0") || response.equals("purchase_confirmed")) {

                                purchaseItem.setConfirmed();
                            }

                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "confirmInAppPurchase");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }


    //has purchased
    public static void hasPurchased(PostTaskListener<Boolean> listener) {
        // With no stored user the listener gets false without a request.
        UserItem userItem = UserItem.getUser();

        if (userItem == null) {
            listener.onPostTask(false);
            return;
        }

        // Only the plain user id is encrypted and sent, with no JSON wrapper.
        String encryptedJson = AndroidAESCipher.encrypt(userItem.getUserID());

        AndroidNetworking.post("https://backend.example/poemify/billing/has_purchased.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("hasPurchased response: " + response);

                        // Only the exact text "true" counts; "TRUE", " true" or "true\n" all give
                        // false.
                        boolean hasPurchased = response != null && response.equals("true");

                        listener.onPostTask(hasPurchased);
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "hasPurchased");
                        error.printStackTrace();
                    }
                });
    }

    //confirm subscription
    public static void confirmSubscription(Purchase purchase, PostTaskListener<String> listener) {
        // Sends a Play Billing subscription purchase for server confirmation. With no stored user
        // the listener gets null before any purchase field is read.
        Print.e("confirmSubscription");

        if (UserItem.getUser() == null) {
            listener.onPostTask(null);
            return;
        }

        String serverVerificationData = purchase.getOrderId();
        // getProducts().get(0) takes the first product only and needs the purchase to list at
        // least one.
        String productID = purchase.getProducts().get(0);
        String originalOrderID = purchase.getOriginalJson();
        long transactionDate = purchase.getPurchaseTime();
        String purchaseToken = purchase.getPurchaseToken();
        // The source label is fixed; every subscription sent from here is tagged google_play.
        String purchaseSource = "google_play";

        String userID = UserItem.getUser().getUserID();
        String encryptedJson = AndroidAESCipher.encrypt(new ConFirmSubEntity(userID, serverVerificationData, productID, originalOrderID, transactionDate, purchaseToken, purchaseSource).getJson());
        Print.e("encryptedJson: " + encryptedJson);

        AndroidNetworking.post("https://backend.example/poemify/billing/confirm_subscription.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("confirmSubscription response: " + response);

                        if (response == null) {
                            listener.onPostTask(null);

                        } else {
                            // The raw reply goes to the listener with no marker check and no local
                            // record, unlike confirmInAppPurchase.
                            listener.onPostTask(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "confirmSubscription");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //confirm online in app purchase
    public static void confirmOnlineInAppPurchase(Purchase purchase, PostTaskListener<String> listener) {
        // Confirms a one-time Play Billing purchase by unpacking its fields. With no stored user
        // the listener gets null before any field is read.
        Print.e("confirmOnlineInAppPurchase");

        if (UserItem.getUser() == null) {
            listener.onPostTask(null);
            return;
        }

        // Delegates with a fixed "google_play" source, so this path also saves the local
        // PurchaseItem and applies the confirmation rule in confirmInAppPurchase.
        confirmInAppPurchase(purchase.getOrderId(), purchase.getProducts().get(0), purchase.getOriginalJson(),
                purchase.getPurchaseTime(), purchase.getPurchaseToken(), "google_play", listener);
    }

    /**
     * Serialized with the keys userID, purchaseToken, purchaseID, productID,
     * serverVerificationData, transactionDate (a JSON number) and source. The fields are
     * package-private, but Gson serializes them all the same.
     */
    private static class ConFirmSubEntity {
        String userID, purchaseToken, purchaseID, productID, serverVerificationData;
        long transactionDate;
        String source;

        public ConFirmSubEntity(String userID, String purchaseID, String productID, String serverVerificationData, long transactionDate, String purchaseToken, String source) {
            this.userID = userID;
            this.purchaseToken = purchaseToken;
            this.purchaseID = purchaseID;
            this.productID = productID;
            this.serverVerificationData = serverVerificationData;
            this.transactionDate = transactionDate;
            this.source = source;
        }

        public String getJson() {
            return new Gson().toJson(this);
        }
    }

    //add subscription event
    public static void addSubscriptionEvent(String productID) {
        // Fire-and-forget notice that a product was subscribed to. Nothing is sent with no stored
        // user, and the reply is only logged.
        Print.e("addSubscriptionEvent");

        if (UserItem.getUser() == null) {
            return;
        }

        String userID = UserItem.getUser().getUserID();
        // The JSON carries the plain user id and the product id, encrypted together.
        String encryptedJson = AndroidAESCipher.encrypt(new SubscriptionEvent(userID, productID).getJson());

        AndroidNetworking.post("https://backend.example/poemify/billing/subscription_event.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("addSubscriptionEvent response: " + response);

                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "addSubscriptionEvent");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID and productID.
     */
    private static class SubscriptionEvent {
        String userID;
        String productID;


        public SubscriptionEvent(String userID, String productID) {
            this.userID = userID;
            this.productID = productID;
        }


        public String getJson() {
            return new Gson().toJson(this);
        }
    }

    //can buy melodify credits
    public static void canBuyMelodifyCredits(int credtis, PostTaskListener<Boolean> listener) {
        // Asks whether the user may buy the given number of credits. It answers true unless the
        // plain reply carries the marker, and false on a network error.
        Print.e("canBuyMelodifyCredits");

        UserItem userItem = UserItem.getUser();

        if (userItem == null) {

            // With no stored user the listener receives null, not false, and no request is made.
            listener.onPostTask(null);
            return;
        }

        // Today's UTC date is sent as dateAdded along with the plain user id and the credit count.
        String encryptedJson = CanBuyMelodifyEncrypter.encrypt(userItem.getUserID(), credtis, Utils.getTodayUTC());

        AndroidNetworking.post("https://backend.example/poemify/music/can_buy_melodify_credits.php")
                .addBodyParameter("encryptedJson", encryptedJson)
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("canBuyMelodifyCredits response: " + response);

                        // The reply is used undecrypted; any text without the marker, including an
                        // empty body, means true.
                        if (response.contains("Error3141592")) {
                            listener.onPostTask(false);
                        } else {
                            listener.onPostTask(true);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onPostTask(false);
                        CloudMain.printError(error, "canBuyMelodifyCredits");
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Serialized with the keys userID, credits (a JSON number) and dateAdded.
     */
    private static class CanBuyMelodifyEncrypter {
        private String userID;
        private int credits;
        private String dateAdded;


        public CanBuyMelodifyEncrypter(String userID, int credits, String dateAdded) {
            this.userID = userID;
            this.credits = credits;
            this.dateAdded = dateAdded;
        }


        public static String encrypt(String userID, int credits, String dateAdded) {
            return AndroidAESCipher.encrypt(new CanBuyMelodifyEncrypter(userID, credits, dateAdded).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Serialized with the keys userID and todayDate, following the same construct, serialize and
     * encrypt pattern as the other holders.
     */
    private static class DailyCreditsEncrypter {
        private String userID;
        private String todayDate;


        public DailyCreditsEncrypter(String userID, String todayDate) {
            this.userID = userID;
            this.todayDate = todayDate;
        }


        public static String encrypt(String userID, String todayDate) {
            return AndroidAESCipher.encrypt(new DailyCreditsEncrypter(userID, todayDate).getGson());
        }


        private String getGson() {
            return new Gson().toJson(this);
        }
    }

    //get app version code
    public static void getAppVersionCode(PostTaskListener<Integer> listener) {
        // Fetches the server's version number. It needs no user and sends no payload.
        Print.e("getAppVersionCode");

        // A POST with no body parameters at all; the plain reply must be a bare integer.
        AndroidNetworking.post("https://backend.example/poemify/system/get_version.php")
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getAppVersionCode response: " + response);

                        if (response == null) {
                            listener.onPostTask(null);

                        } else {

                            try {
                                // parseInt rejects surrounding whitespace, so "42" gives 42 but
                                // "42\n" throws and the listener gets null.
                                int version = Integer.parseInt(response);
                                Print.e("getAppVersionCode version: " + version);
                                listener.onPostTask(version);

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                listener.onPostTask(null);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        CloudMain.printError(error, "getAppVersionCode");
                        listener.onPostTask(null);
                        error.printStackTrace();
                    }
                });
    }

    //get music generation status
    public static void getMusicGenerationStatus(PostTaskListener<String> listener) {
        // Reads the music generation status. There is no payload and no marker check.
        Print.e("getMusicGenerationStatus");

        AndroidNetworking.post("https://backend.example/poemify/music/status.php")
                .setTag("uex")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Print.e("getMusicGenerationStatus response: " + response);

                        // Whatever text comes back is passed on untouched; null arrives only from
                        // onError.
                        listener.onPostTask(response);

                    }

                    @Override
                    public void onError(ANError error) {

                        CloudMain.printError(error, "getMusicGenerationStatus");
                        error.printStackTrace();
                        listener.onPostTask(null);
                    }
                });
    }


    /**
     * Uploads the image file at path as a multipart request through Retrofit rather than
     * AndroidNetworking. With no stored user it returns before building anything and the listener
     * is not called. A null listener is allowed.
     */
    public static void uploadProfileImage(String path, PostTaskListener<Boolean> listener) {
        UserItem user = UserItem.getUser();
        if (user == null) return;

        // The sender information carries the user id and an empty second value, and is sent as
        // JSON text.
        ImageSenderInfo senderInfo = new ImageSenderInfo(user.getUserID(), "");
        Print.e("uploadRetro. File path: " + path);

        // The Retrofit interface below resolves its relative path, upload_profile_image.php,
        // against the users base URL passed here.
        UploadProfileImageInterface client = RetrofitApiClient.getClient("https://backend.example/poemify/users/").create(UploadProfileImageInterface.class);


        // Registers an Android log adapter with Logger so the Logger.d calls in the callbacks
        // produce output.
        Logger.addLogAdapter(new AndroidLogAdapter());


        File file = new File(path);
        String filename = file.getName();
        Print.e("Uploading profile with name: " + filename);
        // The file part is named "file" and keeps the file's own name. OkHttp reads the file when
        // the request is written, not at this line.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, RequestBody.create(MediaType.parse("image"), file));
        String str = new Gson().toJson(senderInfo);
        Print.e("patientData: " + str);

        // The JSON is sent as a form-type part; fileUpload names it sender_information.
        Call<ResponseModel> uploadResponseModelCall = client.fileUpload(RequestBody.create(okhttp3.MultipartBody.FORM, str), body);

        // enqueue runs the call asynchronously; exactly one of the two callbacks then fires.
        uploadResponseModelCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // Retrofit calls onResponse for any HTTP status. For a non-2xx reply body() is
                // null, so success becomes false and the null-model event is posted.
                ResponseModel responseModel = response.body();
                boolean success = responseModel != null && responseModel.isSuccess();
                Print.e("onResponse Response: " + (responseModel != null ? responseModel.getMessage() : null));
                Logger.d("Response: " + response);
                if (responseModel != null) {
                    // Each outcome is also broadcast on the default EventBus as an EventModel
                    // labelled "response", so subscribers see it even when no listener is given.
                    EventBus.getDefault().post(new EventModel("response", responseModel.getMessage()));
                    Logger.d("Response code " + response.code() + " Response Message: " + responseModel.getMessage());
                } else {
                    EventBus.getDefault().post(new EventModel("response", "ResponseModel is NULL"));
                }

                if (listener != null) listener.onPostTask(success);
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                t.printStackTrace();
                Print.e("onFailure Exception: " + t);
                Logger.d("Exception: " + t);
                // On failure the posted message is the exception's getMessage(), which may itself
                // be null.
                EventBus.getDefault().post(new EventModel("response", t.getMessage()));

                if (listener != null) listener.onPostTask(false);
            }
        });
    }

    public interface UploadProfileImageInterface {
        @Multipart
        @POST("upload_profile_image.php")
        Call<ResponseModel> fileUpload(@Part("sender_information") RequestBody patientData, @Part MultipartBody.Part file);
    }
}
