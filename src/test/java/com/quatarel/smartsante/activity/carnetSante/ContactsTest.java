/*
 * Runs one ordered scenario through the health book's contacts tab. It adds a contact by hand,
 * imports one from the phone, views, calls and shares, assigns a profile and filters by it, edits,
 * starts a meeting, then deletes. Each step uses the contacts and screens left by the steps before
 * it, so the order of steps cannot change. Results are checked in the UI, in the stored
 * contacts.raw and profils.raw files, and in the count of the phone's raw_contacts. The list view
 * is looked up again after each return, because the tab's rows are read fresh.
 */
package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contacts tab: add by hand or from the phone, see, call, share, assign, edit, delete, filter.
 */
public class ContactsTest extends HealthTestBase {

    /**
     * Returns the text shown in the content view of the list's child at that position.
     */
    static String name(LinearLayout list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void contactsFromTheTab() throws Exception {
        // The profile is created first, so it is item 0 in both the assign dialog and the filter
        // dialog.
        HealthProfil paul = profil("Paul", 40);
        HealthActivity healthBook = openHealthBook();
        click(healthBook, R.id.cs_btn_contacts);
        LinearLayout list = (LinearLayout) healthBook.findViewById(R.id.content_contact);

        // Added by hand, and written to the phone's contacts.
        click(healthBook, R.id.add_button);
        // The add button asks where the contact comes from: the negative button opens the manual
        // form, and the positive button opens the phone's contact picker.
        press(DialogInterface.BUTTON_NEGATIVE);
        ContactAddActivity add = next(healthBook, ContactAddActivity.class);
        type(add, R.id.contact_position, "Médecin généraliste");
        type(add, R.id.contact_firstname, "Anne");
        type(add, R.id.contact_lastname, "Martin");
        type(add, R.id.contact_phone, "0102030405");
        type(add, R.id.contact_cellphone, "0607080910");
        type(add, R.id.contact_city, "Lyon");
        click(add, R.id.add_button);
        back(healthBook, add);
        list = (LinearLayout) healthBook.findViewById(R.id.content_contact);
        assertEquals("Anne Martin", name(list, 0));
        assertTrue(file("contacts.raw").contains("Martin"));
        // Saving by hand also writes one raw contact to the phone's address book.
        assertEquals(1, phone.count("raw_contacts"));

        // Imported from the phone's contacts (request 99).
        long phoneId = phoneContact("Jean", "Dupont", "0499999999");
        click(healthBook, R.id.add_button);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(healthBook).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(99, pick.requestCode);
        // The picker's result is delivered as if the user had chosen this contact; idle() lets the
        // lookup fill the form before it is read.
        shadowOf(healthBook).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneId)));
        idle();
        add = next(healthBook, ContactAddActivity.class);
        assertEquals("Dupont", ((EditText) add.findViewById(R.id.contact_lastname)).getText().toString());
        assertEquals("0499999999", ((EditText) add.findViewById(R.id.contact_phone)).getText().toString());
        type(add, R.id.contact_position, "Kinésithérapeute");
        click(add, R.id.add_button);
        back(healthBook, add);
        assertEquals(2, book().getContacts(app).size());
        assertEquals(2, phone.count("raw_contacts"));

        // See, call, share.
        list = (LinearLayout) healthBook.findViewById(R.id.content_contact);
        list.getChildAt(0).performClick();
        ContactActivity contact = next(healthBook, ContactActivity.class);
        assertEquals("0607080910", ((TextView) contact.findViewById(R.id.contact_cellphone)).getText().toString());
        shadowOf(contact).grantPermissions(Manifest.permission.CALL_PHONE);
        // Clicking the phone field asks for confirmation, then dials the landline rather than the
        // mobile number.
        click(contact, R.id.contact_phone);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0102030405", call.getDataString());
        click(contact, R.id.cs_share);
        // Sharing starts a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Nom : Anne Martin"));
        assertEquals("Contact de mon carnet santé", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Assigned to a profile, then the tab filtered by that profile.
        click(contact, R.id.cs_profil);
        shadowOf(dialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(paul.hasContact(book().getContacts(app).get(0)));
        // The profile stores its contacts as a JSON array of ids, such as "contacts":[1] for one
        // contact with id 1.
        assertTrue(file("profils.raw").contains("\"contacts\":[" + book().getContacts(app).get(0).getId() + "]"));
        shadowOf(healthBook).clickMenuItem(R.id.cs_menu_filter);
        shadowOf(dialog()).clickOnItem(0);
        idle();
        list = (LinearLayout) healthBook.findViewById(R.id.content_contact);
        // Filtering by the profile leaves one child; clearing it with the negative button shows
        // three children again.
        assertEquals(1, list.getChildCount());
        shadowOf(healthBook).clickMenuItem(R.id.cs_menu_filter);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, ((LinearLayout) healthBook.findViewById(R.id.content_contact)).getChildCount());

        // Edited: the same phone contact is updated.
        click(contact, R.id.cs_modify);
        ContactAddActivity edit = next(contact, ContactAddActivity.class);
        type(edit, R.id.contact_city, "Villeurbanne");
        click(edit, R.id.add_button);
        back(contact, edit);
        assertEquals("Villeurbanne", ((TextView) contact.findViewById(R.id.contact_address2)).getText().toString().trim());
        // The edit updates the phone contact already linked, so the raw contact count stays 2.
        assertEquals(2, phone.count("raw_contacts"));

        // A meeting with this contact.
        click(contact, R.id.add_meeting_button);
        MeetingAddActivity meeting = next(contact, MeetingAddActivity.class);
        assertEquals(book().getContacts(app).get(0).getId(), shadowOf(contact).getNextStartedActivity().getLongExtra("EXTRA_CONTACT", -1));
        // The meeting form opens with this contact's id as EXTRA_CONTACT, and the contact is
        // preselected in its spinner.
        assertEquals("Anne Martin", ((Spinner) meeting.findViewById(R.id.cs_meeting_contact)).getSelectedItem());

        // Deleted.
        click(contact, R.id.cs_modify);
        edit = next(contact, ContactAddActivity.class);
        click(edit, R.id.del_button);
        press(DialogInterface.BUTTON_POSITIVE);
        back(contact, edit);
        // With its contact deleted, the detail screen finishes, and the remaining imported contact
        // moves to row 0.
        assertTrue(contact.isFinishing());
        assertFalse(file("contacts.raw").contains("Martin"));
        back(healthBook, contact);
        assertEquals("Jean Dupont", name((LinearLayout) healthBook.findViewById(R.id.content_contact), 0));
    }

    /** A contact made in the phone's address book; returns its id. */
    long phoneContact(String firstname, String lastname, String number) {
        // The raw contact has a null account name. Its id, parsed from the URI the insert returns,
        // links a name row and a home phone row through RAW_CONTACT_ID.
        ContentValues raw = new ContentValues();
        raw.putNull(RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, id);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, firstname);
        name.put(StructuredName.FAMILY_NAME, lastname);
        app.getContentResolver().insert(Data.CONTENT_URI, name);
        ContentValues tel = new ContentValues();
        tel.put(Data.RAW_CONTACT_ID, id);
        tel.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        tel.put(Phone.NUMBER, number);
        tel.put(Phone.TYPE, Phone.TYPE_HOME);
        app.getContentResolver().insert(Data.CONTENT_URI, tel);
        return id;
    }
}
