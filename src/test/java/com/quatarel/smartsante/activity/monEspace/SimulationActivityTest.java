/*
 * Tests parse a fixed XML answer into a Simulation, assign it to SimulationActivity's static field
 * and open the activity with description and beneficiary extras. They check the lines and totals
 * shown, the health note written when the note button is tapped, and the display after a
 * recreation. The static field must be set before the activity is built, because nothing in the
 * intent carries the simulation itself.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SimulationActivity opened as the simulation screens open it: the static simulation and two extras. */
@RunWith(RobolectricTestRunner.class)
public class SimulationActivityTest {

    /**
     * Values use a comma as the decimal mark, and the expected totals show them read as decimals.
     * Expenses are 100 + 20.5 + 0 = 120.5, social-security refunds are 30 + 10 = 40, TOTAL_DEVIS
     * gives 55, and the overall refund is 40 + 55 = 95.
     */
    private static final String ANSWER = "<WS><STATUS>SUCCES</STATUS>"
            + "<LIGNE><LIBELLE>Monture</LIBELLE><DEPENSES>100</DEPENSES><BASE_SS>50</BASE_SS><RBT_SS>30</RBT_SS><AMOUNT>50</AMOUNT></LIGNE>"
            + "<LIGNE><LIBELLE>Verres</LIBELLE><DEPENSES>20,5</DEPENSES><BASE_SS>12,04</BASE_SS><RBT_SS>10</RBT_SS><AMOUNT>5</AMOUNT></LIGNE>"
            + "<LIGNE><LIBELLE>Lentilles</LIBELLE><DEPENSES>0</DEPENSES><BASE_SS>0</BASE_SS><RBT_SS>0</RBT_SS><AMOUNT>0</AMOUNT></LIGNE>"
            + "<NO_DEVIS>SIM1</NO_DEVIS><TOTAL_DEVIS>55</TOTAL_DEVIS></WS>";

    private static String euros(double value) {
        // Builds expected amounts with the app's own Tools.getDecimal, so the checks follow its
        // number formatting. A space and the euro sign are appended.
        return Tools.getDecimal(value) + " \u20AC";
    }

    @Test
    public void resultSumsTheLinesToShowAndIsSavedAsAHealthNote() throws Exception {
        Simulation sim = new Simulation();
        sim.fromXml(new WSResponse(new ByteArrayInputStream(ANSWER.getBytes(StandardCharsets.UTF_8))));
        SimulationActivity.simulation = sim;
        // The description extra is a format string. The screen fills its %s with Tools.getDate(),
        // as the next assertion shows.
        Intent intent = new Intent().putExtra(SimulationActivity.EXTRA_DESCRIPTION, "Simulation du %s")
                .putExtra(SimulationActivity.EXTRA_BENEFICIARY, "Jean DUPONT");
        SimulationActivity a = MemberSpaceTestBase.open(SimulationActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SimulationActivity.class));

        assertEquals("Simulation du " + Tools.getDate(), MemberSpaceTestBase.text(a, R.id.simulation_description));
        assertEquals("Jean DUPONT", MemberSpaceTestBase.text(a, R.id.simulation_beneficiary));
        ViewGroup lines = (ViewGroup) a.findViewById(R.id.expense_lines);
        // Only two children remain because the all-zero line is dropped. The screen adds no
        // separators, so child 1 is the second line.
        assertEquals(2, lines.getChildCount()); // the line with nothing to show is left out
        assertEquals("Verres", ((android.widget.TextView) lines.getChildAt(1).findViewById(R.id.description)).getText().toString());
        // The base column shows BASE_SS, which is "12,04" in the answer.
        assertEquals(euros(12.04), ((android.widget.TextView) lines.getChildAt(1).findViewById(R.id.base)).getText().toString());
        assertEquals(euros(120.5), MemberSpaceTestBase.text(a, R.id.expense_total));
        assertEquals(euros(40), MemberSpaceTestBase.text(a, R.id.refund_ro_total));
        assertEquals(euros(55), MemberSpaceTestBase.text(a, R.id.refund_quatarel_total));
        assertEquals(euros(95), MemberSpaceTestBase.text(a, R.id.refund_total));

        HealthItemFactory factory = HealthItemFactory.getInstance();
        factory.getNotes(a); // the health book the app loads when it starts
        // The baseline count is taken after the notes are loaded, so the +1 check counts only the
        // note the tap adds.
        int before = factory.getNotes(a).size();
        MemberSpaceTestBase.click(a, R.id.mo_note);
        assertEquals(a.getString(R.string.simulation_note_confirm), ShadowToast.getTextOfLatestToast());

        // Clearing the factory's cache forces a re-read from storage. This proves that the note
        // was written, not just held in memory.
        factory.clear(); // read back from the notes' file, as the notes tab does
        List<HealthNote> notes = factory.getNotes(a);
        assertEquals(before + 1, notes.size());
        HealthNote note = notes.get(notes.size() - 1);
        assertEquals(a.getString(R.string.mo_title_simulation), note.getTheme());
        // The title begins with the beneficiary extra followed by a space.
        assertTrue(note.getTitle().startsWith("Jean DUPONT "));
        assertTrue(note.getDetail().contains("Verres :"));
        // The zero-value line is left out of the note as well as the screen.
        assertTrue(!note.getDetail().contains("Lentilles"));
        assertTrue(note.getDetail().contains(a.getString(R.string.simulation_ro) + " " + euros(40)));
        assertTrue(note.getDetail().endsWith(a.getString(R.string.total) + " " + euros(95)));
    }

    @Test
    public void resultIsShownAgainAfterAConfigurationChange() throws Exception {
        Simulation sim = new Simulation();
        sim.fromXml(new WSResponse(new ByteArrayInputStream(ANSWER.getBytes(StandardCharsets.UTF_8))));
        SimulationActivity.simulation = sim;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SimulationActivity.class)
                .putExtra(SimulationActivity.EXTRA_DESCRIPTION, "Simulation du %s");
        // recreate() destroys the instance and builds a new one. The static simulation outlives
        // the first instance, so the total of 95 is shown again without any beneficiary extra.
        SimulationActivity a = Robolectric.buildActivity(SimulationActivity.class, intent).setup().recreate().get();
        assertEquals(euros(95), MemberSpaceTestBase.text(a, R.id.refund_total));
    }
}
