/*
 * Saves a 12-year-old's profile through the shared HealthItemFactory with its predefined vaccines,
 * the first one marked done. It then clears the factory and fetches the profiles again. The
 * reloaded profile must hold two vaccines, with the first equal to the saved one and still done,
 * so the reload did not add the predefined list again.
 */
package com.quatarel.smartsante.model.pojo.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quatarel.smartsante.model.dao.HealthItemFactory;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PredefinedVaccinesTest {

    private HealthProfil profilAged(int years) {
        HealthProfil p = new HealthProfil(RuntimeEnvironment.getApplication());
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        // The extra 10 days put the birthday just behind today. The profile is then exactly
        // `years` old on any run date, not sitting on the boundary of a birthday that falls today.
        birth.add(Calendar.DAY_OF_YEAR, -10);
        p.setDateOfBirth(birth);
        return p;
    }

    @Test
    public void reloadingTheBookDoesNotRepeatRecommendedVaccines() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        HealthItemFactory f = HealthItemFactory.getInstance();
        f.clear();
        f.getProfils(a);
        HealthProfil p = profilAged(12);
        p.addPredefinedVaccines(new PredefinedVaccines(a).getVaccines(p));
        Vaccine hpv = p.getVaccines().get(0);
        hpv.setDone(true);
        f.addItem(a, p);

        f.clear();
        HealthProfil loaded = f.getProfils(a).get(0);

        // Two vaccines, not a repeated list: reloading must not add the recommended vaccines a
        // second time.
        assertEquals(2, loaded.getVaccineNumber());
        assertEquals(hpv, loaded.getVaccines().get(0));
        assertTrue(loaded.getVaccines().get(0).isDone());
    }
}
