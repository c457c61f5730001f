/*
 * One test on the around me screen, using AroundMeTestBase's per-test servers, inline AsyncTasks
 * and fresh location manager: the agency entry opens the search screen typed AGENCY, and the
 * professionals entry opens an external page.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.ILocationResult.LocSearchType;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AroundMeActivityTest extends AroundMeTestBase {

    @Test
    public void agenciesOpenTheAgencySearchAndProfessionalsTheExternalPage() {
        AroundMeActivity a = Robolectric.setupActivity(AroundMeActivity.class);

        a.findViewById(R.id.agency_desc).performClick();
        Intent agencies = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationResultActivity.class.getName(), agencies.getComponent().getClassName());
        // The search type travels as a Parcelable extra named EXTRA_TYPE, the same extra
        // AroundMeTestBase.search builds.
        assertEquals(LocSearchType.AGENCY, agencies.getParcelableExtra("EXTRA_TYPE"));

        a.findViewById(R.id.professional_desc).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://egareso.fr/iframe-optistya?token=YOUR_TOKEN", page.getDataString());
    }
}
