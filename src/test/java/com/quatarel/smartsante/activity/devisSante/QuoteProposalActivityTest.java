/*
 * Robolectric tests of the quote result screen, which gets its quote and parsed proposal from
 * static fields of the activity rather than from the intent. show() fills those fields from an XML
 * answer before building the activity, so each test chooses the data on screen. start() inserts a
 * promo value into the DEVIS template. The tests check the three offers and their prices, the
 * warranty table built from the blocks, the pro daily-allowance option, and the three action
 * buttons: call, call-back request and agencies search.
 */
package com.quatarel.smartsante.activity.devisSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.autourDeMoi.LocationResultActivity;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.Quote;
import com.quatarel.smartsante.model.pojo.QuoteProposal;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.stubs.StubServers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteProposalActivityTest {

	// Three offers, the daily-allowance option, and three blocks: a title block, a block with a
	// heading and one line (one empty amount), and a block of one filled line.
	static final String DEVIS = "<WS><STATUS>SUCCES</STATUS><OPTION_IJ_PRIX>4,50</OPTION_IJ_PRIX>"
			+ "<PROMO>%s</PROMO><GARANTIE_PRECO_LABEL>MEA2</GARANTIE_PRECO_LABEL>"
			+ "<GARANTIE_1_LABEL>MEA1</GARANTIE_1_LABEL><GARANTIE_1_LIB>Essentielle</GARANTIE_1_LIB><GARANTIE_1_PRIX>35,10</GARANTIE_1_PRIX>"
			+ "<GARANTIE_2_LABEL>MEA2</GARANTIE_2_LABEL><GARANTIE_2_LIB>Confort</GARANTIE_2_LIB><GARANTIE_2_PRIX>52.40</GARANTIE_2_PRIX>"
			+ "<GARANTIE_3_LABEL>MEA3</GARANTIE_3_LABEL><GARANTIE_3_LIB>Sérénité</GARANTIE_3_LIB><GARANTIE_3_PRIX>78.00</GARANTIE_3_PRIX>"
			+ "<BLOC l=\"titre\"><SB t=\"Vos garanties\"/></BLOC>"
			+ "<BLOC l=\"hospi\"><SB t=\"Hospitalisation\"><A/><A/><A/></SB>"
			+ "<SB t=\"Chambre particulière\"><A/><A>40 €</A><A>70 €</A></SB></BLOC>"
			+ "<BLOC l=\"douces\"><SB t=\"Médecines douces\"><A>50 €</A><A>100 €</A><A>150 €</A></SB></BLOC>"
			+ "</WS>";

	/**
	 * Base quote for every test. setUp gives it a phone number and a name, which the call-back
	 * test expects in its dialog and request. A test may change it before show hands it over.
	 */
	Quote quote;

	@Before
	public void setUp() {
		quote = new Quote();
		quote.setTelephone("0612345678");
		quote.setLastname("DUPONT");
		quote.setFirstname("Marie");
	}

	/**
	 * The promo value replaces the %s inside PROMO. The first test passes a picture address and
	 * expects the banner.
	 */
	Activity start(String promo) throws Exception {
		return show(String.format(DEVIS, promo));
	}

	Activity show(String answer) throws Exception {
		// The static fields must be set before the build, since the activity reads them while
		// being created. Any value left over from an earlier test is overwritten here.
		QuoteProposalActivity.quote = quote;
		QuoteProposalActivity.proposal = new QuoteProposal();
		// The template mixes comma and dot decimals in its prices (35,10 against 52.40), and the
		// tests expect both to parse.
		QuoteProposalActivity.proposal.fromXml(new WSResponse(new ByteArrayInputStream(answer.getBytes("UTF-8"))));
		return Robolectric.buildActivity(QuoteProposalActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The same lookup inside a child view, used for the rows of the results table.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The three offers, their blocks and the banner; the activity is created once. */
	@Test
	public void showsTheOffersAndTheirWarranties() throws Exception {
		// Counts creations of this activity through a dynamic proxy that implements every
		// lifecycle callback and ignores all but onActivityCreated. Returning null suits those
		// callbacks, which are all void.
		final int[] created = {0};
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
				(Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, m, args) -> {
							if (m.getName().equals("onActivityCreated") && args[0] instanceof QuoteProposalActivity)
								created[0]++;
							return null;
						}));
		Activity a = start("http://127.0.0.1:9/promo.png");
		// One creation only: showing the offers must not recreate the screen.
		assertEquals(1, created[0]);

		assertEquals("Essentielle", text(a, R.id.ds_title_1));
		assertEquals("Sérénité", text(a, R.id.ds_title2_3));
		// Either decimal separator is accepted, so the check holds whatever separator the price
		// formatting uses.
		assertTrue(text(a, R.id.ds_price_1).matches("35[.,]10 €"));
		assertTrue(text(a, R.id.ds_price2_3).matches("78[.,]00 €"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ds_banner).getVisibility());
		// For a non-pro quote, the daily-allowance option is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.option_ll).getVisibility());

		// title block: title; block: title, line title, line, names; last block: title, line (no names)
		LinearLayout results = (LinearLayout) a.findViewById(R.id.quote_results);
		// Seven rows, traced from the blocks: 0 the title block, 1 the hospital block title, 2 its
		// line title, 3 its amounts, 4 the offer names, 5 the next block's title, 6 its amounts.
		assertEquals(7, results.getChildCount());
		assertEquals("Vos garanties", ((TextView) results.getChildAt(0)).getText().toString());
		assertEquals("Hospitalisation", ((TextView) results.getChildAt(1)).getText().toString());
		assertEquals("Chambre particulière", ((TextView) results.getChildAt(2)).getText().toString());
		// The empty amount in the first column is shown as a dash.
		assertEquals("-", text(results.getChildAt(3), R.id.quote_act1));
		assertEquals("70 €", text(results.getChildAt(3), R.id.quote_act3));
		assertEquals("Confort", text(results.getChildAt(4), R.id.quote_title_2));
		assertEquals("100 €", text(results.getChildAt(6), R.id.quote_act2));
	}

	/** An indented answer gives the same table. */
	@Test
	public void indentedAnswerGivesTheSameTable() throws Exception {
		// replace puts a newline and two spaces between every pair of adjacent tags, so the parser
		// has to skip whitespace text.
		Activity a = show(String.format(DEVIS, "").replace("><", ">\n  <"));
		LinearLayout results = (LinearLayout) a.findViewById(R.id.quote_results);
		assertEquals(7, results.getChildCount());
		assertEquals("Chambre particulière", ((TextView) results.getChildAt(2)).getText().toString());
		assertEquals("70 €", text(results.getChildAt(3), R.id.quote_act3));
		assertEquals("100 €", text(results.getChildAt(6), R.id.quote_act2));
	}

	/** A professional may add the daily allowance: every price goes up by it, and back down. */
	@Test
	public void dailyAllowanceOptionAddsToThePrices() throws Exception {
		// Set before show, since the activity reads the quote when it is created.
		quote.setPro(true);
		Activity a = start("");
		assertEquals(View.GONE, a.findViewById(R.id.ds_banner).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.option_ll).getVisibility());
		assertTrue(text(a, R.id.ds_price_1).matches("35[.,]10 €"));

		// The option price is added to each offer: 35,10 + 4,50 = 39,60, 52,40 + 4,50 = 56,90, and
		// 78,00 + 4,50 = 82,50.
		a.findViewById(R.id.ds_ij_option).performClick();
		assertTrue(text(a, R.id.ds_price_1).matches("39[.,]60 €"));
		assertTrue(text(a, R.id.ds_price2_2).matches("56[.,]90 €"));
		assertTrue(text(a, R.id.ds_price_3).matches("82[.,]50 €"));

		// A second click removes the option, and the prices return to the parsed values.
		a.findViewById(R.id.ds_ij_option).performClick();
		assertTrue(text(a, R.id.ds_price_1).matches("35[.,]10 €"));
		assertTrue(text(a, R.id.ds_price2_2).matches("52[.,]40 €"));
	}

	/** Join us: after confirming, a non-member calls the non-members' line. */
	@Test
	public void joinUsCallsAfterConfirmation() throws Exception {
		Activity a = start("");
		// CALL_PHONE is granted so that confirming the dialog can start ACTION_CALL.
		shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
		a.findViewById(R.id.ds_join_us).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("01 99 00 00 02"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call intent is started from the dialog's handler, so the looper is drained before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01 99 00 00 02", call.getData().toString());
	}

	/** Call me back: after confirming, the request goes to the mutual with the quote's number. */
	@Test
	public void callMeBackSendsTheRequest() throws Exception {
		// Only this test uses the stubs, so it starts them itself and stops them in finally, even
		// when an assert fails.
		StubServers servers = StubServers.startAndPointApp();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Activity a = start("");
			a.findViewById(R.id.ds_called_back).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("0612345678"));
			// Confirming sends the call-back request. Its service call runs synchronously and idle
			// shows the result toast.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(a.getString(R.string.ds_call_success), ShadowToast.getTextOfLatestToast());
			// callbacks() holds the requests the stub received. The first one carries the kind,
			// the quote's phone number and its last name.
			Map<String, String> sent = servers.mutual.callbacks().get(0);
			assertEquals("MER_tel", sent.get("kind"));
			assertEquals("0612345678", sent.get("NO_RAPPEL"));
			assertEquals("DUPONT", sent.get("NOM"));
		} finally {
			servers.stop();
		}
	}

	/** Our agencies: the agencies' search near the user. */
	@Test
	public void seeAgenciesOpensTheAgenciesSearch() throws Exception {
		Activity a = start("");
		a.findViewById(R.id.ds_see_agencies).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationResultActivity.class.getName(), next.getComponent().getClassName());
		// The search type is passed as a parcelable extra.
		assertEquals(ILocationResult.LocSearchType.AGENCY, next.getParcelableExtra("EXTRA_TYPE"));
	}
}
