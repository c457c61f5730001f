/*
 * Tests the footer actions of DisplayMapActivity: route, call and add to contacts. Each test puts
 * the item to show in the static DisplayMapActivity.locationItem before building the activity,
 * then clicks a footer button. It then checks the intent that was started, the dialog that opened,
 * the toast text or the contacts that were saved. The static field is shared by every test, so
 * each test sets it again rather than relying on an earlier value. loadContacts runs before each
 * test, so savedContacts sees only what that test adds.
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

import com.google.android.gms.maps.MapView;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.HealthcarePros;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.LocationManager;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Under Robolectric the MapView shows no map (no Google Play services): the footer's actions are tested. */
@Config(application = Application.class)
public class DisplayMapActivityTest extends AroundMeTestBase {

    /**
     * Runs before each test, so the contact test can expect exactly one saved contact after its
     * single click.
     */
    @Before
    public void contacts() {
        loadContacts();
    }

    @Test
    public void anAgencyMapGivesTheRouteAndTheMemberOrNonMemberCall() {
        // The item has to be in the static field before setupActivity, because the screen is built
        // around it when created; assigning it later would not change an activity that already
        // exists.
        DisplayMapActivity.locationItem = agency("75011");
        DisplayMapActivity a = Robolectric.setupActivity(DisplayMapActivity.class);
        // The map view is still inflated even though no map can render here, so the layout around
        // the footer is the real one.
        assertTrue(a.findViewById(R.id.mapView) instanceof MapView);

        a.findViewById(R.id.am_route).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route is a directions query whose origin is saddr and destination is daddr, each
        // written as "lat,lng"; for this agency the destination is 48.856,2.371.
        assertTrue(route.getDataString(), route.getDataString().startsWith("http://maps.google.com/maps?f=d&hl=en&saddr="));
        assertTrue(route.getDataString(), route.getDataString().contains("&daddr=48.856,2.371&"));

        // The permission is granted on the shadow first, so the click behaves as on a device where
        // calls are allowed.
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.am_call).performClick();
        // An agency's call first asks member or non-member, as items 0 and 1; choosing item 1
        // dials "01 99 00 00 02", while item 0 gives the "01 99 00 00 01" saved as the agency's
        // telephone.
        ShadowAlertDialog choice = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(a.getString(R.string.am_member), choice.getItems()[0]);
        assertEquals(a.getString(R.string.am_notmember), choice.getItems()[1]);
        choice.clickOnItem(1);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01 99 00 00 02", call.getDataString());
    }

    @Test
    public void theRouteStartsFromTheUsersFixOrWithoutOneFromWhereTheDeviceIs() {
        DisplayMapActivity.locationItem = agency("75011");
        DisplayMapActivity a = Robolectric.setupActivity(DisplayMapActivity.class);
        a.findViewById(R.id.am_route).performClick();
        String route = shadowOf(a).getNextStartedActivity().getDataString();
        // With no fix in LocationManager, saddr is left empty, so the maps service starts the
        // route from where the device is.
        assertTrue(route, route.contains("&saddr=&daddr=48.856,2.371&"));

        // Setting mLocation on the singleton gives the next route click an origin; the query then
        // reads saddr=48.859,2.38.
        LocationManager.getInstance(a).mLocation = fix(48.859, 2.38);
        a.findViewById(R.id.am_route).performClick();
        route = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(route, route.contains("&saddr=48.859,2.38&daddr=48.856,2.371&"));
    }

    @Test
    public void anAgencyIsAddedToMyContactsWithItsLinkToThePhoneContact() {
        DisplayMapActivity.locationItem = agency("75011");
        DisplayMapActivity a = Robolectric.setupActivity(DisplayMapActivity.class);
        a.findViewById(R.id.am_contact).performClick();

        assertEquals("Cette agence quatarel a bien été ajoutée à vos contacts", ShadowToast.getTextOfLatestToast());
        List<HealthContact> contacts = savedContacts();
        assertEquals(1, contacts.size());
        HealthContact contact = contacts.get(0);
        // An agency is stored with its full name as first name, its city as last name and the
        // agency section label as position.
        assertEquals("Agence Paris Bastille", contact.getFirstname());
        assertEquals("PARIS", contact.getLastname());
        assertEquals(a.getString(R.string.section_am_agency), contact.getPosition());
        assertEquals("01 99 00 00 01", contact.getTelephone());
        assertEquals("8 boulevard Richard-Lenoir", contact.getStreet());
        // hasDbReference is true once the saved contact is linked to the phone contact written for
        // it.
        assertTrue(contact.hasDbReference());
    }

    @Test
    public void anOpticianIsCalledAfterConfirmationAndAProfessionalWithoutPhoneHasNoCall() throws Exception {
        DisplayMapActivity.locationItem = optician("OPT1");
        DisplayMapActivity a = Robolectric.setupActivity(DisplayMapActivity.class);
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.am_call).performClick();
        // An optician has a single number, so the click asks for confirmation with that number in
        // the message instead of offering a member choice.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.ds_call_confirm, "01 43 00 00 21"), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets the work queued by the positive button run before the started intent is
        // read.
        idle();
        assertEquals("tel:01 43 00 00 21", shadowOf(a).getNextStartedActivity().getDataString());

        // The professional is parsed from a minimal response whose Telephone element is empty;
        // with no number, the call button is GONE.
        HealthcarePros pros = new HealthcarePros();
        pros.fromXml(new WSResponse(new ByteArrayInputStream(
                "<WS><STATUS>SUCCES</STATUS><PS><NomPS>Dr Jean PETIT</NomPS><Telephone></Telephone></PS></WS>".getBytes("UTF-8"))));
        DisplayMapActivity.locationItem = pros.get(0);
        // A new activity is set up because only a newly created screen reads the new item.
        a = Robolectric.setupActivity(DisplayMapActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.am_call).getVisibility());
    }
}
