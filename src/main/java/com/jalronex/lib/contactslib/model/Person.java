package com.jalronex.lib.contactslib.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.jalronex.lib.contactslib.exceptions.NoIdException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An aggregated contact (ContactsContract.Contacts), as the contact picker returns it, made of one
 * or more raw contacts.
 */
public class Person {

    public long id;
    List<PersonContact> personContacts = new ArrayList<>();

    public Person(long id) {
        this.id = id;
    }

    /**
     * Reads the raw contacts of this person that are not deleted, each filled with its data rows.
     */
    public void loadPersonContacts(Context c) throws NoIdException {
        if (id <= 0) {
            throw new NoIdException("Person without id");
        }
        personContacts = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = c.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME},
                    RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0",
                    new String[]{String.valueOf(id)}, RawContacts._ID);
        } catch (SecurityException e) {
            // READ_CONTACTS not granted: no raw contact can be read.
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                PersonContact pc = PersonContact.newPersonContact(cursor.getString(1), cursor.getString(2));
                pc.id = cursor.getLong(0);
                personContacts.add(pc);
            }
        } finally {
            cursor.close();
        }
        for (PersonContact pc : personContacts) {
            pc.fill(c);
        }
    }

    public Iterator<PersonContact> personContactsIterator() {
        return personContacts.iterator();
    }
}
