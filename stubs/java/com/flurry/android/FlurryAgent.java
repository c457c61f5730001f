/*
 * Stand-in for Flurry's analytics SDK, which no package registry serves. It is not Flurry: it
 * sends nothing anywhere and only writes each call to the log, so that the app's StatManager runs.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void onEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }
}
