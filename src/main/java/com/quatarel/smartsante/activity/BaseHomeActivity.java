/*
 * Activity base whose Back press reports RESULT_OK to the caller, then finishes.
 */
package com.quatarel.smartsante.activity;

import android.content.Intent;

public class BaseHomeActivity extends BaseActivity
{
    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
