/*
 * Checks GlassesActivity. It covers how the frame base shown depends on the chosen beneficiary,
 * and how filled rows become simulation lines sent to SimulationActivity. It also covers the two
 * refusals: an incomplete form, and a member with no beneficiary list. Tests open the screen
 * through the base class, wait for the three beneficiary names and read the result from the static
 * SimulationActivity.simulation.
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

/** GlassesActivity opened from the simulations tab (no extra). */
@RunWith(RobolectricTestRunner.class)
public class GlassesActivityTest extends MemberSpaceTestBase {

    /**
     * Opens with no extra, as the simulations tab does, and waits for the beneficiary spinner so
     * the frame base has been filled for the first name.
     */
    private GlassesActivity open() throws Exception {
        GlassesActivity a = open(GlassesActivity.class, new Intent(app, GlassesActivity.class));
        awaitItems(a, R.id.simulation_beneficiary, 3);
        return a;
    }

    @Test
    public void frameBaseFollowsTheBeneficiaryAge() throws Exception {
        GlassesActivity a = open();
        assertEquals("2.84", text(a, R.id.frame_base)); // Jean, born in 1975
        select(a, R.id.simulation_beneficiary, "Lucas DUPONT"); // born in 2012
        assertEquals("30.49", text(a, R.id.frame_base));
        // Going back to an adult gives 2.84 again, so the base follows each selection rather than
        // keeping the first value computed.
        select(a, R.id.simulation_beneficiary, "Marie DUPONT");
        assertEquals("2.84", text(a, R.id.frame_base));
    }

    @Test
    public void frameAndGlassesAreSimulated() throws Exception {
        GlassesActivity a = open();
        select(a, R.id.simulation_beneficiary, "Lucas DUPONT");
        // The frame row is complete: its base is filled from Lucas's age and its amount and rate
        // are typed. The left glass gets all three by hand, and the right glass only an amount.
        type(a, R.id.frame_amount, "120");
        type(a, R.id.frame_ro, "60");
        type(a, R.id.left_glass_base, "12.04");
        type(a, R.id.left_glass_amount, "150");
        type(a, R.id.left_glass_ro, "60");
        type(a, R.id.right_glass_amount, "150"); // no base nor rate: left out
        click(a, R.id.btn_validate);

        Intent next = awaitNextActivity(a);
        assertEquals(SimulationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Lucas DUPONT", next.getStringExtra(SimulationActivity.EXTRA_BENEFICIARY));
        assertEquals(a.getString(R.string.simulation_desc_glass), next.getStringExtra(SimulationActivity.EXTRA_DESCRIPTION));
        List<Simulation.Line> lines = SimulationActivity.simulation.getLines();
        // frame, left glass, then the empty lens lines that every optic request carries
        assertEquals(4, lines.size());
        assertEquals("Monture", lines.get(0).getTitle());
        assertEquals(30.49, lines.get(0).getBase(), 0.001); // the child's base was sent
        // 18.29 is the 30.49 base at the 60 rate: 30.49 × 0.6 = 18.294, rounded.
        assertEquals(18.29, lines.get(0).getRefund(), 0.001);
        assertEquals("Verres", lines.get(1).getTitle());
        // Both lens lines are present but carry no expense.
        assertEquals(0, lines.get(2).getExpense() + lines.get(3).getExpense(), 0);
    }

    @Test
    public void withNoBeneficiaryListNothingIsSimulated() throws Exception {
        GlassesActivity a = openRefused(GlassesActivity.class, new Intent(app, GlassesActivity.class));
        // The base is typed by hand because no beneficiary is there to fill it; the frame row is
        // then complete, so only the missing list can cause the refusal.
        type(a, R.id.frame_base, "2.84");
        type(a, R.id.frame_amount, "120");
        type(a, R.id.frame_ro, "60");
        click(a, R.id.btn_validate);

        assertEquals(a.getString(R.string.send_pieces_no_beneficiary), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noCompleteLineIsIncomplete() throws Exception {
        GlassesActivity a = open();
        type(a, R.id.frame_amount, "120"); // the frame's rate is missing
        click(a, R.id.btn_validate);

        assertEquals(a.getString(R.string.simulation_incomplete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
