/*
 * Requests the camera and notification runtime permissions. A camera request parks its listener in
 * a static field until MainActivity relays the result, and that listener is answered once.
 * Notification requests carry no listener, so their results are dropped.
 */
package com.app.poemify.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.poemify.interfaces.PostTaskListener;

/** MainActivity forwards onRequestPermissionsResult here. */
public class Permissions {
    private static final int CAMERA_REQUEST = 3101;
    private static final int NOTIFICATION_REQUEST = 3102;
    private static PostTaskListener<Boolean> cameraListener;

    public static void getCameraPermission(Activity activity, PostTaskListener<Boolean> listener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the listener answers synchronously and no system dialog appears.
            listener.onPostTask(true);
            return;
        }
        // Only one camera listener can be pending; a second request before the result replaces the
        // first, which then never hears back.
        cameraListener = listener;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    /** Android 13 and later: asks for POST_NOTIFICATIONS when not granted. */
    public static void getNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 33) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, including the notification request, are ignored, as are
        // results with no pending listener.
        if (requestCode != CAMERA_REQUEST || cameraListener == null) return;
        PostTaskListener<Boolean> listener = cameraListener;
        // Cleared before calling, so each listener fires at most once even if its callback starts
        // another request.
        cameraListener = null;
        // An empty grantResults array, as after an interrupted request, counts as denied.
        listener.onPostTask(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
