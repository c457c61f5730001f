/*
 * Small replacement for the image-loading view of an outside library that no package registry
 * serves: an ImageView that downloads the image at a URL on a background thread and shows it.
 */
package com.brimelia.tools.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoaderView extends ImageView {

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the URL once it is downloaded; an image that can't be had leaves the view
     * as it is.
     */
    public void setImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    if (bitmap != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("LoaderView", "image not loaded: " + url, e);
                }
            }
        }).start();
    }
}
