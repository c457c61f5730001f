/*
 * Stand-in for the Xiti page-tracking library, which no package registry serves. It sends no
 * hit: it only writes each tracked page to the log, so that StatManager.sendXiti runs.
 */
package com.brimelia.tools.xiti;

import android.content.Context;
import android.util.Log;

public final class Xiti {
    private static final String TAG = "Xiti";

    private Xiti() {
    }

    public static void init(Context context, String log, String siteId) {
        Log.d(TAG, "init " + log + " " + siteId);
    }

    public static void send(Context context, String level, String page) {
        Log.d(TAG, "page " + level + "/" + page);
    }
}
