/*
 * Drives the family tab as a user would: each test opens screens with the shared steps of
 * HealthTestBase, types and clicks, hands a form's result back to the screen that started it, then
 * checks the views and the saved profils.raw file. Profiles are reached by their place in the
 * book, passed as EXTRA_POSITION, so the order in which profiles are created decides which one a
 * position opens. Each test starts from the empty book and files the base class prepares.
 */
package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatarel.smartsante.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The family tab: profiles, their vaccines and allergies, and their lists.
 */
public class FamilyTest extends HealthTestBase {

    /**
     * Returns the shown text of the TextView with this id; a ClassCastException here means the id
     * names another kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addSeeStepEditAndDeleteProfiles() throws Exception {
        // Léa is added through the form while the book is still empty, so she takes position 0;
        // Paul, saved directly later, comes after her at position 1.
        HealthActivity healthBook = openHealthBook();
        click(healthBook, R.id.add_button);
        ProfilAddActivity add = next(healthBook, ProfilAddActivity.class);
        type(add, R.id.profil_name, "Léa");
        click(add, R.id.profil_dob);
        // pickDate answers the date picker that the click on the birth-date field opened, so the
        // click must come first; yearsAgo(6) is six years and thirty days back, so the age shown
        // is 6 whatever today's date.
        pickDate(yearsAgo(6));
        ((Spinner) add.findViewById(R.id.profil_blood_type)).setSelection(7);
        type(add, R.id.profil_social_security_number, "2190575123456");
        type(add, R.id.profil_height, "120");
        type(add, R.id.profil_weight, "22");
        click(add, R.id.add_button);
        // Saving finishes the form and writes the profile to profils.raw at once, before the
        // health book is shown again.
        assertTrue(add.isFinishing());
        assertTrue(file("profils.raw").contains("Léa"));

        // The form was started without a result, so the health book only redraws its list through
        // the pause, stop, restart and resume that returnToHealthBook plays.
        returnToHealthBook();
        LinearLayout family = (LinearLayout) healthBook.findViewById(R.id.content_family);
        assertEquals(1, family.getChildCount());
        assertEquals("Léa", ((TextView) family.getChildAt(0).findViewById(R.id.profil_name)).getText().toString());
        // Paul is saved straight into the book after the list was drawn, so the list still holds
        // only Léa, while the profile screen's arrows can step to him at position 1.
        profil("Paul", 40);

        family.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent in place, so next() below can still read it
        // and open the profile screen from it.
        Intent opened = shadowOf(healthBook).peekNextStartedActivity();
        assertEquals(0, opened.getIntExtra("EXTRA_POSITION", -1));
        ProfilActivity profil = next(healthBook, ProfilActivity.class);
        assertEquals("O+", text(profil, R.id.profil_blood_type));
        assertEquals("6 ans", text(profil, R.id.profil_age));
        // The 120 typed as height is shown split in two fields, 1 and 20, the metres and the
        // centimetres.
        assertEquals("1", text(profil, R.id.profil_height1));
        assertEquals("20", text(profil, R.id.profil_height2));
        assertEquals("22", text(profil, R.id.profil_weight));
        // The recommended vaccine of 6 years old.
        assertEquals(1, ((LinearLayout) profil.findViewById(R.id.profil_vaccines)).getChildCount());
        // The arrows step through profiles in book order, down from Léa to Paul and up again, and
        // the title follows the profile on show.
        click(profil, R.id.arrow_down);
        assertEquals("Paul", text(profil, R.id.section_title2));
        click(profil, R.id.arrow_up);
        assertEquals("Léa", text(profil, R.id.section_title2));

        // The same form as for adding opens filled from the current profile, with the blood type
        // spinner back on O+.
        click(profil, R.id.cs_modify);
        ProfilAddActivity edit = next(profil, ProfilAddActivity.class);
        assertEquals("O+", ((Spinner) edit.findViewById(R.id.profil_blood_type)).getSelectedItem());
        type(edit, R.id.profil_name, "Léa Martin");
        click(edit, R.id.add_button);
        // The form was started for a result: back() hands that result to the profile screen, which
        // then shows the new name.
        back(profil, edit);
        assertEquals("Léa Martin", text(profil, R.id.section_title2));
        assertTrue(file("profils.raw").contains("Léa Martin"));

        click(profil, R.id.cs_modify);
        edit = next(profil, ProfilAddActivity.class);
        click(edit, R.id.del_button);
        // Deleting asks for a confirmation first; only the positive button removes the profile
        // from the book and from profils.raw.
        press(DialogInterface.BUTTON_POSITIVE);
        back(profil, edit);
        // With its profile gone the profile screen finishes itself, and no trace of Léa's name is
        // left in the file, only Paul.
        assertTrue(profil.isFinishing());
        assertFalse(file("profils.raw").contains("Léa"));
    }

    @Test
    public void addEditAndDeleteVaccinesAndAllergies() throws Exception {
        // Paul is the only profile, so the first row of the family list opens him at position 0.
        profil("Paul", 40);
        HealthActivity healthBook = openHealthBook();
        ((LinearLayout) healthBook.findViewById(R.id.content_family)).getChildAt(0).performClick();
        ProfilActivity profil = next(healthBook, ProfilActivity.class);
        LinearLayout vaccines = (LinearLayout) profil.findViewById(R.id.profil_vaccines);

        click(profil, R.id.add_vaccine);
        VaccineActivity vaccine = next(profil, VaccineActivity.class);
        type(vaccine, R.id.vaccine_name, "Fièvre jaune");
        // The vaccine date opens its picker on focus rather than on a click.
        vaccine.findViewById(R.id.vaccine_date).requestFocus();
        pickDate(yearsAgo(1));
        ((CheckBox) vaccine.findViewById(R.id.vaccine_done)).setChecked(true);
        click(vaccine, R.id.add_button);
        back(profil, vaccine);
        assertEquals("Fièvre jaune", ((TextView) vaccines.getChildAt(0).findViewById(R.id.vaccine_name)).getText().toString());
        // A vaccine saved as done shows its done mark in its row of the profile's list.
        assertEquals(View.VISIBLE, vaccines.getChildAt(0).findViewById(R.id.vaccine_done).getVisibility());
        assertTrue(file("profils.raw").contains("Fièvre jaune"));

        // Clicking the row reopens the vaccine form filled from the saved vaccine, its done box
        // still checked.
        vaccines.getChildAt(0).performClick();
        vaccine = next(profil, VaccineActivity.class);
        assertTrue(((CheckBox) vaccine.findViewById(R.id.vaccine_done)).isChecked());
        click(vaccine, R.id.del_button);
        press(DialogInterface.BUTTON_POSITIVE);
        back(profil, vaccine);
        assertFalse(file("profils.raw").contains("Fièvre jaune"));
        // After the delete the first child of the list is no longer a vaccine row: it holds no
        // vaccine_name view.
        assertEquals(null, vaccines.getChildAt(0).findViewById(R.id.vaccine_name));

        LinearLayout allergies = (LinearLayout) profil.findViewById(R.id.profil_allergies);
        click(profil, R.id.add_allergy);
        AllergyActivity allergy = next(profil, AllergyActivity.class);
        type(allergy, R.id.allergy_name, "Pénicilline");
        type(allergy, R.id.allergy_description, "Urticaire");
        click(allergy, R.id.add_button);
        back(profil, allergy);
        // Clicking the allergy's row reopens its form with the saved description, which is then
        // changed and saved again.
        allergies.getChildAt(0).performClick();
        allergy = next(profil, AllergyActivity.class);
        assertEquals("Urticaire", text(allergy, R.id.allergy_description));
        type(allergy, R.id.allergy_description, "Œdème");
        click(allergy, R.id.add_button);
        back(profil, allergy);
        assertTrue(file("profils.raw").contains("Œdème"));
        book().clear(); // read back from the file, as the next start of the app does
        // The profile screen is rebuilt from an intent with EXTRA_POSITION 0 after clear(), so its
        // allergy list comes from what was read back from profils.raw.
        profil = Robolectric.buildActivity(ProfilActivity.class, new Intent(app, ProfilActivity.class).putExtra("EXTRA_POSITION", 0)).setup().get();
        allergies = (LinearLayout) profil.findViewById(R.id.profil_allergies);
        allergies.getChildAt(0).performClick();
        allergy = next(profil, AllergyActivity.class);
        assertEquals("Œdème", text(allergy, R.id.allergy_description));
        click(allergy, R.id.del_button);
        press(DialogInterface.BUTTON_POSITIVE);
        back(profil, allergy);
        // Deleting the allergy removes the whole allergy from the file, its name as well as its
        // description.
        assertFalse(file("profils.raw").contains("Pénicilline"));
    }

    @Test
    public void openAProfilesNotesContactsAndMeetings() {
        // Zoé is saved first, so Paul sits at position 1 and the intent below opens him rather
        // than the first profile.
        profil("Zoé", 30);
        profil("Paul", 40);
        Intent profilIntent = new Intent(app, ProfilActivity.class).putExtra("EXTRA_POSITION", 1);
        ProfilActivity profil = org.robolectric.Robolectric.buildActivity(ProfilActivity.class, profilIntent).setup().get();

        // Each of the three buttons starts a list screen with the profile's position as
        // EXTRA_PROFIL; each list's title joins its own prefix with the profile's name.
        click(profil, R.id.notes_button);
        NoteListActivity notes = next(profil, NoteListActivity.class);
        // next() only peeked at the intent, so getNextStartedActivity still finds it here, and
        // takes it off the queue.
        assertEquals(1, shadowOf(profil).getNextStartedActivity().getIntExtra("EXTRA_PROFIL", -1));
        assertEquals("Notes de Paul", text(notes, R.id.section_title2));
        click(profil, R.id.contacts_button);
        ContactListActivity contacts = next(profil, ContactListActivity.class);
        assertEquals("Contacts de Paul", text(contacts, R.id.section_title2));
        click(profil, R.id.meetings_button);
        MeetingListActivity meetings = next(profil, MeetingListActivity.class);
        assertEquals("Rendez-vous de Paul", text(meetings, R.id.section_title2));
    }
}
