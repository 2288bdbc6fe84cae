// Stand-in, in this project's stubs/, for the Facebook SDK's AppEventsLogger as the app calls it
// (com.facebook.appevents.AppEventsLogger); events only go to the log, nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** Writes app events to android.util.Log under the tag "AppEventsLogger". */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event \"" + eventName + "\" from " + packageName);
    }
}
