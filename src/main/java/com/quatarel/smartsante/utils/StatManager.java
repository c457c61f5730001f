/*
 * Sends usage statistics to the Flurry analytics SDK and, separately, to Xiti. init and end
 * bracket a Flurry session for a Context, and each sendStat variant logs one event followed by a
 * page view. The variants that take parameters do this on a new thread so the caller is not
 * blocked.
 */
package com.quatarel.smartsante.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.brimelia.tools.xiti.Xiti;

import java.util.HashMap;
import java.util.Map;

public class StatManager {

    private static final String API_KEY = "YOUR_FLURRY_API_KEY";

    public static void init(Context c) {
        FlurryAgent.onStartSession(c, API_KEY);
    }

    public static void end(Context c) {
        FlurryAgent.onEndSession(c);
    }

    public static void sendStat(String event) {
        FlurryAgent.onEvent(event);
        FlurryAgent.onPageView();
    }

    /**
     * Parameters are attached only when at least one of action, mode and page is non-empty; for
     * example ("e", "", null, "home") sends event e with {page=home}, while all-empty values send
     * e alone.
     */
    public static void sendStat(final String event, final String action, final String mode, final String page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = getMap(action, mode, page);
                if (map == null || map.size() == 0) {
                    FlurryAgent.onEvent(event);
                } else {
                    FlurryAgent.onEvent(event, map);
                }
                FlurryAgent.onPageView();
            }
        }).start();
    }

    /**
     * Takes no action value, so the map holds at most mode and page; for example mode "list", page
     * "" and quantity 3 send {mode=list, Quantité=3}.
     */
    public static void sendStat(final String event, final String mode, final String page, final int quantity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = getMap(null, mode, page);
                if (map == null) {
                    FlurryAgent.onEvent(event);
                } else {
                    // The quantity is always sent, with mode and page when they are present.
                    map.put("Quantité", String.valueOf(quantity));
                    FlurryAgent.onEvent(event, map);
                }
                FlurryAgent.onPageView();
            }
        }).start();
    }

    /**
     * Null and empty strings are left out, so the map returned can be empty; a new map is built on
     * each call.
     */
    private static Map<String, String> getMap(String action, String mode, String page) {
        Map<String, String> map = new HashMap<String, String>();
        if (action != null && !action.equals(""))
            map.put("action", action);
        if (mode != null && !mode.equals(""))
            map.put("mode", mode);
        if (page != null && !page.equals(""))
            map.put("page", page);

        return map;
    }

    /**
     * An exception from Xiti.send is printed and not rethrown, so a failed send does not reach the
     * caller.
     */
    public static void sendXiti(Context context, String lvl, String page) {
        try {
            Xiti.send(context, lvl, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
