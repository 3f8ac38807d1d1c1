// Small working replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is not
// served here: only the members the app calls, on OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
