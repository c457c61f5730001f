package com.jalronex.lib.contactslib.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.jalronex.lib.contactslib.exceptions.NoIdException;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw contact (ContactsContract.RawContacts) and its data rows. id is the raw contact's id.
 */
public class PersonContact {

    public long id = -1;
    public String accountType;
    public String accountName;

    public PersonName name;
    public List<TelephoneNumber> telephoneNumbers = new ArrayList<>();
    public List<EmailAddress> emailAddresses = new ArrayList<>();
    public List<PostalAddress> postalAddresses = new ArrayList<>();

    /**
     * A new raw contact of this account; both null for a contact of the phone only.
     */
    public static PersonContact newPersonContact(String accountType, String accountName) {
        PersonContact pc = new PersonContact();
        pc.accountType = accountType;
        pc.accountName = accountName;
        return pc;
    }

    public void addTelephoneNumber(TelephoneNumber tel) {
        telephoneNumbers.add(tel);
    }

    public void addEmailAddress(EmailAddress email) {
        emailAddresses.add(email);
    }

    public void addPostalAddress(PostalAddress address) {
        postalAddresses.add(address);
    }

    /**
     * Every data row of this contact, name first; the ones it has not read yet are new.
     */
    public List<ContactData> getData() {
        List<ContactData> rows = new ArrayList<>();
        if (name != null) {
            rows.add(name);
        }
        rows.addAll(telephoneNumbers);
        rows.addAll(emailAddresses);
        rows.addAll(postalAddresses);
        return rows;
    }

    /**
     * Reads the name, phone numbers, e-mail and postal addresses of this raw contact, in the order
     * they were written, in place of the ones held.
     */
    public void fill(Context c) throws NoIdException {
        if (id <= 0) {
            throw new NoIdException("PersonContact without id");
        }
        Cursor cursor = c.getContentResolver().query(Data.CONTENT_URI, null,
                Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(id)}, Data._ID);
        if (cursor == null) {
            return;
        }
        name = null;
        telephoneNumbers = new ArrayList<>();
        emailAddresses = new ArrayList<>();
        postalAddresses = new ArrayList<>();
        try {
            int mimeColumn = cursor.getColumnIndexOrThrow(Data.MIMETYPE);
            while (cursor.moveToNext()) {
                String mime = cursor.getString(mimeColumn);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // A raw contact has one name row.
                    name = PersonName.fromCursor(cursor);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    telephoneNumbers.add(TelephoneNumber.fromCursor(cursor));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    emailAddresses.add(EmailAddress.fromCursor(cursor));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    postalAddresses.add(PostalAddress.fromCursor(cursor));
                }
            }
        } finally {
            cursor.close();
        }
    }
}
