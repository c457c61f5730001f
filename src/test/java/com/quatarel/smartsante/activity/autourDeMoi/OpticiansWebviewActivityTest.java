package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quatarel.smartsante.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OpticiansWebviewActivityTest extends AroundMeTestBase {

    @Test
    public void theOpticiansPageIsLoadedInTheWebView() {
        OpticiansWebviewActivity a = Robolectric.setupActivity(OpticiansWebviewActivity.class);
        WebView web = (WebView) a.findViewById(R.id.content);
        assertEquals("https://optician-locator.example/iframe-opticians?token=YOUR_TOKEN",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
