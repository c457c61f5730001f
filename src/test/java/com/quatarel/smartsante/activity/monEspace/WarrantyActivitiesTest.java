/*
 * Tests walk the warranty screens for a stored member. The account's warranties tab opens the
 * header, a header row opens a risk, and a risk row opens a detail. At each step a row is clicked
 * and next() opens the activity from the intent that was started. Each screen's rows are read with
 * texts(). Other tests set the header's static contract directly, and recreate every screen along
 * the path.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Contract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WarrantyActivitiesTest extends MemberSpaceTestBase {

	/** The warranty of the first beneficiary, opened from the account's warranties tab. */
	private WarrantyHeaderActivity header() {
		// The member must be stored before AccountActivity is built, so that the account loads
		// that member's data.
		storeMember("jdupont", "Sante2014", "100200");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Lets the account's loading finish before the warranties tab is tapped.
		idle();
		click(account, R.id.btn_warranties);
		((ViewGroup) account.findViewById(R.id.warranties)).getChildAt(2).performClick();
		return next(account, WarrantyHeaderActivity.class);
	}

	private static ViewGroup lines(android.app.Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.warranty_lines);
	}

	@Test
	public void warrantyListsItsRisksEachRiskItsTitlesEachTitleItsDetail() {
		WarrantyHeaderActivity header = header();
		assertEquals("CT100200", ((TextView) header.findViewById(R.id.warranty_contract)).getText().toString());
		assertEquals("CONFORT", ((TextView) header.findViewById(R.id.section_title2)).getText().toString());
		// three risks, separators between them
		assertEquals(Arrays.asList("Hospitalisation", "Optique", "Dentaire"), texts(lines(header)));
		// Three risks with a separator between each pair make five children, so "Optique" sits at
		// index 2.
		assertEquals(5, lines(header).getChildCount());

		lines(header).getChildAt(2).performClick();
		RiskActivity risk = next(header, RiskActivity.class);
		assertEquals("Optique", ((TextView) risk.findViewById(R.id.section_title2)).getText().toString());
		// Risk lines carry no separators, so index 0 is "Monture".
		assertEquals(Arrays.asList("Monture", "Verres", "Lentilles"), texts(lines(risk)));

		lines(risk).getChildAt(0).performClick();
		WarrantyDetailActivity detail = next(risk, WarrantyDetailActivity.class);

		// The detail shows, in order: the title, the BR label, the amount, the period, the "to
		// know" label and the note.
		assertEquals(Arrays.asList("Monture", detail.getString(R.string.warranty_br), "100 % BR + 100 €",
				"Par période de deux ans", detail.getString(R.string.moa_to_know),
				"Un équipement (monture et verres) tous les deux ans, chaque année pour les enfants."),
				texts(lines(detail)));
	}

	@Test
	public void unknownWarrantyShowsTheServerErrorAndNoRisk() {
		storeMember("jdupont", "Sante2014", "100200");
		// Setting the static contract and label directly opens the header without the account
		// screen. The stub service answers the unknown number with an error message.
		WarrantyHeaderActivity.contract = new Contract();
		WarrantyHeaderActivity.contract.setNumber("CT999999");
		WarrantyHeaderActivity.warrantyLabel = "CONFORT";
		WarrantyHeaderActivity header = Robolectric.buildActivity(WarrantyHeaderActivity.class).setup().get();
		idle();

		assertEquals("Contrat inconnu", ShadowToast.getTextOfLatestToast());
		// After the error, no risk rows are added.
		assertEquals(0, lines(header).getChildCount());
	}

	@Test
	public void eachScreenIsShownAgainAfterAConfigurationChange() {
		WarrantyHeaderActivity first = header();
		// The header is rebuilt from the first header's intent and recreated. idle() then lets its
		// reload finish before row 2 is tapped.
		WarrantyHeaderActivity header = Robolectric.buildActivity(WarrantyHeaderActivity.class, first.getIntent())
				.setup().recreate().get();
		idle();
		lines(header).getChildAt(2).performClick();
		// Each next screen is built from the intent that the previous one started. It is recreated
		// before its rows are read, so each screen must rebuild its list after a configuration
		// change.
		RiskActivity risk = Robolectric.buildActivity(RiskActivity.class, shadowOf(header).getNextStartedActivity())
				.setup().recreate().get();
		assertEquals(Arrays.asList("Monture", "Verres", "Lentilles"), texts(lines(risk)));

		lines(risk).getChildAt(0).performClick();
		WarrantyDetailActivity detail = Robolectric.buildActivity(WarrantyDetailActivity.class,
				shadowOf(risk).getNextStartedActivity()).setup().recreate().get();
		idle();
		assertEquals("Monture", texts(lines(detail)).get(0));
	}
}
