package com.app.poemify.cloud;

import com.androidnetworking.error.ANError;
import com.app.poemify.utils.Print;

/**
 * Logs a failed request's error code, body and detail through Print.e, prefixed with the caller's
 * name.
 */
public class CloudMain {

    public static void printError(ANError error, String name) {
        Print.e(name + " error. code: " + error.getErrorCode() + " body: " + error.getErrorBody() + " detail: " + error.getErrorDetail());
    }
}
