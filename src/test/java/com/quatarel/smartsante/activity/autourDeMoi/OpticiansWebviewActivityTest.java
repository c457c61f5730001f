/*
 * Tests OpticiansWebviewActivity, which loads the optician locator page in a WebView with
 * JavaScript enabled. Its WebChromeClient answers geolocation prompts by allowing only the
 * locator's origin, and never asks to retain the choice.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quatarel.smartsante.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OpticiansWebviewActivityTest extends AroundMeTestBase {

    @Test
    public void theOpticiansPageIsLoadedInTheWebView() {
        OpticiansWebviewActivity a = Robolectric.setupActivity(OpticiansWebviewActivity.class);
        WebView web = (WebView) a.findViewById(R.id.content);
        // The page is loaded with a token as a query parameter.
        assertEquals("https://optician-locator.example/iframe-opticians?token=YOUR_TOKEN",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void onlyTheLocatorGetsTheLocationAndNoOriginKeepsIt() {
        OpticiansWebviewActivity a = Robolectric.setupActivity(OpticiansWebviewActivity.class);
        WebChromeClient chrome = shadowOf((WebView) a.findViewById(R.id.content)).getWebChromeClient();
        final List<String> answers = new ArrayList<String>();
        // Each answer is recorded as "origin allow retain", so both prompts can be compared as one
        // string, in call order.
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        };
        chrome.onGeolocationPermissionsShowPrompt("https://optician-locator.example/", callback);
        chrome.onGeolocationPermissionsShowPrompt("https://elsewhere.example/", callback);
        // The locator origin gets allow true, retain false; any other origin gets false for both.
        assertEquals("[https://optician-locator.example/ true false, https://elsewhere.example/ false false]",
                answers.toString());
    }
}
