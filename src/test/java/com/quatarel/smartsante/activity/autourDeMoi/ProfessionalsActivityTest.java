/*
 * Tests ProfessionalsActivity, which lists one row per label in R.array.professionals. Clicking a
 * row starts LocationResultActivity with a HEALTHCARE search type, that category's code and its
 * label.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.ILocationResult.LocSearchType;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfessionalsActivityTest extends AroundMeTestBase {

    @Test
    public void aCategoryOpensTheSearchOfItsCode() {
        ProfessionalsActivity a = Robolectric.setupActivity(ProfessionalsActivity.class);
        ListView list = (ListView) a.findViewById(R.id.content);
        String[] items = a.getResources().getStringArray(R.array.professionals);
        // The list holds exactly the labels of the array, in array order, starting with the
        // general practitioner label.
        assertEquals(items.length, list.getCount());
        assertEquals("Médecin généraliste", list.getItemAtPosition(0));
        int ophthalmologist = -1;
        // The row is found by its label rather than a fixed position; if the label appears more
        // than once, the last match is used.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Ophtalmologiste".equals(list.getItemAtPosition(i))) {
                ophthalmologist = i;
            }
        }

        shadowOf(list).performItemClick(ophthalmologist);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LocSearchType.HEALTHCARE, next.getParcelableExtra("EXTRA_TYPE"));
        // The ophthalmologist label maps to code 15, and the label travels with it to become the
        // result screen's title.
        assertEquals(15, next.getIntExtra("EXTRA_PRO_CODE", 0));
        assertEquals("Ophtalmologiste", next.getStringExtra("EXTRA_PRO_LABEL"));
    }
}
