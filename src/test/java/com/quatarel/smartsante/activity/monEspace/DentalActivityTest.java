/*
 * Exercises DentalActivity in its three forms against the MutualWebService that
 * MemberSpaceTestBase starts, filling its spinners and fields as a user would. Each test opens the
 * screen with a type extra and waits for the beneficiary spinner to fill. It then fills lines and
 * clicks validate. It checks either the Intent that starts SimulationActivity, along with the
 * static SimulationActivity.simulation the screen leaves behind, or the toast that refuses the
 * request. The refused cases use openRefused, where the service returns no beneficiary list, so
 * validation must stop before any activity starts.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Simulation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** DentalActivity opened as the simulations tab opens it: the "type" extra 0, 1 or 2. */
@RunWith(RobolectricTestRunner.class)
public class DentalActivityTest extends MemberSpaceTestBase {

    /**
     * Waits for three beneficiary names because the form can't be validated before the list
     * arrives. The base's open does not idle the looper, so nothing from the service is shown yet
     * when it returns.
     */
    private DentalActivity open(int type) throws Exception {
        DentalActivity a = open(DentalActivity.class, new Intent(app, DentalActivity.class).putExtra("type", type));
        awaitItems(a, R.id.simulation_beneficiary, 3);
        return a;
    }

    @Test
    public void ccamActsAreSimulatedForTheChosenBeneficiary() throws Exception {
        DentalActivity a = open(DentalActivity.TYPE_SPR_CCAM);
        awaitItems(a, R.id.simulation_dental_ccam1, 7); // a blank item, then the 6 codes of liste_table
        select(a, R.id.simulation_beneficiary, "Marie DUPONT");
        // Only lines with both a code and an amount are kept. Here that is 500 for the crown on
        // tooth 16 and 40 for the second code, while the third line has a code but no amount, so
        // two lines totalling 500 + 40 = 540 are expected.
        select(a, R.id.simulation_dental_ccam1, "HBLD036");
        type(a, R.id.simulation_dental_no_dent1, "16");
        type(a, R.id.simulation_dental_amount_edit1, "500");
        select(a, R.id.simulation_dental_ccam2, "HBJD001"); // no tooth needed
        type(a, R.id.simulation_dental_amount_edit2, "40");
        select(a, R.id.simulation_dental_ccam3, "HBMD008"); // no amount: left out
        click(a, R.id.btn_validate);

        Intent next = awaitNextActivity(a);
        assertEquals(SimulationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Marie DUPONT", next.getStringExtra(SimulationActivity.EXTRA_BENEFICIARY));
        assertEquals(a.getString(R.string.simulation_desc_dental), next.getStringExtra(SimulationActivity.EXTRA_DESCRIPTION));
        // The result is read from a static field rather than from the Intent, so it holds whatever
        // the last validation produced.
        Simulation sim = SimulationActivity.simulation;
        assertEquals(2, sim.getLines().size());
        assertEquals("Couronne dentaire céramo-métallique", sim.getLines().get(0).getTitle());
        // The two expenses are summed with a small delta because they are doubles; the test
        // doesn't pin which of the two lines holds which amount.
        assertEquals(540, sim.getLines().get(0).getExpense() + sim.getLines().get(1).getExpense(), 0.001);
    }

    @Test
    public void ccamWithNoCompleteLineOrNoToothIsRefused() throws Exception {
        DentalActivity a = open(DentalActivity.TYPE_SPR_CCAM);
        awaitItems(a, R.id.simulation_dental_ccam1, 7);
        select(a, R.id.simulation_dental_ccam1, "HBLD036"); // a code without amount
        click(a, R.id.btn_validate);
        assertEquals(a.getString(R.string.simulation_incomplete), ShadowToast.getTextOfLatestToast());

        // a prosthesis without its tooth number
        type(a, R.id.simulation_dental_amount_edit1, "500");
        click(a, R.id.btn_validate);

        // Awaited rather than read at once; the message names the code of the line that lacks its
        // tooth.
        awaitToast("Merci de saisir un n° de dent pour la prothèse HBLD036");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withNoBeneficiaryListNothingIsSimulated() throws Exception {
        // Type 0 opens the CCAM form and type 1, below, the coefficient form. In both the filled
        // line is complete, so the only reason left for refusal is the missing beneficiary list.
        DentalActivity a = openRefused(DentalActivity.class, new Intent(app, DentalActivity.class).putExtra("type", 0));
        awaitItems(a, R.id.simulation_dental_ccam1, 7);
        select(a, R.id.simulation_dental_ccam1, "HBJD001");
        type(a, R.id.simulation_dental_amount_edit1, "40");
        click(a, R.id.btn_validate);
        assertEquals(a.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());

        DentalActivity b = openRefused(DentalActivity.class, new Intent(app, DentalActivity.class).putExtra("type", 1));
        select(b, R.id.simulation_dental_spr1, "TO 90");
        type(b, R.id.simulation_dental_amount_edit1, "600");
        click(b, R.id.btn_validate);
        assertEquals(b.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void orthodonticsWithNoCompleteLineIsIncomplete() throws Exception {
        // The TYPE_TO form shows its own advice text and labels its rows as first and second act.
        DentalActivity a = open(DentalActivity.TYPE_TO);
        assertEquals(a.getString(R.string.simulation_dental_to_advice), text(a, R.id.simulation_tip));
        assertEquals("1er acte", text(a, R.id.simulation_dental_p1));
        assertEquals("2ème acte", text(a, R.id.simulation_dental_p2));
        select(a, R.id.simulation_dental_spr1, "TO 90"); // a coefficient without amount
        type(a, R.id.simulation_dental_amount_edit2, "100"); // an amount without coefficient
        // Each row is only half filled, coefficient in row 1 and amount in row 2, so no row is
        // complete; halves from different rows are not joined into one line.
        click(a, R.id.btn_validate);

        assertEquals(a.getString(R.string.simulation_incomplete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void orthodonticsNotRefundedIsSimulatedAsTonr() throws Exception {
        // TYPE_TO_NR uses the same coefficient rows as TYPE_TO but shows its own advice and
        // description texts.
        DentalActivity a = open(DentalActivity.TYPE_TO_NR);
        assertEquals(a.getString(R.string.simulation_dental_tonr_advice), text(a, R.id.simulation_tip));
        assertEquals(a.getString(R.string.simulation_detail2), text(a, R.id.dental_desc));
        select(a, R.id.simulation_beneficiary, "Lucas DUPONT");
        select(a, R.id.simulation_dental_spr1, "TO 90");
        type(a, R.id.simulation_dental_amount_edit1, "600");
        select(a, R.id.simulation_dental_spr2, "TO 75");
        type(a, R.id.simulation_dental_amount_edit2, "0"); // amount 0: left out
        click(a, R.id.btn_validate);

        Intent next = awaitNextActivity(a);
        assertEquals("Lucas DUPONT", next.getStringExtra(SimulationActivity.EXTRA_BENEFICIARY));
        // Only the TO 90 row with 600 survives, giving one line titled with its coefficient and
        // with a refund of 0.
        Simulation.Line line = SimulationActivity.simulation.getLines().get(0);
        assertEquals(1, SimulationActivity.simulation.getLines().size());
        assertEquals("Orthodontie non remboursée TO 90", line.getTitle());
        assertEquals(0, line.getRefund(), 0);
        assertTrue(line.getAmount() > 0);
    }
}
