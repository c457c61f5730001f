/*
 * Shows the "around me" choice screen, with two tappable descriptions: one for agencies and one
 * for health professionals. onCreate builds the green frame and the header, then inflates the
 * choice content. It then registers the activity itself as the click listener of both descriptions
 * and sends one view statistic. onClick turns the tapped view into an intent. An agency tap opens
 * LocationResultActivity with the AGENCY search type, and a professional tap opens an external web
 * page.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

/**
 * This class displays the screen where we can choose to search around an agency
 * or a health professional.
 */
public class AroundMeActivity extends BaseActivity implements View.OnClickListener {

    public static final String LOG_TAG = AroundMeActivity.class.getSimpleName();

    /**
     * Overrides the creation of the view.
     *
     * @param savedInstanceState previous saved instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_aroundme);
        // The three layout calls all work on the same main_view root: colour theme first, then
        // header buttons, then the section title.
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_am_choice));
        ScrollView sv = (ScrollView) findViewById(R.id.content);
        // A ScrollView accepts only one direct child, so the whole choice content is inflated as a
        // single view and added once.
        sv.addView(LayoutInflater.from(this).inflate(R.layout.content_around_me, null));

        // load fonts
        FontHelper fontHelper = new FontHelper(this);
        // Fonts and listeners are applied only after the inflate above, because both description
        // ids live in the inflated content and findViewById would return null before it.
        fontHelper.initFonts(new int[] { R.id.agency_desc,
                R.id.professional_desc }, null);

        findViewById(R.id.agency_desc).setOnClickListener(this);
        findViewById(R.id.professional_desc).setOnClickListener(this);

        StatManager.sendXiti(this, "autour_de_moi", "AutourDeMoiHome");
    }

    /**
     * Click listener called when a item is clicked.
     *
     * @param v the clicked view.
     */
    @Override
    public void onClick(View v) {
        // Stays null for any view other than the two descriptions, so such clicks start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.agency_desc:
                intent = new Intent(this, LocationResultActivity.class);
                // The cast selects the Parcelable overload of putExtra. It only succeeds at run
                // time if the search-type enum implements Parcelable, and the receiving screen has
                // to read the same "EXTRA_TYPE" key.
                intent.putExtra("EXTRA_TYPE", (Parcelable) ILocationResult.LocSearchType.AGENCY);
                break;

            case R.id.professional_desc:
                // ACTION_VIEW on an https URI hands the page to whatever app handles web links,
                // rather than to a screen of this app.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://egareso.fr/iframe-optistya?token=YOUR_TOKEN"));
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}
