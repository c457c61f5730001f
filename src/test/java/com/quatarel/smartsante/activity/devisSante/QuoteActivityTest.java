/*
 * Robolectric tests that drive the quote form through its two pages, the needs page (customer type
 * and coverage levels) and the profile page, by clicking views and then reading back widget state,
 * toasts and started intents. Each test builds a fresh activity with start(), which also stores it
 * in the field every helper reads, so start must run before any helper. Click handlers,
 * date-picker answers and web service results only take effect after idle() drains the main
 * looper, which is why click and pickDate end with it. Stub servers are started before each test
 * and stopped after it.
 */
package com.quatarel.smartsante.activity.devisSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.LoginActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.stubs.StubServers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteActivityTest {
	/**
	 * Stub servers for the app's web service calls, started fresh for each test in setUp and
	 * stopped in tearDown.
	 */
	StubServers servers;
	/**
	 * The activity under test. It is set by start() and read by every view helper below, which
	 * would throw a NullPointerException if called before start.
	 */
	QuoteActivity a;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.startAndPointApp();
		// the web service calls run on the calling thread, their results on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the stubs are stopped either way.
		servers.stop();
	}

	QuoteActivity start() {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity has
		// its layout inflated and can take clicks.
		return a = Robolectric.buildActivity(QuoteActivity.class).setup().get();
	}

	void click(int id) {
		// performClick runs the listener at once. idle then runs whatever the listener posted,
		// such as a page change or a service result.
		a.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		// Under Robolectric's paused looper, posted messages wait until this call runs them. Tests
		// that call a listener directly, instead of going through click, call this themselves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Does not idle: setText applies at once, and these tests only read the field through a later
	 * click.
	 */
	void type(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	int visibility(int id) {
		return a.findViewById(id).getVisibility();
	}

	static String toast() {
		// Returns the latest toast of the whole test, not only one raised since the last click.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a date field and picks the date in the shared picker. */
	void pickDate(View field, int year, int month, int day) {
		// The click opens the date picker, which getLatestDialog then returns as the most recently
		// created dialog.
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate only moves the picker. The positive button delivers the date to the
		// activity's listener. The month is zero-based as in Calendar, so Calendar.MAY (4) is
		// shown as 05.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	void storeLogin(String login) {
		// Saves a user under the given login with a fixed password. The tests below show that this
		// password makes the member click load the beneficiary list.
		new User(login, "Sante2014").save(RuntimeEnvironment.getApplication());
	}

	/** Needs: customer type, the three levels and their descriptions; to the profile and back. */
	@Test
	public void needsPageLeadsToTheProfileAndBack() {
		start();
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
		// The hospital level starts at 2, and its description is shown before any click.
		assertEquals(2, a.quote.getHospital());
		assertEquals(a.getString(R.string.ds_hospital_2), text(R.id.needs_description));
		// A level click both stores the level in the quote and replaces the shared description
		// text with that level's text.
		click(R.id.h3);
		assertEquals(3, a.quote.getHospital());
		assertEquals(a.getString(R.string.ds_hospital_3), text(R.id.needs_description));
		// The click sets the dental level to 4, and the description is taken from the strings
		// shared by optics and dental.
		click(R.id.o4);
		assertEquals(4, a.quote.getDental());
		assertEquals(a.getString(R.string.ds_optic_dental_4), text(R.id.needs_description));
		// Checking one button of the row leaves the other one unchecked.
		assertTrue(((ToggleButton) a.findViewById(R.id.o4)).isChecked());
		assertFalse(((ToggleButton) a.findViewById(R.id.o2)).isChecked());

		// a professional: pro levels (3 for optics), pro texts, the regime instead of the ACS
		click(R.id.for_pro);
		assertTrue(a.quote.isPro());
		// In pro mode the optical group is rebuilt with three choices.
		assertEquals(3, ((RadioGroup) a.findViewById(R.id.optical_group)).getChildCount());
		assertEquals("Hospitalisations", text(R.id.hosp_desc));
		assertEquals(a.getString(R.string.ds_hospital_pro_2), text(R.id.needs_description));
		click(R.id.p3);
		assertEquals(3, a.quote.getPharmaceutical());
		assertEquals(a.getString(R.string.ds_pharma_pro_3), text(R.id.needs_description));
		// For a professional, the compulsory regime view is shown and the ACS view is hidden.
		assertEquals(View.VISIBLE, visibility(R.id.view_regime_obligatoire));
		assertEquals(View.GONE, visibility(R.id.view_acs));

		// without one of the levels the profile is refused
		a.quote.setDental(0);
		// The level is set directly on the quote, bypassing the buttons, so the zero value reaches
		// the check that the profile button runs.
		click(R.id.btn_profil);
		assertEquals(a.getString(R.string.ds_needs_needed), toast());
		assertEquals(0, flipper.getDisplayedChild());

		// A dental level is set again, after which the flipper moves to child 1 (the profile) and
		// hides the user group.
		click(R.id.o1);
		click(R.id.btn_profil);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.GONE, visibility(R.id.user_group));
		// The first back returns to page 0 and shows the user group again. Only a second back,
		// pressed from page 0, finishes the activity.
		a.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, visibility(R.id.user_group));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** A stored member: the beneficiaries and the towns fill the form; not a member clears it. */
	@Test
	public void storedMemberPrefillsTheProfile() {
		// The login is stored before start, so the member click fetches the beneficiaries directly
		// instead of opening the login screen, as the next test does.
		storeLogin("jdupont");
		start();
		// The service calls run on the calling thread and idle delivers their results, so the form
		// is already filled when the asserts run.
		click(R.id.btn_ismember);
		assertEquals("DUPONT", text(R.id.lastname));
		assertEquals("Jean", text(R.id.firstname));
		assertEquals("12/04/1975", text(R.id.dob));
		assertEquals("75011", text(R.id.postal_code));
		assertEquals("0612345678", text(R.id.telephone));
		// The town spinner is filled from the lookup for the stored postcode, and the member's
		// town is selected.
		assertEquals("PARIS", ((Spinner) a.findViewById(R.id.town)).getSelectedItem());
		assertEquals(1, ((Spinner) a.findViewById(R.id.civilite)).getSelectedItemPosition());
		assertEquals("03/09/1977", text(R.id.partner_dob));
		// A partner in the data shows the partner date field. One child adds one row whose second
		// view is that child's date field.
		assertEquals(View.VISIBLE, visibility(R.id.partner_dob_container));
		LinearLayout children = (LinearLayout) a.findViewById(R.id.children_container);
		assertEquals(1, children.getChildCount());
		assertEquals("21/06/2012", ((EditText) ((LinearLayout) children.getChildAt(0)).getChildAt(1)).getText().toString());
		assertTrue(a.quote.isMember());

		// Not a member resets the form: the texts, the partner date, the children rows and count,
		// both spinners back to position 0, and the town spinner to a blank item.
		click(R.id.btn_isnotmember);
		assertFalse(a.quote.isMember());
		assertEquals("", text(R.id.lastname));
		assertEquals("", text(R.id.partner_dob));
		assertEquals(0, children.getChildCount());
		assertEquals("0", text(R.id.child_count));
		assertEquals(0, ((Spinner) a.findViewById(R.id.civilite)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) a.findViewById(R.id.regime)).getSelectedItemPosition());
		assertEquals(" ", ((Spinner) a.findViewById(R.id.town)).getSelectedItem());
	}

	/** No stored member: the login first (for this quote only), then the prefill. */
	@Test
	public void memberWithoutStoredLoginLogsInFirst() {
		start();
		click(R.id.btn_ismember);
		// The started request is kept because receiveResult needs it to route the answer back to
		// the activity.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("EXTRA_TEMP_LOGIN", false));
		assertEquals("", text(R.id.lastname));

		// The user is stored before the result is delivered, so the success path has a user to
		// fetch the list with.
		storeLogin("jdupont");
		shadowOf(a).receiveResult(login, LoginActivity.LOGIN_SUCCESS, null);
		idle();
		assertEquals("DUPONT", text(R.id.lastname));
	}

	/** A stored password the service now refuses: its message, and the form stays empty. */
	@Test
	public void refusedBeneficiaryListLeavesTheFormEmpty() {
		// The stored password here is one the stub refuses. The toast shows the service's own
		// message, and nothing is filled in.
		new User("jdupont", "ancien").save(RuntimeEnvironment.getApplication());
		start();
		click(R.id.btn_ismember);
		assertEquals("Identifiant ou mot de passe incorrect", toast());
		assertEquals("", text(R.id.lastname));
	}

	/** Beneficiaries read from an indented list, one phone without its type: the mobile is shown. */
	@Test
	public void indentedBeneficiaryListFillsThePhone() throws Exception {
		storeLogin("jdupont");
		start();
		// Setting the list on the activity before the click makes the prefill use this list.
		a.beneficiaries = new Beneficiaries();
		// Newlines and indentation put whitespace text between the elements. The first phone has
		// no type, and the second, typed mobile, is the one expected in the telephone field.
		a.beneficiaries.fromXml(new WSResponse(new ByteArrayInputStream(("<WS>\n <BENEF>\n  <STATUS_BENEF>adhérent</STATUS_BENEF>\n"
				+ "  <CODE_POSTAL>75011</CODE_POSTAL>\n  <TELEPHONE_LST>\n   <TELEPHONE><NO_TELEPHONE>0143000001</NO_TELEPHONE></TELEPHONE>\n"
				+ "   <TELEPHONE><NO_TELEPHONE>0612345678</NO_TELEPHONE><TYPE_TELEPHONE>mobile</TYPE_TELEPHONE></TELEPHONE>\n"
				+ "  </TELEPHONE_LST>\n </BENEF>\n</WS>").getBytes(StandardCharsets.UTF_8))));
		click(R.id.btn_ismember);
		assertEquals("0612345678", text(R.id.telephone));
	}

	/** The towns of a typed postcode, once the field is left. */
	@Test
	public void postcodeListsItsTowns() {
		start();
		EditText postcode = (EditText) a.findViewById(R.id.postal_code);
		postcode.setText("01000");
		// The town lookup runs when the field loses focus, so the listener is called directly with
		// hasFocus false and the looper is drained.
		postcode.getOnFocusChangeListener().onFocusChange(postcode, false);
		idle();
		Spinner town = (Spinner) a.findViewById(R.id.town);
		// getCount counts every entry the adapter holds; the expected town is at index 2.
		assertEquals(3, town.getCount());
		assertEquals("SAINT-DENIS-LES-BOURG", town.getItemAtPosition(2));
	}

	/** ACS, partner, children (0 to 9) and their birth dates, none in the future. */
	@Test
	public void acsPartnerAndChildren() {
		start();
		// Answering yes to ACS shows its description, and answering no hides it again.
		click(R.id.btn_hasacs);
		assertEquals(View.VISIBLE, visibility(R.id.hasacs_desc));
		click(R.id.btn_hasnotacs);
		assertEquals(View.GONE, visibility(R.id.hasacs_desc));

		click(R.id.btn_partner_yes);
		assertEquals(View.VISIBLE, visibility(R.id.partner_dob_container));
		pickDate(a.findViewById(R.id.partner_dob), 1978, Calendar.MAY, 14);
		assertEquals("14/05/1978", text(R.id.partner_dob));
		// Answering no also empties the partner date, not just hides it.
		click(R.id.btn_partner_no);
		assertEquals(View.GONE, visibility(R.id.partner_dob_container));
		assertEquals("", text(R.id.partner_dob));

		LinearLayout children = (LinearLayout) a.findViewById(R.id.children_container);
		// Minus at zero keeps the count at 0.
		click(R.id.btn_child_less);
		assertEquals("0", text(R.id.child_count));
		// Ten clicks, but the count stops at 9. At the limit, the plus button's background
		// switches to the inactive arrow.
		for (int i = 0; i < 10; i++)
			click(R.id.btn_child_plus);
		assertEquals("9", text(R.id.child_count));
		assertEquals(9, children.getChildCount());
		assertEquals(R.drawable.ds_arrow_right_inactive,
				shadowOf(a.findViewById(R.id.btn_child_plus).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, visibility(R.id.child_count3));

		// each child's own date field
		pickDate(((LinearLayout) children.getChildAt(2)).getChildAt(1), 2015, Calendar.JANUARY, 3);
		assertEquals("03/01/2015", ((EditText) ((LinearLayout) children.getChildAt(2)).getChildAt(1)).getText().toString());
		// Picking a date for one child leaves the other rows' fields untouched.
		assertEquals("", ((EditText) ((LinearLayout) children.getChildAt(1)).getChildAt(1)).getText().toString());

		// Ten minus clicks from 9 stop at 0 and remove every row.
		for (int i = 0; i < 10; i++)
			click(R.id.btn_child_less);
		assertEquals("0", text(R.id.child_count));
		assertEquals(0, children.getChildCount());
		assertEquals(View.GONE, visibility(R.id.child_count3));

		// Uses the real clock: a date one day ahead is refused with a toast and the field stays
		// empty, then a past date is accepted.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(a.findViewById(R.id.dob), tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals(a.getString(R.string.error_futur_date), toast());
		assertEquals("", text(R.id.dob));
		pickDate(a.findViewById(R.id.dob), 1980, Calendar.MARCH, 5);
		assertEquals("05/03/1980", text(R.id.dob));
	}

	/** Validate: e-mail and mobile checks, missing fields, then the quote and its results. */
	@Test
	public void validateChecksTheProfileThenShowsTheQuote() {
		start();
		// Validation is done from the profile page, and the default levels are enough to get
		// there.
		click(R.id.btn_profil);
		click(R.id.btn_validate_profil);
		// On an empty form the first check to fail is civility. Each later click reports the next
		// missing field.
		assertEquals(a.getString(R.string.ds_missing_civilite), toast());

		((Spinner) a.findViewById(R.id.civilite)).setSelection(2);
		type(R.id.lastname, "MARTIN");
		type(R.id.firstname, "Sophie");
		click(R.id.btn_validate_profil);
		assertEquals(a.getString(R.string.ds_missing_dob), toast());
		// type bypasses the picker, so the date text is entered as it would be shown.
		type(R.id.dob, "05/03/1980");
		EditText postcode = (EditText) a.findViewById(R.id.postal_code);
		postcode.setText("69003");
		postcode.getOnFocusChangeListener().onFocusChange(postcode, false);
		idle();
		click(R.id.btn_validate_profil);
		// The town list is filled but no town is chosen, so the town check fails. Position 1 is
		// then selected.
		assertEquals(a.getString(R.string.ds_missing_town), toast());
		((Spinner) a.findViewById(R.id.town)).setSelection(1);

		// An address with nothing after the @ fails the e-mail check.
		type(R.id.email, "sophie.martin@");
		click(R.id.btn_validate_profil);
		assertEquals(a.getString(R.string.eservices_info_send_check_email), toast());
		type(R.id.email, "sophie.martin@example.fr");
		// Five digits fail the mobile length check. Ten digits with a landline prefix then fail
		// the mobile prefix check, and no activity is started.
		type(R.id.telephone, "06123");
		click(R.id.btn_validate_profil);
		assertEquals(a.getString(R.string.eservices_info_send_check_mobile), toast());
		type(R.id.telephone, "0412345678");
		click(R.id.btn_validate_profil);
		assertEquals(a.getString(R.string.eservices_info_send_check_mobile_start), toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A number with a mobile prefix passes. The quote is sent, and the quote and its answer
		// are stored in static fields of the proposal activity.
		type(R.id.telephone, "0712345678");
		click(R.id.btn_validate_profil);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuoteProposalActivity.class.getName(), next.getComponent().getClassName());
		// The town saved in the quote is the one selected at position 1.
		assertEquals("LYON", QuoteProposalActivity.quote.getTown());
		assertEquals(2, QuoteProposalActivity.quote.getCivility());
		assertEquals("Confort", QuoteProposalActivity.proposal.getQuotes().get(1).getName());
		assertTrue(QuoteProposalActivity.proposal.getQuotes().get(0).getPrice() > 0);
	}
}
