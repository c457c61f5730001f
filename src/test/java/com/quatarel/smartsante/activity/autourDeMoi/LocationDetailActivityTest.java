/*
 * Tests LocationDetailActivity, the detail screen for a single agency, professional or optician.
 * Each test sets the static DisplayMapActivity.locationItem and then builds the activity directly,
 * as the map's info window would start it. The test reads the texts in main_view, then presses the
 * call, route or contact buttons. loadContacts runs before each test, so savedContacts index 0 is
 * the contact that test added.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.utils.LocationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Opened from the map's info window, which needs Google Play services: started here as it would be. */
@Config(application = Application.class)
public class LocationDetailActivityTest extends AroundMeTestBase {

    /**
     * Runs before each test, so savedContacts().get(0) is always the contact added in that test.
     */
    @Before
    public void contacts() {
        loadContacts();
    }

    @Test
    public void anAgencyShowsItsDetailAndTheMemberOrNonMemberCall() {
        // The detail screen reads the same static field as the map screen, so the field is set
        // before setup.
        DisplayMapActivity.locationItem = agency("75011");
        LocationDetailActivity a = Robolectric.setupActivity(LocationDetailActivity.class);
        View main = a.findViewById(R.id.main_view);
        // The agency title joins a fixed agency label with the city, and the address line puts the
        // postcode before the city: "75011 PARIS".
        assertEquals("Agence Quatarel PARIS", text(main, R.id.section_title2));
        assertEquals("Agence Paris Bastille", text(main, R.id.agency_name));
        assertEquals("75011 PARIS", text(main, R.id.agency_address2));
        assertEquals("01 99 00 00 01", text(main, R.id.agency_telmember));
        // The opening hours run over more than one line, so only the first and last parts are
        // checked.
        assertTrue(text(main, R.id.agency_opened_hours).startsWith("Du lundi au vendredi de 9h à 12h30"));
        assertTrue(text(main, R.id.agency_opened_hours).endsWith("de 14h à 18h"));
        assertEquals("Métro Bastille, sortie boulevard Richard-Lenoir", text(main, R.id.agency_situation));

        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.am_call).performClick();
        ShadowAlertDialog choice = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        // Item 0 is the member choice, which dials the same "01 99 00 00 01" shown in
        // agency_telmember.
        choice.clickOnItem(0);
        assertEquals("tel:01 99 00 00 01", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aProfessionalShowsItsDetailAndIsAddedToMyContacts() {
        // Code 15 is the professional category that ProfessionalsActivity sends for the
        // ophthalmologist label, which is why the title reads that label.
        DisplayMapActivity.locationItem = professional(15, "75011");
        LocationDetailActivity a = Robolectric.setupActivity(LocationDetailActivity.class);
        View main = a.findViewById(R.id.main_view);
        assertEquals("Ophtalmologiste", text(main, R.id.section_title2));
        assertEquals("Dr Paul NGUYEN", text(main, R.id.hcp_name));
        // A professional's address is two lines: the street, then the postcode and city.
        assertEquals("60 rue de la Roquette\n75011 PARIS", text(main, R.id.hcp_address));
        assertEquals("750000013", text(main, R.id.hcp_finess));

        // From the fix 48.864,2.372, the route's destination is the professional at 48.857,2.377.
        LocationManager.getInstance(a).mLocation = fix(48.864, 2.372);
        a.findViewById(R.id.am_route).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("&saddr=48.864,2.372&daddr=48.857,2.377&"));

        a.findViewById(R.id.am_contact).performClick();
        assertEquals("Ce professionnel santé a bien été ajouté à vos contacts", ShadowToast.getTextOfLatestToast());
        List<HealthContact> contacts = savedContacts();
        // Unlike an agency, a professional is saved with the specialty as last name, next to the
        // name and telephone.
        assertEquals("Dr Paul NGUYEN", contacts.get(0).getFirstname());
        assertEquals("Ophtalmologiste", contacts.get(0).getLastname());
        assertEquals("01 43 00 00 13", contacts.get(0).getTelephone());
        assertTrue(contacts.get(0).hasDbReference());
    }

    @Test
    public void anOpticianShowsItsHoursAndDiscountsAndIsAddedToMyContacts() throws Exception {
        DisplayMapActivity.locationItem = optician("OPT3");
        LocationDetailActivity a = Robolectric.setupActivity(LocationDetailActivity.class);
        View main = a.findViewById(R.id.main_view);
        assertEquals("Opticien Optique Convention", text(main, R.id.section_title2));
        assertEquals("95 rue de la Convention", text(main, R.id.optician_address));
        // The hours are one line per day from Monday to Sunday, each ending in a newline; closed
        // days read "Fermé".
        assertEquals("Lun Fermé\nMar 10h-19h\nMer 10h-19h\nJeu 10h-19h\nVen 10h-19h\nSam 10h-19h\nDim Fermé\n",
                text(main, R.id.optician_opened_hours_value));
        // Discounts are one line per category, each with its percentage, such as 20 % on frames.
        assertEquals("Sur les montures : 20 %\nSur les lentilles : 10 %\n", text(main, R.id.optician_remises_value));

        a.findViewById(R.id.am_contact).performClick();
        assertEquals("Cet opticien a bien été ajouté à vos contacts", ShadowToast.getTextOfLatestToast());
        HealthContact contact = savedContacts().get(0);
        assertEquals("Optique Convention", contact.getFirstname());
        // An optician is saved with the opticians section label as position and keeps its
        // postcode, here 75015.
        assertEquals(a.getString(R.string.section_opticians), contact.getPosition());
        assertEquals("75015", contact.getPostalcode());
        assertTrue(contact.hasDbReference());
    }
}
