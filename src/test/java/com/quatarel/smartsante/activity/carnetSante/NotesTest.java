/*
 * Takes notes through the notes tab: one added from the header, a second from its theme's row,
 * then read, stepped through, shared, assigned to a profile, filtered by profile, edited and
 * deleted, checking the list, notes.raw and profils.raw on the way. Notes are grouped by theme in
 * the list, and the note screen stays open across its edits, which return to it through back().
 */
package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;

import org.junit.Test;

/**
 * The notes tab: add, add in a theme, see, step, share, assign, filter, edit, delete.
 */
public class NotesTest extends HealthTestBase {

    /**
     * Returns the shown text of the TextView with this id.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void notesFromTheTab() throws Exception {
        HealthProfil paul = profil("Paul", 40);
        HealthActivity healthBook = openHealthBook();
        click(healthBook, R.id.cs_btn_notes);

        click(healthBook, R.id.add_button);
        NoteAddActivity add = next(healthBook, NoteAddActivity.class);
        type(add, R.id.note_theme, "Ordonnances");
        type(add, R.id.note_title, "Antibiotique");
        type(add, R.id.note_detail, "Amoxicilline 7 jours");
        click(add, R.id.add_button);
        back(healthBook, add);
        assertTrue(file("notes.raw").contains("Amoxicilline 7 jours"));

        LinearLayout list = (LinearLayout) healthBook.findViewById(R.id.content_note);
        assertEquals("Ordonnances", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        // The theme's row has its own add button, which opens the form with that theme already
        // filled in.
        list.getChildAt(0).findViewById(R.id.add_btn).performClick();
        add = next(healthBook, NoteAddActivity.class);
        assertEquals("Ordonnances", text(add, R.id.note_theme));
        type(add, R.id.note_title, "Kiné");
        type(add, R.id.note_detail, "10 séances");
        click(add, R.id.add_button);
        // The list is redrawn through returnToHealthBook before it is read again.
        returnToHealthBook();
        list = (LinearLayout) healthBook.findViewById(R.id.content_note);
        // The theme's notes sit in the group at child 1; both notes share the theme Ordonnances,
        // so it holds two.
        LinearLayout theme = (LinearLayout) list.getChildAt(1);
        assertEquals(2, theme.getChildCount());

        theme.getChildAt(0).performClick();
        NoteActivity note = next(healthBook, NoteActivity.class);
        assertEquals("Amoxicilline 7 jours", text(note, R.id.note_detail));
        assertEquals("Antibiotique", text(note, R.id.section_title2));
        // arrow_down steps to the next note of the theme and arrow_up back, so the share below is
        // about Antibiotique.
        click(note, R.id.arrow_down);
        assertEquals("10 séances", text(note, R.id.note_detail));
        click(note, R.id.arrow_up);

        click(note, R.id.cs_share);
        // Sharing starts a chooser whose EXTRA_INTENT is the mail, with a fixed subject and the
        // note's detail in its text.
        Intent mail = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Note de mon carnet santé", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Amoxicilline 7 jours"));

        click(note, R.id.cs_profil);
        shadowOf(dialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Assigning item 0 links the note to Paul and lists his name in the note's profile table.
        assertTrue(paul.hasNote(book().getNotes(app).get(0)));
        assertEquals("Paul", ((TextView) ((android.view.ViewGroup) ((android.widget.TableLayout)
                note.findViewById(R.id.note_profils)).getChildAt(0)).getChildAt(0)).getText().toString());

        // The header's filter button, as the menu's.
        assertEquals(android.view.View.VISIBLE, healthBook.findViewById(R.id.send).getVisibility());
        // The header's send button opens the same profile filter as the menu; choosing Paul leaves
        // one note in the theme, the one just assigned to him.
        click(healthBook, R.id.send);
        shadowOf(dialog()).clickOnItem(0);
        idle();
        theme = (LinearLayout) ((LinearLayout) healthBook.findViewById(R.id.content_note)).getChildAt(1);
        assertEquals(1, theme.getChildCount());

        click(note, R.id.cs_modify);
        NoteAddActivity edit = next(note, NoteAddActivity.class);
        assertEquals("Antibiotique", ((EditText) edit.findViewById(R.id.note_title)).getText().toString());
        type(edit, R.id.note_detail, "Amoxicilline 10 jours");
        click(edit, R.id.add_button);
        back(note, edit);
        assertEquals("Amoxicilline 10 jours", text(note, R.id.note_detail));

        click(note, R.id.cs_modify);
        edit = next(note, NoteAddActivity.class);
        click(edit, R.id.del_button);
        press(DialogInterface.BUTTON_POSITIVE);
        back(note, edit);
        // After the delete the note screen finishes itself, the note is gone from notes.raw, and
        // Paul keeps an empty notes array.
        assertTrue(note.isFinishing());
        assertFalse(file("notes.raw").contains("Amoxicilline"));
        assertTrue(file("profils.raw").contains("\"notes\":[]"));

        // Back to the home screen, which refreshes on OK.
        healthBook.onBackPressed();
        // Pressing back finishes the health book with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(healthBook).getResultCode());
    }
}
