package com.quatarel.smartsante.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quatarel.smartsante.model.pojo.cs.Allergy;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plain Application: QuatarelApp would load the health book on a thread of its own meanwhile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthItemFactoryTest {

    @Test
    public void eachItemTypeIsSavedAndLoadedBack() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        HealthItemFactory f = HealthItemFactory.getInstance();
        f.clear();

        f.getProfils(a);
        HealthProfil profil = new HealthProfil(a);
        profil.setName("Léa Martin");
        profil.setDateOfBirth(new GregorianCalendar(1990, Calendar.MARCH, 4));
        profil.setBloodType("A+");
        profil.setHeight(168);
        Vaccine vaccine = new Vaccine();
        vaccine.setName("Fièvre jaune");
        vaccine.setDate(new GregorianCalendar(2019, Calendar.JUNE, 12));
        vaccine.setDone(true);
        profil.addVaccine(vaccine);
        Allergy allergy = new Allergy();
        allergy.setName("Pénicilline");
        allergy.setDescription("Urticaire");
        profil.addAllergy(allergy);
        f.addItem(a, profil);

        f.getNotes(a);
        HealthNote note = new HealthNote(a);
        note.setTheme("Ordonnances");
        note.setTitle("Kiné");
        note.setDetail("10 séances");
        f.addItem(a, note);

        f.getContacts(a);
        HealthContact contact = new HealthContact(a);
        contact.setFirstname("Anne");
        contact.setLastname("Durand");
        contact.setPosition("Dentiste");
        contact.setCity("Lyon");
        f.addItem(a, contact);

        f.getMeetings(a);
        HealthMeeting meeting = new HealthMeeting(a);
        meeting.setStart(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 9, 30));
        meeting.setLength(45);
        meeting.setHealthContactId(contact.getId());
        f.addItem(a, meeting);

        profil.addNote(note);
        profil.addContact(contact);
        profil.addMeeting(meeting);
        f.save(a, ItemType.PROFIL);

        f.clear();

        HealthProfil p = f.getProfils(a).get(0);
        assertEquals(1, f.getProfils(a).size());
        assertEquals(profil.getId(), p.getId());
        assertEquals("Léa Martin", p.getName());
        assertEquals("A+", p.getBloodType());
        assertEquals(168, p.getHeight());
        assertEquals(1, p.getVaccineNumber());
        Vaccine v = p.getVaccines().get(0);
        assertEquals("Fièvre jaune", v.getName());
        assertEquals("12/06/2019", v.getDateStr());
        assertTrue(v.isDone());
        assertEquals("Pénicilline", p.getAllergies().get(0).getName());
        assertEquals("Urticaire", p.getAllergies().get(0).getDescription());

        HealthNote n = f.getNotes(a).get(0);
        assertEquals("Ordonnances", n.getTheme());
        assertEquals("Kiné", n.getTitle());
        assertEquals("10 séances", n.getDetail());
        assertTrue(p.hasNote(n));
        assertEquals("Léa Martin", f.getStringProfilsList(a, n));

        HealthContact c = f.getContacts(a).get(0);
        assertEquals("Anne Durand", c.getFullname());
        assertEquals("Dentiste", c.getPosition());
        assertEquals("Lyon", c.getCity());
        assertTrue(p.hasContact(c));

        HealthMeeting m = f.getMeetings(a).get(0);
        assertEquals(meeting.getStart().getTimeInMillis(), m.getStart().getTimeInMillis());
        assertEquals(45, m.getLength());
        assertEquals(contact.getId(), m.getHealthContactId());
        assertTrue(p.hasMeeting(m));
    }
}
