/*
 * Checks the rules the health book keeps beneath its screens: forms refuse to save without a
 * required field, a birth date cannot be in the future, recommended vaccines follow a profile's
 * age, a delete removes every link to the deleted item from the other files, and an unreadable
 * file is copied aside. Tests open forms straight from an intent, then reach into the
 * HealthItemFactory singleton through book() to check what is held in memory and, after clear(),
 * what is read back from the files. Some forms take their subject from static fields such as
 * ProfilActivity.currentProfil, ProfilAddActivity.profil and ContactAddActivity.mContact, which
 * must be set before the form is built.
 */
package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the health book's jobs rest on.
 */
public class HealthRulesTest extends HealthTestBase {

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass points the given intent at cls, so callers may pass a bare Intent carrying only
        // extras; setup() takes the activity through create, start and resume before it is
        // returned.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    /** Saving with the field id empty is refused, and the field tells why. */
    static void refused(Activity form, int id) {
        // A refused save leaves the form open and puts an error on the field with this id; both
        // are needed to show the save stopped at that very field.
        click(form, R.id.add_button);
        assertFalse(form.isFinishing());
        assertNotNull(((EditText) form.findViewById(id)).getError());
    }

    @Test
    public void eachFormRefusesItsMissingRequiredField() throws Exception {
        // Fields are filled one at a time between refusals: first the name is missing, then, with
        // the name typed, only the birth date.
        ProfilAddActivity profil = open(ProfilAddActivity.class, new Intent());
        refused(profil, R.id.profil_name);
        type(profil, R.id.profil_name, "Léa");
        refused(profil, R.id.profil_dob);

        // The vaccine and allergy forms work on ProfilActivity.currentProfil, so a saved profile
        // is set there before they are opened.
        ProfilActivity.currentProfil = profil("Paul", 40);
        VaccineActivity vaccine = open(VaccineActivity.class, new Intent());
        type(vaccine, R.id.vaccine_name, "Rage");
        refused(vaccine, R.id.vaccine_date);
        AllergyActivity allergy = open(AllergyActivity.class, new Intent());
        type(allergy, R.id.allergy_name, "Arachide");
        refused(allergy, R.id.allergy_description);

        ContactAddActivity contact = open(ContactAddActivity.class, new Intent());
        type(contact, R.id.contact_position, "Dentiste");
        type(contact, R.id.contact_firstname, "Anne");
        refused(contact, R.id.contact_lastname);
        NoteAddActivity note = open(NoteAddActivity.class, new Intent());
        type(note, R.id.note_theme, "Ordonnances");
        type(note, R.id.note_title, "Antibiotique");
        refused(note, R.id.note_detail);
        MeetingAddActivity meeting = open(MeetingAddActivity.class, new Intent());
        type(meeting, R.id.cs_meeting_length, "30");
        refused(meeting, R.id.cs_meeting_start);

        // The refused saves left nothing behind in the book: no contact, note, meeting, nor an
        // allergy on Paul.
        assertTrue(book().getContacts(app).isEmpty());
        assertTrue(book().getNotes(app).isEmpty());
        assertTrue(book().getMeetings(app).isEmpty());
        assertEquals(0, ProfilActivity.currentProfil.getAllergies().size());
    }

