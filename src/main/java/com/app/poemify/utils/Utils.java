/*
 * Collects static helpers that activities call directly for device state, messages, time and
 * media; none keeps state of its own. The connectivity check goes through FastStorage's stored
 * application context, so FastStorage must be initialised first, and checkInternet builds on it to
 * warn the user with a toast. The alert overloads all funnel into one dialog builder. Image
 * prefetching answers through a listener rather than a return value.
 */
package com.app.poemify.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    //===== DEVICE
    public static boolean isNightMode(Activity activity) {
        // Masks uiMode down to its night bits, because the same field also carries the UI type.
        int mode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNetworkAvailable() {
        // Uses FastStorage's application context, so this works without an Activity but needs
        // FastStorage initialised.
        ConnectivityManager manager = (ConnectivityManager) FastStorage.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows a toast when offline. */
    public static boolean checkInternet(Activity activity) {
        boolean connected = isNetworkAvailable();
        if (!connected) showToast(activity, R.string.utils_no_internet);
        return connected;
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than an activity's. For example, at density 2.75,
        // 16 dp gives round(44.0) = 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    //===== MESSAGES
    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Activity activity, int res) {
        Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertMessage(Activity activity, String message) {
        showAlertMessage(activity, message, null);
    }

    public static void showAlertMessage(Activity activity, int res) {
        // Resolves the string resource here and passes a null listener, so OK just closes the
        // dialog.
        showAlertMessage(activity, activity.getString(res), null);
    }

    public static void showAlertMessage(Activity activity, int res, PostTaskListener<Boolean> listener) {
        showAlertMessage(activity, activity.getString(res), listener);
    }

    /** An alert with an OK button; the listener (if any) gets true on OK. */
    public static void showAlertMessage(Activity activity, String message, PostTaskListener<Boolean> listener) {
        // Not cancelable: back presses and outside taps don't close it. OK is the only way out, so
        // a given listener only ever receives true.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.utils_ok, (dialog, which) -> {
                    if (listener != null) listener.onPostTask(true);
                })
                .show();
    }

    public static void copyTextToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the given string.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(activity, R.string.utils_copied);
    }

    //===== TIME
    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static int getThisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Now in UTC as "yyyy-MM-dd HH:mm:ss". */
    public static String getTodayUTC() {
        // Locale.US keeps the digits and format fixed whatever the device language, and the UTC
        // zone gives the same string on every device at a given instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static boolean coinFlip() {
        // Math.random returns a value in [0, 1), so this is true about half the time.
        return Math.random() < 0.5;
    }

    //===== MEDIA
    /** Plays the url once the player has prepared it. */
    public static void playMedia(MediaPlayer mediaPlayer, String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepare is synchronous, so the calling thread waits while the url is fetched and
            // buffered. The reset before it lets one player be reused for a new url whatever state
            // it was in.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure, from a bad url to a player in the wrong state, is only logged; the
            // caller gets no signal.
            Print.e("playMedia: " + e);
        }
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    /** Brings the image into Fresco's disk cache; answers on the main thread, true on success. */
    public static void prefetchImage(String url, PostTaskListener<Boolean> listener) {
        // Asks Fresco to put the url into the disk cache only, without decoding it into memory.
        DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null);
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> source) {
                // Intermediate results are ignored; true is sent only once the data source reports
                // it has finished.
                if (source.isFinished()) listener.onPostTask(true);
            }

            @Override
            protected void onFailureImpl(DataSource<Void> source) {
                listener.onPostTask(false);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
