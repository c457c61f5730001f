/*
 * Tests LocationResultActivity, which lists agencies or professionals for the search type given in
 * its intent. A HEALTHCARE search also carries EXTRA_PRO_CODE and EXTRA_PRO_LABEL. Results come
 * either from a fix given by locate, with a distance on each row, or from a five-digit postcode
 * typed in the footer field, with no distance. The footer is part of the adapter, so rows are
 * counted as the adapter count minus the footer views. Clicking a row puts the result in
 * DisplayMapActivity.locationItem and starts the map.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.ILocationResult.LocSearchType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LocationResultActivityTest extends AroundMeTestBase {

    @Test
    public void agenciesNearTheUserAreListedAndARowOpensTheMap() {
        // setup() runs create, start and resume; idle() then lets queued startup work finish
        // before a fix is given.
        LocationResultActivity a = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.AGENCY)).setup().get();
        idle();
        locate(a, 48.859, 2.38);

        ListView list = (ListView) a.findViewById(R.id.content);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The postcode field is a footer view counted by the adapter, so it is subtracted to count
        // the results only.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = row(list, 0);
        assertEquals("PARIS", text(row, R.id.name));
        assertEquals("8 boulevard Richard-Lenoir", text(row, R.id.address));
        // The fix 48.859,2.38 is about 333 m north and 659 m east of the agency at 48.856,2.371,
        // so roughly 738 m away; the value has two decimals, with a dot or a comma depending on
        // locale.
        assertTrue(text(row, R.id.distance), text(row, R.id.distance).matches("7\\d\\d[.,]\\d\\d m"));

        // Clicking a row stores that agency in the static field and then starts DisplayMapActivity
        // with it.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Agence Paris Bastille", ((Agencies.Agency) DisplayMapActivity.locationItem).getRealName());
    }

    @Test
    public void withoutAFixAgenciesAreSearchedByAFiveDigitPostcode() {
        LocationResultActivity a = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.AGENCY)).setup().get();
        idle();
        // no Google Play services: the location client fails and the screen gets no fix
        ListView list = (ListView) a.findViewById(R.id.content);
        // Without a fix, the list has no results until a postcode is entered.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        EditText cp = (EditText) list.findViewById(R.id.am_list_footer);

        // "7501" is refused on the screen at once, with no idle(), and the am_geoloc_cp toast is
        // shown.
        cp.setText("7501");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.am_geoloc_cp), ShadowToast.getTextOfLatestToast());

        cp.setText("75015");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Once the postcode search returns results, the footer field is hidden.
        assertEquals(View.GONE, cp.getVisibility());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = row(list, 0);
        assertEquals("120 rue de la Convention", text(row, R.id.address));
        // Results found by postcode have no distance, so that text is null.
        assertNull(text(row, R.id.distance));

        // what is left of the footer under the results is no row of the list
        tap(list, list.findViewById(R.id.am_list_footer_root));
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(list, list.getChildAt(0));
        assertEquals(DisplayMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void professionalsOfTheCodeAreListedNearTheUserWithDistancesInMAndKm() {
        LocationResultActivity a = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.HEALTHCARE).putExtra("EXTRA_PRO_CODE", 1)
                        .putExtra("EXTRA_PRO_LABEL", "Médecin généraliste")).setup().get();
        idle();
        locate(a, 48.864, 2.372);

        assertEquals("Médecin généraliste", text(a.findViewById(R.id.main_view), R.id.section_title2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_header).getVisibility());
        ListView list = (ListView) a.findViewById(R.id.content);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Dr Alain MARTEL", text(row(list, 0), R.id.name));
        // Distances under a kilometre are shown in metres, and longer ones in km with two
        // decimals, such as "1.23 km".
        assertTrue(text(row(list, 0), R.id.distance).matches("\\d{2}[.,]\\d\\d m"));
        assertEquals("Dr Sophie LEROY", text(row(list, 1), R.id.name));
        assertTrue(text(row(list, 1), R.id.distance).matches("1[.,]\\d\\d km"));
    }

    @Test
    public void professionalsAreSearchedByPostcodeWithTheEnterKey() {
        LocationResultActivity a = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.HEALTHCARE).putExtra("EXTRA_PRO_CODE", 1)
                        .putExtra("EXTRA_PRO_LABEL", "Médecin généraliste")).setup().get();
        idle();
        ListView list = (ListView) a.findViewById(R.id.content);
        EditText cp = (EditText) list.findViewById(R.id.am_list_footer);
        cp.setText("69003");
        // The Enter key starts the postcode search just as the IME done action does.
        cp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Dr Marc ROUX", text(row(list, 0), R.id.name));
    }

    @Test
    public void aPostcodeTheServerRefusesGetsItsMessageAndTheFieldBack() {
        LocationResultActivity a = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.AGENCY)).setup().get();
        idle();
        ListView list = (ListView) a.findViewById(R.id.content);
        EditText cp = (EditText) list.findViewById(R.id.am_list_footer);
        // "7501A" gets past the screen's check, and the refusal comes back after idle(). The field
        // and its description stay visible, so another postcode can be entered.
        cp.setText("7501A");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Code postal invalide", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cp.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.am_list_footer_desc).getVisibility());

        cp.setText("75015"); // and takes another
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void aClosedScreenIsNotKeptForTheNextOnesLocation() throws Exception {
        ActivityController<LocationResultActivity> closed = Robolectric.buildActivity(LocationResultActivity.class,
                search(LocSearchType.AGENCY)).setup();
        idle();
        // The first screen is closed completely before the second one is set up.
        closed.pause().stop().destroy();
        Robolectric.buildActivity(LocationResultActivity.class, search(LocSearchType.AGENCY)).setup();
        idle();
        // MANAGER.get(null) reads a static field, and CLIENT reads the GoogleApiClient held in it;
        // that client's context must not be the destroyed first screen.
        assertNotSame(closed.get(), ((GoogleApiClient) CLIENT.get(MANAGER.get(null))).getContext());
    }
}