    @Test
    public void aBirthDateInTheFutureIsRefused() {
        ProfilAddActivity profil = open(ProfilAddActivity.class, new Intent());
        click(profil, R.id.profil_dob);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is a whole day after now, so the date is in the future at any hour the test
        // runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow);
        assertEquals("La date ne peut pas être dans le futur.", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the refused date is not written into the field, which stays empty.
        assertEquals("", ((EditText) profil.findViewById(R.id.profil_dob)).getText().toString());

        click(profil, R.id.profil_dob);
        // A date in the past is accepted and fills the field.
        pickDate(yearsAgo(30));
        assertFalse(((EditText) profil.findViewById(R.id.profil_dob)).getText().toString().isEmpty());
    }

    static List<String> names(HealthProfil p) {
        // Vaccine names in the profile's order, so checks can look at them by position.
        List<String> names = new ArrayList<String>();
        for (Vaccine v : p.getVaccines()) names.add(v.getName());
        return names;
    }

    @Test
    public void recommendedVaccinesFollowTheAge() {
        // Saved from the form: those of 12 years old.
        ProfilAddActivity form = open(ProfilAddActivity.class, new Intent());
        type(form, R.id.profil_name, "Léa");
        click(form, R.id.profil_dob);
        pickDate(yearsAgo(12));
        click(form, R.id.add_button);
        // The form saved Léa as the first and only profile of the book.
        HealthProfil lea = book().getProfils(app).get(0);
        assertEquals(2, lea.getVaccineNumber());
        // At twelve two vaccines are recommended, one of them a Papillomavirus vaccine, in either
        // position.
        assertTrue(names(lea).get(0).startsWith("Papillomavirus") || names(lea).get(1).startsWith("Papillomavirus"));

        // At 30 the passed ones go, the user's own stays.
        Vaccine own = new Vaccine();
        own.setName("Rage");
        lea.addVaccine(own);
        // The edit form reads the profile to change from the static ProfilAddActivity.profil,
        // together with EXTRA_MODIFY_PROFIL set to true.
        ProfilAddActivity.profil = lea;
        form = open(ProfilAddActivity.class, new Intent().putExtra(ProfilAddActivity.EXTRA_MODIFY_PROFIL, true));
        click(form, R.id.profil_dob);
        pickDate(yearsAgo(30));
        click(form, R.id.add_button);
        // Moving the birth date to thirty years ago drops both vaccines recommended at twelve,
        // while the one added by hand stays.
        assertEquals(1, lea.getVaccineNumber());
        assertEquals("Rage", names(lea).get(0));

        // A saved profile that turned 6 gets that age's vaccine when the book is read.
        HealthProfil paul = profil("Paul", 6);
        // A profile saved straight through the base class gets no recommended vaccine at creation.
        assertEquals(0, paul.getVaccineNumber());
        book().clear();
        // After clear() the book reads profils.raw again and adds the vaccine of six to Paul, at
        // index 1 behind Léa.
        assertEquals(1, book().getProfils(app).get(1).getVaccineNumber());
    }

    @Test
    public void aDeleteLeavesNoLinkInAnyFile() {
        HealthProfil paul = profil("Paul", 40);
        HealthContact anne = contact("Anne", "Martin");
        HealthMeeting meeting = new HealthMeeting(app);
        meeting.setStart(Calendar.getInstance());
        meeting.setHealthContactId(anne.getId());
        book().getMeetings(app).add(meeting);
        HealthNote note = new HealthNote(app);
        note.setTheme("Ordonnances");
        book().getNotes(app).add(note);
        paul.addContact(anne);
        paul.addMeeting(meeting);
        paul.addNote(note);
        // Every file is saved once, so each clear() below reads back the links built here: Anne in
        // Paul and in the meeting, the meeting and the note in Paul.
        for (ItemType t : ItemType.values()) book().save(app, t);

        // Deleting Anne must reach the profiles file and the meetings file as well as her own.
        book().delete(app, anne);
        book().clear();
        assertEquals(0, book().getContacts(app).size());
        assertFalse(book().getProfils(app).get(0).hasContact(anne));
        // The meeting is kept, but its contact id is set to -1.
        assertEquals(-1, book().getMeetings(app).get(0).getHealthContactId());

        // hasMeeting and hasNote are given the objects built before clear(), so they must match
        // items read back from the files by something other than object identity.
        book().delete(app, book().getMeetings(app).get(0));
        book().clear();
        assertEquals(0, book().getMeetings(app).size());
        assertFalse(book().getProfils(app).get(0).hasMeeting(meeting));
        // Deleting the meeting leaves Paul's note link in place.
        assertTrue(book().getProfils(app).get(0).hasNote(note));

        book().delete(app, book().getProfils(app).get(0));
        book().clear();
        assertEquals(0, book().getProfils(app).size());
        // Deleting the profile keeps the note it held, which lives in notes.raw of its own.
        assertEquals(1, book().getNotes(app).size());
    }

    @Test
    public void aContactAddedWhileTheAppLoadsTheBookIsKept() throws Exception {
        ContactAddActivity form = open(ContactAddActivity.class, new Intent());
        HealthContact anne = new HealthContact(app);
        anne.setLastname("Martin");
        // init starts the load the application runs at start; a contact added right after must
        // survive that load and reach contacts.raw.
        book().init(app);
        book().addItem(form, anne);
        assertEquals(1, book().getContacts(app).size());
        assertTrue(file("contacts.raw").contains("Martin"));
    }

    @Test
    public void anUnreadableFileIsKeptAside() throws Exception {
        // The file stops in the middle of a value, so it cannot be parsed.
        String cut = "[{\"lastname\":\"Martin\",\"firstname\":\"An";
        Files.write(new File(app.getFilesDir(), "contacts.raw").toPath(), cut.getBytes(StandardCharsets.UTF_8));
        // Reading it gives an empty contact list instead of an error, and the unreadable text is
        // copied unchanged to contacts.raw.bak.
        assertEquals(0, book().getContacts(app).size());
        assertEquals(cut, file("contacts.raw.bak"));
    }

    @Test
    public void aContactKeepsItsNumbersAndItsPhoneContact() {
        // The contacts are read before the form opens, so the form saves into a book already
        // loaded.
        book().getContacts(app);
        ContactAddActivity add = open(ContactAddActivity.class, new Intent());
        type(add, R.id.contact_position, "Pédiatre");
        type(add, R.id.contact_firstname, "Anne");
        type(add, R.id.contact_lastname, "Martin");
        type(add, R.id.contact_phone, "0102030405");
        type(add, R.id.contact_cellphone, "0607080910");
        click(add, R.id.add_button);

        // Read again from the files and the phone, as the next start of the app does.
        book().clear();
        HealthContact anne = book().getContacts(app).get(0);
        // The contact read back is tied to an entry of the fake phone provider, and both numbers
        // survive the round trip.
        assertTrue(anne.hasDbReference());
        assertEquals("0102030405", anne.getTelephone());
        assertEquals("0607080910", anne.getCellphone());

        // The edit form takes its contact from the static mContact, together with
        // EXTRA_MODIFY_CONTACT set to true.
        ContactAddActivity.mContact = anne;
        add = open(ContactAddActivity.class, new Intent().putExtra(ContactAddActivity.EXTRA_MODIFY_CONTACT, true));
        type(add, R.id.contact_city, "Lyon");
        click(add, R.id.add_button);
        // Saving the edit updates the phone entry instead of adding a second one, so there is
        // still one raw contact.
        assertEquals(1, phone.count("raw_contacts"));
    }
}
