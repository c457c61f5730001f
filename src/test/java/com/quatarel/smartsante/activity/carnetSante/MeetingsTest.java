/*
 * Walks a meeting through the meetings tab from its add form to its delete, checking the list
 * rows, the detail screen, the intents it hands to the calendar and to a share chooser, and
 * meetings.raw and profils.raw after each change. The detail screen stays open across the steps,
 * so each edit returns to it through back(), while the list is checked on the same health book. A
 * second test shows the tab's profile filter is dropped once another tab is shown.
 */
package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;

import org.junit.Test;

import java.util.Calendar;

/**
 * The meetings tab: add, see, export to the calendar, share, assign, filter, edit, delete.
 */
public class MeetingsTest extends HealthTestBase {

    @Test
    public void meetingsFromTheTab() throws Exception {
        // Paul is the only profile, so he is item 0 in every profile choice below; Anne is the
        // contact the form's spinner offers.
        HealthProfil paul = profil("Paul", 40);
        contact("Anne", "Martin");
        HealthActivity healthBook = openHealthBook();
        click(healthBook, R.id.cs_btn_meetings);

        click(healthBook, R.id.add_button);
        MeetingAddActivity add = next(healthBook, MeetingAddActivity.class);
        // The start field opens one dialog holding both a date and a time picker, confirmed
        // together by its positive button.
        click(add, R.id.cs_meeting_start);
        AlertDialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2027, Calendar.MARCH, 15);
        ((TimePicker) picker.findViewById(R.id.timepicker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(30);
        press(DialogInterface.BUTTON_POSITIVE);
        // The chosen start is written as day/month/year hours:minutes.
        assertEquals("15/03/2027 09:30", ((TextView) add.findViewById(R.id.cs_meeting_start)).getText().toString());
        type(add, R.id.cs_meeting_length, "45");
        ((Spinner) add.findViewById(R.id.cs_meeting_contact)).setSelection(1);
        type(add, R.id.cs_meeting_note, "Apporter la carte Vitale");
        click(add, R.id.add_button);
        back(healthBook, add);
        assertTrue(file("meetings.raw").contains("Apporter la carte Vitale"));

        LinearLayout list = (LinearLayout) healthBook.findViewById(R.id.content_meeting);
        // The meeting row is not the list's first child: it is the first child of the month's
        // group at child 1.
        LinearLayout month = (LinearLayout) list.getChildAt(1);
        assertEquals("Anne Martin", ((TextView) month.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // The row shows the contact's name, and the start with the month written out by name.
        assertEquals("Le 15 March 2027 à 09:30", ((TextView) month.getChildAt(0).findViewById(R.id.description)).getText().toString());
        month.getChildAt(0).performClick();
        MeetingActivity meeting = next(healthBook, MeetingActivity.class);
        // The 45 minutes typed are shown as hours and minutes, two digits each: 00h45.
        assertEquals("00h45", ((TextView) meeting.findViewById(R.id.cs_meeting_length)).getText().toString());

        // Export starts an ACTION_EDIT calendar event titled from the contact's name, whose end
        // minus begin equals the length: 45 × 60 × 1000 = 2,700,000 ms.
        click(meeting, R.id.cs_meeting_export);
        Intent event = shadowOf(meeting).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Rendez-vous Anne Martin", event.getStringExtra("title"));
        assertEquals(45 * 60 * 1000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

        click(meeting, R.id.cs_share);
        // Sharing starts a chooser; the mail it wraps is its EXTRA_INTENT, whose text carries the
        // duration.
        Intent mail = shadowOf(meeting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Durée : 00h45"));

        click(meeting, R.id.cs_profil);
        // Item 0 of the profile dialog is Paul; the positive button links the meeting to him.
        shadowOf(dialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        HealthMeeting saved = book().getMeetings(app).get(0);
        assertTrue(paul.hasMeeting(saved));
        // Paul's record in profils.raw holds the meeting by its id in a meetings array.
        assertTrue(file("profils.raw").contains("\"meetings\":[" + saved.getId() + "]"));

        // Another month, of no profile: the filter keeps Paul's month only.
        HealthMeeting other = new HealthMeeting(app);
        Calendar june = Calendar.getInstance();
        june.set(2027, Calendar.JUNE, 1);
        other.setStart(june);
        book().getMeetings(app).add(other);
        shadowOf(healthBook).clickMenuItem(R.id.cs_menu_filter);
        shadowOf(dialog()).clickOnItem(0);
        idle();
        // Each month adds two children to the list, so two means only March, Paul's month, is
        // left.
        assertEquals(2, ((LinearLayout) healthBook.findViewById(R.id.content_meeting)).getChildCount());
        shadowOf(healthBook).clickMenuItem(R.id.cs_menu_filter);
        // The negative button drops the filter, and both months show again: four children.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, ((LinearLayout) healthBook.findViewById(R.id.content_meeting)).getChildCount());

        // The detail screen is still open; the edit returns to it through back() and it redraws
        // the length, 60 minutes as 01h00.
        click(meeting, R.id.cs_modify);
        MeetingAddActivity edit = next(meeting, MeetingAddActivity.class);
        assertEquals("45", ((TextView) edit.findViewById(R.id.cs_meeting_length)).getText().toString());
        type(edit, R.id.cs_meeting_length, "60");
        click(edit, R.id.add_button);
        back(meeting, edit);
        assertEquals("01h00", ((TextView) meeting.findViewById(R.id.cs_meeting_length)).getText().toString());

        click(meeting, R.id.cs_modify);
        edit = next(meeting, MeetingAddActivity.class);
        click(edit, R.id.del_button);
        press(DialogInterface.BUTTON_POSITIVE);
        back(meeting, edit);
        // After the delete the detail screen finishes itself, and the meeting is gone from
        // meetings.raw and from Paul.
        assertTrue(meeting.isFinishing());
        assertFalse(file("meetings.raw").contains("Apporter la carte Vitale"));
        assertFalse(paul.hasMeeting(saved));
    }

    @Test
    public void leavingTheTabDropsItsProfileFilter() {
        profil("Paul", 40);
        HealthMeeting meeting = new HealthMeeting(app);
        meeting.setStart(Calendar.getInstance());
        book().getMeetings(app).add(meeting);
        HealthActivity healthBook = openHealthBook();
        click(healthBook, R.id.cs_btn_meetings);
        shadowOf(healthBook).clickMenuItem(R.id.cs_menu_filter);
        shadowOf(dialog()).clickOnItem(0);
        idle();
        // Paul has no meeting, so filtering on him empties the list.
        assertEquals(0, ((LinearLayout) healthBook.findViewById(R.id.content_meeting)).getChildCount());
        click(healthBook, R.id.cs_btn_notes);
        click(healthBook, R.id.cs_btn_meetings);
        // Showing the notes tab and then the meetings tab again shows the meeting's month without
        // the filter.
        assertEquals(2, ((LinearLayout) healthBook.findViewById(R.id.content_meeting)).getChildCount());
    }
}
