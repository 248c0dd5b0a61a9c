/*
 * Plain stand-in for Crashlytics Answers, which is not served by the registry; keeps only the
 * members this app calls. It logs each event and sends nothing.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logShare(ShareEvent event) {
        Log.d(TAG, "share " + event);
    }

    public void logSignUp(SignUpEvent event) {
        Log.d(TAG, "sign up " + event);
    }
}
