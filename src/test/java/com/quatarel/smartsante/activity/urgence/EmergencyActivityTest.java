/*
 * Tests open the emergency list and find a number row by the text of its second child. They tap
 * the row, check the confirmation dialog's message, press its positive button and read the intent
 * that was started. The row and dial helpers are package-visible static methods, and the
 * detail-screen test reuses them. After confirmation, the CALL_PHONE permission decides between a
 * permission request and a call.
 */
package com.quatarel.smartsante.activity.urgence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quatarel.smartsante.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

	/** The list as the home screen opens it. */
	private EmergencyActivity startList() {
		return Robolectric.buildActivity(EmergencyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class)).setup().get();
	}

	/** The row of R.id.numbers whose number (child 1) is the given one. */
	static RelativeLayout row(android.app.Activity a, String number) {
		LinearLayout numbers = (LinearLayout) a.findViewById(R.id.numbers);
		// Only RelativeLayout children are searched, so other children of the list are skipped.
		// Each row's child 1 must be a TextView.
		for (int i = 0; i < numbers.getChildCount(); i++) {
			if (numbers.getChildAt(i) instanceof RelativeLayout) {
				RelativeLayout r = (RelativeLayout) numbers.getChildAt(i);
				if (((TextView) r.getChildAt(1)).getText().toString().equals(number))
					return r;
			}
		}
		// Throwing AssertionError makes a missing row fail the test with the number it looked for.
		throw new AssertionError("no row " + number);
	}

	/** Taps the row, checks the confirmation text, confirms and returns the started call. */
	static Intent dial(android.app.Activity a, String number, String confirmation) {
		row(a, number).performClick();
		// The latest dialog is the one this click opened. Its message is the confirmation to
		// check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(confirmation, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work that the positive click posted, so that the started intent is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void numberRowDialsAfterConfirmation() {
		EmergencyActivity a = startList();
		assertEquals("Numéros d'urgence", ((TextView) a.findViewById(R.id.section_title2)).getText().toString());

		// Without CALL_PHONE, confirming asks for it and calls nobody; once granted, it calls.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dial(a, "15", "Voulez-vous appeler le 15 ?").getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
		// Once the permission is granted, the same confirmation starts ACTION_CALL with the number
		// as a "tel:" URI.
		Intent call = dial(a, "15", "Voulez-vous appeler le 15 ?");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:15", call.getDataString());
		// A row with its own text asks with it.
		assertEquals("tel:114", dial(a, "114", a.getString(R.string.core_ur_deaf_warning)).getDataString());
	}

	@Test
	public void rowWithoutNumberSaysNotValidAndDialsNothing() {
		EmergencyActivity a = startList();
		RelativeLayout r = row(a, "112");
		((TextView) r.getChildAt(1)).setText("");
		r.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.error_phone_not_valid), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the error dialog starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Each detail row opens the detail screen chosen by its id, whose rows dial in turn. */
	@Test
	public void detailRowsOpenTheirScreenWhichDials() {
		// Titles and numbers are listed in the same order as the ids below. Numbers keep their
		// spaces because the rows are matched by displayed text.
		String[][] expected = {
				{ "Assistance", "00 00 00 00 01" },
				{ "Drogues, alcool, tabac", "0 800 23 13 13" },
				{ "Pharmacies de garde", "3237" },
				{ "Centres antipoison", "01 40 05 48 48" } };
		int[] ids = { R.id.assistance, R.id.drugs, R.id.drugstore, R.id.poison };
		EmergencyActivity list = startList();
		// Granting CALL_PHONE before the loop means each confirmation starts a call, not a
		// permission request.
		shadowOf(list).grantPermissions(Manifest.permission.CALL_PHONE);
		for (int i = 0; i < ids.length; i++) {
			list.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(list).getNextStartedActivity();
			assertEquals(EmergencyDetailActivity.class.getName(), intent.getComponent().getClassName());
			// EXTRA_DETAIL carries the id of the view that was tapped. The default of 0 would
			// never match a real id.
			assertEquals(ids[i], intent.getIntExtra(EmergencyActivity.EXTRA_DETAIL, 0));

			EmergencyDetailActivity d = Robolectric.buildActivity(EmergencyDetailActivity.class, intent).setup().get();
			assertEquals(expected[i][0], ((TextView) d.findViewById(R.id.title)).getText().toString());
			String number = expected[i][1];
			// The pharmacies screen asks with its own warning text. The others ask the standard
			// question with the number as displayed, spaces included, and the "tel:" URI keeps
			// those spaces.
			String confirm = ids[i] == R.id.drugstore ? d.getString(R.string.core_ur_drugstore_warning)
					: "Voulez-vous appeler le " + number + " ?";
			assertEquals("tel:" + number, dial(d, number, confirm).getDataString());
		}
	}
}
