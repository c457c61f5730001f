/*
 * Tests OpticiansActivity, which lists opticians near a fix or, without one, for a typed postcode.
 * This list has a header view (mHeaderView) as well as the postcode footer. Result rows therefore
 * start at position 1, and counts subtract both the header and the footer. A row click stores the
 * optician in DisplayMapActivity.locationItem and starts the map.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Optician;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OpticiansActivityTest extends AroundMeTestBase {

    @Test
    public void opticiansNearTheUserAreListedAndARowOpensTheMapOfItsDetail() {
        OpticiansActivity a = Robolectric.setupActivity(OpticiansActivity.class);
        idle();
        locate(a, 48.856, 2.374);

        ListView list = (ListView) a.findViewById(R.id.content);
        // With a fix, the header shows the optician_gps text.
        assertEquals(a.getString(R.string.optician_gps), a.mHeaderView.getText().toString());
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position 0 is the header, so the nearest optician is at position 1.
        View first = row(list, 1);
        assertEquals("Optique Bastille", text(first, R.id.name));
        assertEquals("40 rue de la Roquette", text(first, R.id.address));
        // Optician distances have one decimal, such as "150.0 m" or "1.2 km", unlike the two
        // decimals in the other result list.
        assertTrue(text(first, R.id.distance), text(first, R.id.distance).matches("1\\d\\d\\.0 m"));
        assertTrue(text(row(list, 3), R.id.distance), text(row(list, 3), R.id.distance).matches("\\d[.,]\\d km"));

        // Tapping the header must not be taken for a row, so no activity starts.
        tap(list, a.mHeaderView); // the header is no row of the list
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 2 is the second optician, after the header; idle() lets the click's queued work
        // store the item and start the map.
        shadowOf(list).performItemClick(2);
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayMapActivity.class.getName(), next.getComponent().getClassName());
        Optician optician = (Optician) DisplayMapActivity.locationItem;
        assertEquals("Vision Oberkampf", optician.getName());
        assertEquals("01 43 00 00 22", optician.getTelephone());
    }

    @Test
    public void withoutAFixOpticiansAreSearchedByPostcodeAgainOnEachReturn() {
        ActivityController<OpticiansActivity> screen = Robolectric.buildActivity(OpticiansActivity.class).setup();
        OpticiansActivity a = screen.get();
        idle();
        // Without a fix, the no_location_found toast appears once startup work has run.
        assertEquals(a.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) a.findViewById(R.id.content);
        EditText cp = (EditText) list.findViewById(R.id.am_list_footer);
        // A three-digit code is refused on the screen at once with the am_geoloc_cp toast.
        cp.setText("750");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.am_geoloc_cp), ShadowToast.getTextOfLatestToast());
        cp.setText("75015");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = row(list, 1);
        assertEquals("Optique Convention", text(row, R.id.name));
        // As in the other list, postcode results have no distance.
        assertNull(text(row, R.id.distance));

        // After a pause and resume the search still works: the footer field is looked up again and
        // a new postcode replaces the earlier result.
        screen.pause().resume();
        idle();
        cp = (EditText) list.findViewById(R.id.am_list_footer);
        cp.setText("69003");
        cp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Lyon Optique", text(row(list, 1), R.id.name));
    }
}
