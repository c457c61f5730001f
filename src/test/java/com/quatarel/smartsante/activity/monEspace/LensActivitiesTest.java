/*
 * Tests the two contact-lens forms: LensFullActivity for lenses refunded by social security and
 * LensPartialActivity for lenses that are not. Both send a simulation whose fourth line is
 * refunded lenses and whose fifth is non-refunded lenses, and each fills only its own line. The
 * full form needs base, rate and amount, while the partial one needs only the amount. Both are
 * refused when the service gives no beneficiary list.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Simulation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LensFullActivity and LensPartialActivity opened from the simulations tab (no extra). */
@RunWith(RobolectricTestRunner.class)
public class LensActivitiesTest extends MemberSpaceTestBase {

    @Test
    public void lensesRefundedBySocialSecurityNeedBaseRateAndAmount() throws Exception {
        LensFullActivity a = open(LensFullActivity.class, new Intent(app, LensFullActivity.class));
        awaitItems(a, R.id.simulation_beneficiary, 3);
        type(a, R.id.lens_amount, "180");
        type(a, R.id.lens_base, "39.48");
        click(a, R.id.btn_validate); // no rate: nothing sent
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.lens_ro, "60");
        click(a, R.id.btn_validate);
        Intent next = awaitNextActivity(a);
        assertEquals(SimulationActivity.class.getName(), next.getComponent().getClassName());
        // No beneficiary was picked, so the first name in the list is sent.
        assertEquals("Jean DUPONT", next.getStringExtra(SimulationActivity.EXTRA_BENEFICIARY));
        assertEquals(a.getString(R.string.simulation_desc_lens), next.getStringExtra(SimulationActivity.EXTRA_DESCRIPTION));
        List<Simulation.Line> lines = SimulationActivity.simulation.getLines();
        assertEquals(5, lines.size()); // LUN, VER, VER, LEN, LENNR
        assertEquals("Lentilles remboursées", lines.get(3).getTitle());
        assertEquals(180, lines.get(3).getExpense(), 0);
        // 23.69 is the 39.48 base at the 60 rate: 39.48 × 0.6 = 23.688, rounded.
        assertEquals(23.69, lines.get(3).getRefund(), 0.001);
        // The non-refunded line is present but empty.
        assertEquals(0, lines.get(4).getExpense(), 0);
    }

    @Test
    public void lensesNotRefundedNeedOnlyTheAmount() throws Exception {
        LensPartialActivity a = open(LensPartialActivity.class, new Intent(app, LensPartialActivity.class));
        awaitItems(a, R.id.simulation_beneficiary, 3);
        click(a, R.id.btn_validate); // no amount: nothing sent
        assertNull(shadowOf(a).getNextStartedActivity());

        select(a, R.id.simulation_beneficiary, "Marie DUPONT");
        type(a, R.id.lens_amount, "90");
        click(a, R.id.btn_validate);
        Intent next = awaitNextActivity(a);
        assertEquals("Marie DUPONT", next.getStringExtra(SimulationActivity.EXTRA_BENEFICIARY));
        // The partial form fills the fifth line, index 4, with the whole 90 as expense and no
        // refund, and leaves the refunded-lens line empty.
        Simulation.Line line = SimulationActivity.simulation.getLines().get(4);
        assertEquals("Lentilles non remboursées", line.getTitle());
        assertEquals(90, line.getExpense(), 0);
        assertEquals(0, line.getRefund(), 0);
        assertEquals(0, SimulationActivity.simulation.getLines().get(3).getExpense(), 0);
    }

    @Test
    public void withNoBeneficiaryListNothingIsSimulated() throws Exception {
        // Every field the full form needs is filled, so the refusal can only come from the missing
        // beneficiary list.
        LensFullActivity a = openRefused(LensFullActivity.class, new Intent(app, LensFullActivity.class));
        type(a, R.id.lens_amount, "180");
        type(a, R.id.lens_base, "39.48");
        type(a, R.id.lens_ro, "60");
        click(a, R.id.btn_validate);
        assertEquals(a.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());

        LensPartialActivity b = openRefused(LensPartialActivity.class, new Intent(app, LensPartialActivity.class));
        type(b, R.id.lens_amount, "90");
        click(b, R.id.btn_validate);
        assertEquals(b.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
