/*
 * Lists health contacts through a ContactView, either all of them or only those of the profile
 * whose index arrives in EXTRA_PROFIL. The view builds its content in setView. Results from
 * screens started from the list are forwarded to the view's onResult, after which the list is
 * rebuilt so that additions, edits and deletions appear.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.Intent;
import android.os.Bundle;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.cs.ContactView;

public class ContactListActivity extends BaseActivity {

    /**
     * Kept as a field so that onActivityResult reaches the same view that started the child
     * screen.
     */
    ContactView contactView;

    public static final String EXTRA_FILTERING = "EXTRA_FILTERING";
    public static final String EXTRA_PROFIL = "EXTRA_PROFIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE,findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view),true,true,true);

        contactView = new ContactView(this);

        if (getIntent().hasExtra(EXTRA_PROFIL)) {
            int pos = getIntent().getIntExtra(EXTRA_PROFIL, -1);
            contactView.setProfilPosition(pos);
        }
        else {
            LayoutAdapter.setSection(findViewById(R.id.main_view), null, null);
            // Without a profile extra the view receives -1, and the section header is cleared.
            contactView.setProfilPosition(-1);
        }
        contactView.setView();

        // Set after setView(), which writes its own section title.
        if (getIntent().hasExtra(EXTRA_PROFIL)) {
            LayoutAdapter.setSection(findViewById(R.id.main_view),null,getString(R.string.cs_contact_title) + " " + contactView.getProfilName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded whatever the request code, then the whole list is rebuilt so it reflects
        // changes made on the child screen.
        contactView.onResult(requestCode, resultCode, data);
        contactView.setView();
    }
}
