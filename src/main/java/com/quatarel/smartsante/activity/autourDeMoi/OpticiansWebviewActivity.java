/*
 * Shows the opticians locator as a web page inside the app's green section layout, with the
 * content view turned into a JavaScript-enabled WebView. The page's location requests are answered
 * by a WebChromeClient that grants geolocation only to the locator's HTTPS origin.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class OpticiansWebviewActivity extends BaseActivity
{

    WebView mWebView;
    TextView mHeaderView;
    LayoutInflater mInflater;

    public OpticiansWebviewActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.screen_opticians);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_opticians));

        // The content view starts hidden and is re-shown once it has been configured as a WebView.
        findViewById(R.id.content).setVisibility(View.GONE);
        mHeaderView = (TextView) findViewById(R.id.list_header);
        mHeaderView.setTypeface(Constant.APP_FONT);

        mWebView = (WebView) findViewById(R.id.content);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        WebChromeClient wcc = new WebChromeClient()
        {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                // Only the locator's own origin is granted, and for this page only: nothing is
                // remembered, and any other origin is refused.
                Log.d(LOG_TAG, "onGeolocationPermissionsShowPrompt");
                Uri from = Uri.parse(origin);
                // Parsing the origin and checking both scheme and host means a look-alike origin,
                // such as plain http on the same host, is refused.
                callback.invoke(origin, "https".equals(from.getScheme()) && "optician-locator.example".equals(from.getHost()), false);
            }
        };
        mWebView.setWebChromeClient(wcc);
        // The page is loaded only after the chrome client is set, so its first geolocation request
        // already reaches the handler above.
        mWebView.loadUrl("https://optician-locator.example/iframe-opticians?token=YOUR_TOKEN");
    }
}
