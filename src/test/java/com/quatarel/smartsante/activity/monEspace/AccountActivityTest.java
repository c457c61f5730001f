/*
 * Robolectric tests of the member account screen and its tabs, using helpers from
 * MemberSpaceTestBase. Each test goes through account(), which stores a member and builds the
 * activity, showing the refunds tab first. The tests then click tab buttons and check the lists
 * filled from the stub data, the detail screens they open, the card download and mail, and the
 * simulation and e-services links. A test can change the served data before account() by starting
 * a server with an edited copy of stubData().
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.stubs.MutualWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class AccountActivityTest extends MemberSpaceTestBase {

	/**
	 * The member is stored before the build so the activity finds one. idle then delivers the
	 * refund list requested when the activity starts.
	 */
	private AccountActivity account() {
		storeMember("jdupont", "Sante2014", "100200");
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		idle();
		return activity;
	}

	private static ViewGroup group(AccountActivity activity, int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	/**
	 * The activity's prepare step runs on an empty fake menu, so findItem only finds items added
	 * by that step for the current tab.
	 */
	private static Menu menu(AccountActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void noStoredMemberClosesTheAccount() {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// With no stored member, the activity finishes during setup.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refundsTabListsThePaymentsByMonth() {
		AccountActivity activity = account();
		assertTrue(((ToggleButton) activity.findViewById(R.id.btn_refund)).isChecked());
		// Eleven texts in order: a month header, the three texts of the March payment, another
		// header, then three texts for each of the two February payments (1 + 3 + 1 + 6).
		List<String> texts = texts(activity.findViewById(R.id.refunds));
		// two months: March then February (two payments)
		assertEquals(Arrays.asList("17/03/2014", "Virement", "14.26 \u20ac"), texts.subList(1, 4));
		assertEquals(Arrays.asList("28/02/2014", "Virement", "300.00 \u20ac", "04/02/2014", "Chèque", "8.68 \u20ac"),
				texts.subList(5, 11));
		assertEquals(11, texts.size());
		assertEquals(View.GONE, activity.findViewById(R.id.no_refund).getVisibility());
		// The refunds tab has no mail item.
		assertNull(menu(activity).findItem(R.id.menu_mail));
	}

	@Test
	public void paymentOpensItsDetail() {
		AccountActivity activity = account();
		// the second payment: two months headers and lines before it
		View line = ((ViewGroup) activity.findViewById(R.id.refunds)).getChildAt(4);
		line.performClick();
		PaymentActivity payment = next(activity, PaymentActivity.class);

		assertEquals("Virement", ((TextView) payment.findViewById(R.id.payment_mode)).getText().toString());
		assertEquals("300.00 \u20ac", ((TextView) payment.findViewById(R.id.payment_amount)).getText().toString());
		assertEquals(payment.getString(R.string.total), ((TextView) payment.findViewById(R.id.payment_total)).getText().toString());
		// The first text heads the detail. Indices 5 to 12 are two groups of four texts: a label
		// and three amounts.
		List<String> texts = texts(payment.findViewById(R.id.payments));
		assertEquals("10/02/2014 Jean DUPONT", texts.get(0));
		assertEquals(Arrays.asList("Verres correcteurs", "320.00 \u20ac", "7.32 \u20ac", "200.00 \u20ac",
				"Monture", "140.00 \u20ac", "1.71 \u20ac", "100.00 \u20ac"), texts.subList(5, 13));
	}

	@Test
	public void emptyRefundListSaysSo() throws Exception {
		JsonObject data = stubData();
		// The first member's payments are emptied in a copy of the stub data, which a new stub
		// serves before the account is built.
		data.getAsJsonArray("members").get(0).getAsJsonObject().add("payments", new JsonArray());
		startServer(new MutualWebService(data));

		AccountActivity activity = account();
		// An empty list adds no rows and shows the no-refund text instead.
		assertEquals(0, group(activity, R.id.refunds).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_refund).getVisibility());
	}

	@Test
	public void cardTabDownloadsTheCardShowsAndMailsIt() {
		AccountActivity activity = account();
		// The card tab asks before downloading. Confirming and draining the looper shows the three
		// card pages.
		click(activity, R.id.btn_card);
		assertEquals(activity.getString(R.string.mo_title_card), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.send).getVisibility());
		assertFalse(((ToggleButton) activity.findViewById(R.id.btn_refund)).isChecked());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.card_download_warning), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, group(activity, R.id.image_container).getChildCount());

		// With the card shown, the menu has a mail item. Mailing starts a chooser with the mail
		// inside it.
		assertNotNull(menu(activity).findItem(R.id.menu_mail));
		shadowOf(activity).clickMenuItem(R.id.menu_mail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The subject is the card subject string followed by the member's name.
		assertEquals(activity.getString(R.string.card_mail_subject) + " Jean DUPONT", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Storage permission is granted before the rotate click, which opens the full-screen card.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(activity, R.id.rotate_phone);
		assertEquals(CardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void warrantiesTabListsTheBeneficiariesAndOpensTheWarranty() {
		AccountActivity activity = account();
		click(activity, R.id.btn_warranties);
		// One contract line, then a name and an effective date for each of the three
		// beneficiaries.
		List<String> texts = texts(activity.findViewById(R.id.warranties));
		assertEquals(Arrays.asList("Contrat : CT100200 - CONFORT", "Jean DUPONT", "Date d'effet : 01/01/2010",
				"Marie DUPONT", "Date d'effet : 01/01/2010", "Lucas DUPONT", "Date d'effet : 01/07/2012"), texts);

		// the contract header, the table top, then the first beneficiary
		group(activity, R.id.warranties).getChildAt(2).performClick();
		WarrantyHeaderActivity header = next(activity, WarrantyHeaderActivity.class);
		// The header screen receives the contract and its label through static fields.
		assertEquals("CT100200", WarrantyHeaderActivity.contract.getNumber());
		assertEquals("CONFORT", WarrantyHeaderActivity.warrantyLabel);
	}

	@Test
	public void simulationTabOpensEachSimulator() {
		AccountActivity activity = account();
		click(activity, R.id.btn_simulation);
		// These three entries all open the dental simulator and differ by the type extra, which
		// equals their index 0, 1 or 2.
		int[] ids = { R.id.simulation_dental, R.id.simulation_orthodontie_pc_layout, R.id.simulation_orthodontie_pcnr_layout };
		for (int type = 0; type < ids.length; type++) {
			click(activity, ids[type]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(DentalActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(type, intent.getIntExtra("type", -1));
		}
		click(activity, R.id.simulation_glasses);
		assertEquals(GlassesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.simulation_lens_partial);
		assertEquals(LensPartialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.simulation_lens_full);
		assertEquals(LensFullActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eServicesTabOpensEachService() {
		AccountActivity activity = account();
		click(activity, R.id.btn_eservices);
		click(activity, R.id.eservice_send);
		assertEquals(SendPiecesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.eservice_subscriptions);
		assertEquals(SubscriptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.eservice_infos);
		assertEquals(InfosPersoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paymentIsShownAgainAfterAConfigurationChange() {
		AccountActivity activity = account();
		group(activity, R.id.refunds).getChildAt(4).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// recreate() destroys and rebuilds the payment screen, as on rotation, and the amount must
		// still be shown afterwards.
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().recreate().get();
		assertEquals("300.00 \u20ac", text(payment, R.id.payment_amount));
	}

	@Test
	public void aFailedRefundListLeavesNoOtherTabContent() {
		ws.stop(); // every refund list call fails
		AccountActivity activity = account();
		// Leaving the refunds tab and coming back runs the failing load again, and the content
		// area then holds no views left from the simulation tab.
		click(activity, R.id.btn_simulation);
		click(activity, R.id.btn_refund);
		assertEquals(0, group(activity, R.id.content).getChildCount());
	}
}
