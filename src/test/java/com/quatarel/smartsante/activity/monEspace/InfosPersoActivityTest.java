/*
 * Covers InfosPersoActivity, the form that shows and changes a member's address, postcode, town,
 * e-mail and phone numbers through the MutualWebService. Opening waits until the town list for the
 * stored postcode has been read. Leaving the postcode field after a change asks for its towns and
 * offers them in an AlertDialog. Validation checks each field locally and reports each change, or
 * the server's message, in a toast. Changes stay on the server for the test's duration, since a
 * second screen opened afterwards reads them back.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.stubs.MutualWebService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** InfosPersoActivity opened from the e-services tab (no extra), for jdupont. */
@RunWith(RobolectricTestRunner.class)
public class InfosPersoActivityTest extends MemberSpaceTestBase {

    /**
     * The screen counts as ready only once mCities holds a list, which needs both the beneficiary
     * and the towns of its postcode.
     */
    private InfosPersoActivity open() throws Exception {
        final InfosPersoActivity a = open(InfosPersoActivity.class, new Intent(app, InfosPersoActivity.class));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.mCities != null && a.mCities.getList() != null; // beneficiary shown, towns of its postcode read
            }
        });
        return a;
    }

    /**
     * Tries one bad value and returns the toast it produces. The old text is typed back after the
     * click, so every check starts from the stored, valid details with only one field wrong.
     * Toasts are reset first so the returned text can't come from an earlier click.
     */
    private static String validate(InfosPersoActivity a, int fieldId, String value) {
        String old = text(a, fieldId);
        type(a, fieldId, value);
        ShadowToast.reset();
        click(a, R.id.info_btn_validate);
        type(a, fieldId, old);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void detailsAreShownChangedAndReadBack() throws Exception {
        InfosPersoActivity a = open();
        assertEquals("12 rue de la Roquette", text(a, R.id.info_adress));
        assertEquals("75011", text(a, R.id.info_code));
        assertEquals("PARIS", text(a, R.id.info_city));
        assertEquals("jean.dupont@example.org", text(a, R.id.info_email));
        assertEquals("0612345678", text(a, R.id.info_phone_mobile));
        assertEquals("0143000001", text(a, R.id.info_phone_fixe));

        // a new postcode: its towns are offered and the one picked is shown
        type(a, R.id.info_code, "01000");
        View code = a.findViewById(R.id.info_code);
        // Calls the focus listener directly to act as leaving the field, which starts the town
        // lookup for 01000.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog towns = ShadowAlertDialog.getLatestAlertDialog();
        // 01000 gives two towns, and the second one is picked.
        assertEquals(2, towns.getListView().getAdapter().getCount());
        shadowOf(towns).clickOnItem(1);
        assertEquals("SAINT-DENIS-LES-BOURG", text(a, R.id.info_city));

        type(a, R.id.info_adress, "3 place de la Mairie");
        type(a, R.id.info_phone_mobile, "0798765432");
        type(a, R.id.info_email, "jean.dupont@example.com");
        click(a, R.id.info_btn_validate);
        // The three changes give one toast with a line per kind of change, in the order address,
        // phones, e-mail.
        awaitToast("Votre adresse a été modifiée\nVos numéros de téléphone ont été modifiés\nVotre adresse e-mail a été modifiée");

        // A new screen reads the details back from the server, showing the changes were stored
        // there; the landline was left alone and is unchanged.
        InfosPersoActivity b = open();
        assertEquals("3 place de la Mairie", text(b, R.id.info_adress));
        assertEquals("01000", text(b, R.id.info_code));
        assertEquals("SAINT-DENIS-LES-BOURG", text(b, R.id.info_city));
        assertEquals("jean.dupont@example.com", text(b, R.id.info_email));
        assertEquals("0798765432", text(b, R.id.info_phone_mobile));
        assertEquals("0143000001", text(b, R.id.info_phone_fixe));
    }

    @Test
    public void eachFieldIsChecked() throws Exception {
        InfosPersoActivity a = open();
        // Each value is wrong in one way: a blank address, an empty postcode or town, an e-mail
        // whose domain has no dot, a mobile too short or with the wrong prefix, and the same two
        // faults for the landline.
        assertEquals(a.getString(R.string.eservices_info_send_check_adress_empty), validate(a, R.id.info_adress, " "));
        assertEquals(a.getString(R.string.eservices_info_send_check_postalcode_empty), validate(a, R.id.info_code, ""));
        assertEquals(a.getString(R.string.eservices_info_send_check_city_empty), validate(a, R.id.info_city, ""));
        assertEquals(a.getString(R.string.eservices_info_send_check_email), validate(a, R.id.info_email, "jean.dupont@example"));
        assertEquals(a.getString(R.string.eservices_info_send_check_mobile), validate(a, R.id.info_phone_mobile, "06123456"));
        assertEquals(a.getString(R.string.eservices_info_send_check_mobile_start), validate(a, R.id.info_phone_mobile, "0512345678"));
        assertEquals(a.getString(R.string.eservices_info_send_check_fix), validate(a, R.id.info_phone_fixe, "01430000"));
        assertEquals(a.getString(R.string.eservices_info_send_check_fix_start), validate(a, R.id.info_phone_fixe, "0643000001"));
    }

    @Test
    public void nothingChangedIsNotSentAndAFailedUpdateShowsTheServerMessage() throws Exception {
        InfosPersoActivity a = open();
        // With nothing changed, the screen answers with a toast saying there was nothing to
        // update.
        click(a, R.id.info_btn_validate);
        awaitToast(a.getString(R.string.eservices_info_send_no_update));

        type(a, R.id.info_city, "LYON"); // not a town of 75011
        // Here the local checks pass and the server refuses; its message becomes the toast.
        click(a, R.id.info_btn_validate);
        awaitToast("La ville ne correspond pas au code postal");
    }

    @Test
    public void aNewPostcodeShowsItsFirstTownUntilAnotherIsPicked() throws Exception {
        InfosPersoActivity a = open();
        type(a, R.id.info_code, "01000");
        View code = a.findViewById(R.id.info_code);
        // Leaving the field opens the town dialog, and idle lets the lookup's result arrive before
        // the dialog is cancelled.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // no town picked
        // Cancelling leaves the first town of the new postcode in the field, not the old PARIS.
        assertEquals("BOURG-EN-BRESSE", text(a, R.id.info_city));
    }

    @Test
    public void anEmptyStoredPostcodeStillShowsTheDetails() throws Exception {
        // Blanks the stored postcode of the first beneficiary of the first member; the server
        // started with that data replaces the default one.
        JsonObject data = stubData();
        data.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("beneficiaries").get(0)
                .getAsJsonObject().addProperty("postalCode", "");
        startServer(new MutualWebService(data));
        InfosPersoActivity a = open(InfosPersoActivity.class, new Intent(app, InfosPersoActivity.class));
        // Idles once instead of waiting for mCities, since an empty postcode may leave no town
        // list; the address must still appear.
        idle();
        assertEquals("12 rue de la Roquette", text(a, R.id.info_adress));
    }

    @Test
    public void withNoBeneficiaryListValidateSaysSo() throws Exception {
        InfosPersoActivity a = openRefused(InfosPersoActivity.class, new Intent(app, InfosPersoActivity.class));
        click(a, R.id.info_btn_validate);
        assertEquals(a.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());
    }
}
