/*
 * Common Activity base that adds only a shared log tag.
 */
package com.quatarel.smartsante.activity;

import android.app.Activity;

public class BaseActivity extends Activity
{
    public final static String LOG_TAG = BaseActivity.class.getSimpleName();
}
