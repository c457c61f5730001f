/*
 * Shows the migration screen, with a title styled in two parts and a download button. The activity
 * itself handles the button's click, which calls the download helper in Tools.
 */
package com.quatarel.smartsante;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.quatarel.smartsante.utils.Tools;

public class MigrationActivity extends Activity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        findViewById(R.id.migration_download_btn).setOnClickListener(this);

        SpannableString title = new SpannableString(getString(R.string.title_migration));
        // The first three characters get the color #304F8E at the default_text size. The rest are
        // white and bold at the very_big_text size. The title string needs at least three
        // characters, or setSpan throws an IndexOutOfBoundsException.
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#304F8E")),0,3,0);
        title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text)),0,3,0);
        title.setSpan(new ForegroundColorSpan(Color.WHITE),3,title.length(),0);
        title.setSpan(new StyleSpan(Typeface.BOLD),3,title.length(),0);
        title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.very_big_text)),3,title.length(),0);
        ((TextView) findViewById(R.id.migration_title)).setText(title);
    }

    @Override
    public void onClick(View view) {
        // Only the download button is registered with this listener, and other ids fall through to
        // default and do nothing.
        switch (view.getId()){
            case R.id.migration_download_btn:
                Tools.goDownloadMaMatmut(this);
                break;
            default:
                break;
        }
    }
}
