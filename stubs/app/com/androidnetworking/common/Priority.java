// Small working replacement for Fast Android Networking (com.amitshekhar.android:android-networking), which is not
// served here: only the members the app calls, on OkHttp.
package com.androidnetworking.common;

public enum Priority { LOW, HIGH }
