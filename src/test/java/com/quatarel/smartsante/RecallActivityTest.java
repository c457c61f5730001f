/*
 * Tests of the call-back screen: the opening hours choose between a form and an e-mail, the form
 * runs its checks, and the local servers receive what it sends. Before each test StubServers start
 * with the app pointed at them and AsyncTasks run inline. clock sets the hour by replacing the
 * default time zone, which stop() restores along with the servers.
 */
package com.quatarel.smartsante;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecallActivityTest {

	/**
	 * Saved before any test moves it, since clock replaces the JVM-wide default.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private StubServers servers;

	@Before
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		servers = StubServers.startAndPointApp();
	}

	@After
	public void stop() {
		TimeZone.setDefault(zone);
		servers.stop();
	}

	static void storeMember() {
		User member = new User("jdupont", "Sante2014");
		member.setMemberNumber("100200");
		member.save(RuntimeEnvironment.getApplication());
	}

	/**
	 * RecallActivity.isCenterOpen reads Calendar.getInstance(): the device clock in the default
	 * time zone. A zone whose offset moves the real clock to the next given day and time sets it.
	 */
	static void clock(int day, int hour, int minute) {
		// Working in UTC keeps the day and time fields free of the current default zone, which an
		// earlier call may have changed.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Second 20 leaves 40 seconds before the minute changes under a running test.
		c.set(Calendar.SECOND, 20);
		// Steps a day at a time until the weekday matches and the moment is not in the past, so
		// the gap stays under seven days (at most 604,800,000 ms), well inside the int the zone
		// offset takes. Example: at Tuesday 10:00 UTC, clock(MONDAY, 9, 0) lands on the next
		// Monday at 09:00:20, a gap of 5 days 23 h 0 min 20 s.
		while (c.get(Calendar.DAY_OF_WEEK) != day || c.getTimeInMillis() < now)
			c.add(Calendar.DATE, 1);
		// A raw offset equal to the gap makes Calendar.getInstance() in the new default zone read
		// the chosen day and time.
		TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "clock"));
	}

	/** The call-back screen as the home screen opens it. */
	static RecallActivity openFromHome() {
		HomeActivity home = HomeActivityTest.launch();
		home.findViewById(R.id.btn_recall).performClick();
		return Robolectric.buildActivity(RecallActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String text(RecallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(RecallActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String validate(RecallActivity a) {
		// Reset first, so a check that shows no toast returns null instead of an older text.
		ShadowToast.reset();
		a.findViewById(R.id.recall_validate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void openingHoursChooseFormOrMail() {
		// Boundaries traced: Friday 18:59 gives the form and 19:00 the mail, Wednesday 8:59 the
		// mail, Saturday 16:29 the form and 16:30 the mail, Sunday 11:00 the mail.
		int[][] cases = { // day, hour, minute, 1 = form
				{ Calendar.MONDAY, 9, 0, 1 }, { Calendar.FRIDAY, 18, 59, 1 }, { Calendar.FRIDAY, 19, 0, 0 },
				{ Calendar.WEDNESDAY, 8, 59, 0 }, { Calendar.SATURDAY, 16, 29, 1 }, { Calendar.SATURDAY, 16, 30, 0 },
				{ Calendar.SUNDAY, 11, 0, 0 } };
		for (int[] c : cases) {
			clock(c[0], c[1], c[2]);
			RecallActivity a = Robolectric.buildActivity(RecallActivity.class).setup().get();
			// Exactly one of the two buttons exists in each case; the message names the failing
			// case, for example "6 19:0" for Friday 19:00.
			assertEquals(c[0] + " " + c[1] + ":" + c[2], c[3] == 1, a.findViewById(R.id.recall_validate) != null);
			assertEquals(c[3] == 0, a.findViewById(R.id.recall_email_validate) != null);
		}
	}

	@Test
	public void formChecksNamesPhoneAndEmail() {
		clock(Calendar.TUESDAY, 10, 0);
		RecallActivity a = openFromHome();
		assertEquals("Veuillez indiquer votre nom.", validate(a));
		type(a, R.id.recall_lastname, "Dupont");
		type(a, R.id.recall_firstname, "  ");
		assertEquals("Veuillez indiquer votre prénom.", validate(a));
		type(a, R.id.recall_firstname, "Jeanne");
		// Each value fixes one check and uncovers the next: last name, first name, phone, then
		// e-mail.
		type(a, R.id.recall_phone, "06123");
		assertEquals(a.getString(R.string.recall_check_phone), validate(a));
		type(a, R.id.recall_phone, "+33612345678");
		type(a, R.id.recall_email, "jeanne.dupont@");
		assertEquals(a.getString(R.string.recall_check_email), validate(a));
	}

	@Test
	public void outsideHoursProspectWritesToTheMutual() {
		clock(Calendar.SUNDAY, 15, 0);
		RecallActivity a = openFromHome();
		a.findViewById(R.id.recall_email_validate).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT; message/rfc822 limits the choice to
		// e-mail apps.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "contacts@insurer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(a.getString(R.string.recall_email_object), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void prospectCallBackIsSent() {
		clock(Calendar.THURSDAY, 14, 0);
		RecallActivity a = openFromHome();
		type(a, R.id.recall_lastname, "Durand");
		type(a, R.id.recall_firstname, "Paul");
		// The service wants a phone or an e-mail: its refusal is shown and the form stays.
		assertEquals("Merci d'indiquer un numéro de téléphone ou une adresse e-mail", validate(a));
		assertFalse(a.isFinishing());
		type(a, R.id.recall_phone, "0612345678");
		assertEquals(a.getString(R.string.recall_status_ok), validate(a));
		assertTrue(a.isFinishing());
		// The local service records the received fields by name; the first entry is this request.
		Map<String, String> sent = servers.mutual.callbacks().get(0);
		assertEquals("Durand", sent.get("NOM"));
		assertEquals("0612345678", sent.get("NO_RAPPEL"));
		assertEquals("prospect", sent.get("STATUT"));
		assertEquals("oui", sent.get("IMMEDIAT"));
	}

	@Test
	public void memberFormIsPrefilledAndSentAsAdherent() {
		clock(Calendar.SATURDAY, 11, 0);
		storeMember();
		RecallActivity a = openFromHome();
		assertEquals("Jean", text(a, R.id.recall_firstname));
		assertEquals("DUPONT", text(a, R.id.recall_lastname));
		assertEquals("0612345678", text(a, R.id.recall_phone));
		assertEquals("jean.dupont@example.org", text(a, R.id.recall_email));
		assertEquals(a.getString(R.string.recall_status_ok), validate(a));
		List<Map<String, String>> sent = servers.mutual.callbacks();
		// The member's request is sent with the status adhérent instead of prospect.
		assertEquals("adhérent", sent.get(0).get("STATUT"));
	}

	@Test
	public void outsideHoursMemberWritesWithNameAndNumber() {
		clock(Calendar.MONDAY, 20, 0);
		storeMember();
		RecallActivity a = openFromHome();
		a.findViewById(R.id.recall_email_validate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Members write to a different address than prospects, and the body opens with their name
		// and member number.
		assertArrayEquals(new String[] { "adherent@insurer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Jean DUPONT\nNumero adhérent: 100200\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
