/*
 * Tests LoginActivity and MailLoginActivity against the MutualWebService. A good login stores the
 * credentials and member number, sets a success result, finishes and starts AccountActivity. A
 * refused one keeps the screen, shows the server's message and stores nothing. A temporary login,
 * asked for through an extra, only returns its result to the caller. Typing special words in the
 * login field switches the static web service settings in Constant, and the mail login form sends
 * an access request that is checked locally and then by the service.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends MemberSpaceTestBase {

	/**
	 * Unlike the base's open, stores no member first; the credentials come from the typed fields
	 * and the click sends them.
	 */
	private LoginActivity login(Intent intent, String login, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login)).setText(login);
		((EditText) activity.findViewById(R.id.pwd)).setText(password);
		click(activity, R.id.btn_login);
		return activity;
	}

	/**
	 * Reads the preferences the login writes into, where the assertions below look for login,
	 * password and member.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
	}

	@Test
	public void loginStoresTheMemberAndOpensTheAccount() {
		LoginActivity activity = login(new Intent(), "jdupont", "Sante2014");

		assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_success)));
		assertEquals("jdupont", stored().getString("login", ""));
		assertEquals("Sante2014", stored().getString("password", ""));
		assertEquals("100200", stored().getString("member", ""));
		assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// next builds the AccountActivity the login launched and fails if another class was
		// started.
		AccountActivity account = next(activity, AccountActivity.class);
		assertFalse(account.isFinishing());
	}

	@Test
	public void refusedLoginShowsTheServerMessageAndStays() {
		LoginActivity activity = login(new Intent(), "jdupont", "mauvais");

		assertTrue(ShadowToast.showedToast("Identifiant ou mot de passe incorrect"));
		// Two toasts are shown, the server's message and the generic failure text; showedToast
		// searches all of them, not only the latest.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_fail)));
		assertEquals(LoginActivity.LOGIN_FAIL, shadowOf(activity).getResultCode());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The refused credentials are not stored.
		assertEquals("", stored().getString("login", ""));

		// an empty field makes no call
		((EditText) activity.findViewById(R.id.pwd)).setText("");
		// A blank password is caught on the screen and reported as missing fields.
		click(activity, R.id.btn_login);
		assertEquals(activity.getString(R.string.login_missing_fields), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void temporaryLoginReturnsItsResultToTheCaller() {
		Intent intent = new Intent().putExtra(LoginActivity.EXTRA_TEMP_LOGIN, true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// The temporary mode hides the option to save credentials and the mail login entry.
		assertEquals(View.GONE, activity.findViewById(R.id.save_credentials).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mail_login_container).getVisibility());
		// This first instance serves only the layout check; a fresh one is built for the login
		// itself.
		activity.finish();

		activity = login(intent, "cmartin", "Lyon69!");
		assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// No next activity: the temporary login returns to its caller instead of opening the
		// account.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("200300", stored().getString("member", ""));
	}

	@Test
	public void debugAndProdWordsSwitchTheService() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText loginET = (EditText) activity.findViewById(R.id.login);

		// setText alone triggers the switch, with no click, and shows a toast. The values are
		// static fields of Constant, so the switch outlasts the screen; the test leaves them on
		// prod.
		loginET.setText(activity.getString(R.string.activate_debug));
		assertFalse(Constant.IS_PROD);
		assertEquals(Constant.WS_URL_DEV, Constant.WS_URL);
		assertEquals("Vous passez en DEV", ShadowToast.getTextOfLatestToast());

		loginET.setText(activity.getString(R.string.activate_prod));
		assertTrue(Constant.IS_PROD);
		assertEquals(Constant.WS_URL_PROD, Constant.WS_URL);
	}

	private MailLoginActivity mailLogin(String lastname, String firstname, int year, String address) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The mail login button finishes the login screen and starts MailLoginActivity, which next
		// then builds.
		click(activity, R.id.btn_mail_login);
		assertTrue(activity.isFinishing());
		MailLoginActivity mail = next(activity, MailLoginActivity.class);
		((EditText) mail.findViewById(R.id.member)).setText("100200");
		((EditText) mail.findViewById(R.id.lastname)).setText(lastname);
		((EditText) mail.findViewById(R.id.firstname)).setText(firstname);
		((EditText) mail.findViewById(R.id.mail_address)).setText(address);
		// onDateSet is called directly, so the picker is null; months are zero-based as in
		// DatePicker, so 3 is April and the field reads 12/04 of the given year.
		mail.onDateSet((DatePicker) null, year, 3, 12);
		click(mail, R.id.btn_login);
		return mail;
	}

	@Test
	public void accessRequestSendsTheFormToTheService() {
		MailLoginActivity mail = mailLogin("Dupont", "Jean", 1975, "jean.dupont@example.org");

		assertEquals("12/04/1975", ((EditText) mail.findViewById(R.id.dob)).getText().toString());
		assertEquals(mail.getString(R.string.login_request_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accessRequestChecksEachField() {
		// An address ending at the @ fails the local e-mail check.
		MailLoginActivity mail = mailLogin("Dupont", "Jean", 1975, "jean.dupont@");
		assertEquals(mail.getString(R.string.error_mail_not_valid), ShadowToast.getTextOfLatestToast());

		((EditText) mail.findViewById(R.id.firstname)).setText("");
		click(mail, R.id.btn_login);
		assertEquals(mail.getString(R.string.login_missing_fields), ShadowToast.getTextOfLatestToast());

		// the service refuses what does not match the member's file
		mail = mailLogin("Dupont", "Jean", 1976, "jean.dupont@example.org");
		// The birth year 1976 doesn't match the member's file, so the service refuses and its
		// message becomes the toast.
		assertEquals("Les informations saisies ne correspondent pas à votre dossier d'adhérent",
				ShadowToast.getTextOfLatestToast());
	}
}
