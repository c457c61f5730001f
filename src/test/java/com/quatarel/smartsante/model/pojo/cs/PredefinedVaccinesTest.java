package com.quatarel.smartsante.model.pojo.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quatarel.smartsante.model.dao.HealthItemFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
        birth.add(Calendar.DAY_OF_YEAR, -10);
        p.setDateOfBirth(birth);
        return p;
    }

    private List<String> names(List<Vaccine> vaccines) {
        List<String> names = new ArrayList<>();
        for (Vaccine v : vaccines) {
            names.add(v.getName());
        }
        return names;
    }

    @Test
    public void vaccinesArePickedByAge() {
        PredefinedVaccines pv = new PredefinedVaccines(RuntimeEnvironment.getApplication());

        List<Vaccine> baby = pv.getVaccines(profilAged(0));
        assertEquals(6, baby.size());
        assertTrue(names(baby).contains("Hépatite B (2, 4 et 11 mois)"));
        assertTrue(names(baby).contains("Méningocoque C (5 mois)"));
        assertEquals("De 0 à 1 an", baby.get(0).getPeriod(RuntimeEnvironment.getApplication()));

        assertEquals(3, pv.getVaccines(profilAged(1)).size());
        List<String> teen = names(pv.getVaccines(profilAged(12)));
        assertEquals(2, teen.size());
        assertTrue(teen.contains("Papillomavirus humains - HPV (2 doses entre 11 et 14 ans)"));
        assertEquals(1, pv.getVaccines(profilAged(25)).size());
        assertEquals(0, pv.getVaccines(profilAged(30)).size());
        assertEquals(2, pv.getVaccines(profilAged(65)).size());
    }

    @Test
    public void passedVaccinesGoButTheUsersOwnStay() {
        HealthProfil p = profilAged(0);
        p.addPredefinedVaccines(new PredefinedVaccines(RuntimeEnvironment.getApplication()).getVaccines(p));
        Vaccine own = new Vaccine();
        own.setName("Grippe");
        p.addVaccine(own);
        p.setDateOfBirth(profilAged(2).getDateOfBirth());

        p.removePassedVaccines();

        assertEquals(1, p.getVaccineNumber());
        assertTrue(p.getVaccines().contains(own));
        assertFalse(own.hasPeriod());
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

        assertEquals(2, loaded.getVaccineNumber());
        assertEquals(hpv, loaded.getVaccines().get(0));
        assertTrue(loaded.getVaccines().get(0).isDone());
    }
}
