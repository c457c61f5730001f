/*
 * Robolectric tests of the home screen, each started as the launcher starts it (launch) and driven
 * by tapping views and reading the intent that follows (open), helpers that RecallActivityTest
 * reuses. The tests share the application's stored member, the AsyncTask executor that some of
 * them make run inline, and the static Constant flag and service URLs, which prod() restores after
 * each test. They cover where the buttons lead, the permission requests, the non-production
 * banner, the server's messages and a service that cannot be reached.
 */
package com.quatarel.smartsante;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.quatarel.smartsante.activity.autourDeMoi.AroundMeActivity;
import com.quatarel.smartsante.activity.carnetSante.HealthActivity;
import com.quatarel.smartsante.activity.devisSante.QuoteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatarel.smartsante.activity.monEspace.AccountActivity;
import com.quatarel.smartsante.activity.monEspace.InfosPersoActivity;
import com.quatarel.smartsante.activity.monEspace.LoginActivity;
import com.quatarel.smartsante.activity.monEspace.MemberSpaceTestBase;
import com.quatarel.smartsante.activity.monEspace.SendPiecesActivity;
import com.quatarel.smartsante.activity.options.LegalActivity;
import com.quatarel.smartsante.activity.options.OptionActivity;
import com.quatarel.smartsante.activity.urgence.EmergencyActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.stubs.MutualWebService;
import com.quatarel.smartsante.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Expected data string of the intent the migration view starts; that intent has no component,
	 * so open returns its data instead of a class name.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=fr.matmut.app.mamatmut";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void prod() {
		// Some tests point Constant at a local service or turn production off, and these fields
		// are static, so they are put back and the service URLs reset from the flag before the
		// next test.
		Constant.IS_PROD = true;
		Constant.setWSUrl();
	}

	/** The home screen as the launcher starts it. */
	static HomeActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
	}

	/** Taps the view and returns the class name of the screen it starts. */
	static String open(Activity home, int id) {
		home.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what the
		// latest tap started, and it gives null when the tap started nothing.
		Intent next = shadowOf(home).getNextStartedActivity();
		return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenEachPart() {
		HomeActivity home = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no stored member: no messages asked
		assertEquals(LoginActivity.class.getName(), open(home, R.id.btn_mo));
		assertEquals(QuoteActivity.class.getName(), open(home, R.id.btn_ds));
		assertEquals(EmergencyActivity.class.getName(), open(home, R.id.btn_ur));
		assertEquals(HealthActivity.class.getName(), open(home, R.id.btn_cs));
		assertEquals(RecallActivity.class.getName(), open(home, R.id.btn_recall));
		assertEquals(OptionActivity.class.getName(), open(home, R.id.btn_options));
		assertEquals(LegalActivity.class.getName(), open(home, R.id.btn_mentions));
		assertEquals(STORE, open(home, R.id.home_migration));

		// Saving a member after launch still changes where the member button leads, so the choice
		// between login and account is made at tap time.
		new User("jdupont", "secret").save(app);
		assertEquals(AccountActivity.class.getName(), open(home, R.id.btn_mo));
	}

	@Test
	public void missingPermissionsAreAskedAtStartAndAroundMeNeedsLocation() {
		// Storage is granted beforehand, so the request made at start lists location alone; its
		// code is 2000, while the around me request below uses 1000.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivity home = launch();
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(2000, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, asked.requestedPermissions);

		// Refused: around me explains, and its OK asks again.
		home.findViewById(R.id.btn_am).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Localisation", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(1000, asked.requestCode);
		// Activity.requestPermissions starts the platform's permission screen with this action,
		// and the shadow records it as the next started intent.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());

		// Granted by the user: around me opens.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Both the grant on the application and this callback are given, as a user's acceptance
		// would give them; after them the around me tap opens its screen instead of the dialog.
		home.onRequestPermissionsResult(1000, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(AroundMeActivity.class.getName(), open(home, R.id.btn_am));
	}

	/** The test-server switch is typed in the login screen; back on home the banner shows. */
	@Test
	public void devBannerShowsWhenServiceIsNotProduction() {
		HomeActivity home = launch();
		View banner = home.findViewById(R.id.dev_enable);
		assertEquals(View.GONE, banner.getVisibility());

		home.findViewById(R.id.btn_recall).performClick();
		Intent recallIntent = shadowOf(home).getNextStartedActivity();
		RecallActivity recall = Robolectric.buildActivity(RecallActivity.class, recallIntent).setup().get();
		Constant.IS_PROD = false;
		Constant.setWSUrl();
		recall.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(recall).getResultCode());
		// receiveResult hands the recall screen's code and data to home's onActivityResult, after
		// which the banner is visible.
		shadowOf(home).receiveResult(recallIntent, shadowOf(recall).getResultCode(), shadowOf(recall).getResultIntent());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	/**
	 * One message entry of the member data served by MutualWebService: its type picks the screen a
	 * tap opens, its text is the line the dialog shows.
	 */
	private static JsonObject message(String type, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("text", text);
		return m;
	}

	/** Coming to the foreground with a stored member lists their messages; a tap opens its screen. */
	@Test
	public void foregroundListsServerMessagesAndOpensTheirScreens() throws Exception {
		JsonObject data = MemberSpaceTestBase.stubData();
		// The two messages are appended to the first member's list, which already holds one
		// message, hence three items below.
		JsonArray messages = data.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("messages");
		messages.add(message("MODIFCOORD", "Merci de mettre à jour votre adresse."));
		messages.add(message("INFO", "Nos agences seront fermées le 25 décembre."));
		MutualWebService ws = new MutualWebService(data);
		ws.start();
		ws.pointApp();
		try {
			// AsyncTasks now run on the calling thread; their results still arrive through the
			// main looper, which the idle calls run.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			User member = new User("jdupont", "Sante2014");
			member.setMemberNumber("100200");
			member.save(app);
			HomeActivity home = launch();
			shadowOf(Looper.getMainLooper()).idle();

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Vos messages", shadowOf(dialog).getTitle().toString());
			assertEquals(3, shadowOf(dialog).getItems().length);
			assertEquals("Nos agences seront fermées le 25 décembre.", shadowOf(dialog).getItems()[2].toString());
			// Item 0, already in the data, opens SendPiecesActivity; item 1, of type MODIFCOORD,
			// opens InfosPersoActivity; item 2, of type INFO, opens nothing and is compared as
			// null.
			String[] opened = { SendPiecesActivity.class.getName(), InfosPersoActivity.class.getName(), null };
			for (int i = 0; i < 3; i++) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(home).getNextStartedActivity();
				assertEquals(opened[i], next == null ? null : next.getComponent().getClassName());
			}
		} finally {
			ws.stop();
		}
	}

	/** With the mutual's service out of reach, coming to the foreground shows the generic error. */
	@Test
	public void foregroundWithServiceOutOfReachShowsGenericError() throws Exception {
		storeMemberWithServiceOutOfReach();
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
	}

	/** Turned (recreated), the home screen asks once more: the screen it replaced no longer listens. */
	@Test
	public void recreatedHomeAsksOnce() throws Exception {
		storeMemberWithServiceOutOfReach();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		home.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// One toast from the first instance and one from the recreated one; a third would mean the
		// replaced instance still received the failed result.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** A stored member, with the app pointed at a stand-in service that is already stopped. */
	private void storeMemberWithServiceOutOfReach() throws Exception {
		MutualWebService ws = new MutualWebService(MemberSpaceTestBase.stubData());
		ws.start();
		ws.pointApp();
		// Started only to obtain an address, then stopped at once, so the app's URLs point at a
		// port with nothing listening.
		ws.stop();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		User member = new User("jdupont", "Sante2014");
		member.setMemberNumber("100200");
		member.save(app);
	}
}
