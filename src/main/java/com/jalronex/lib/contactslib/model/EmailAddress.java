package com.jalronex.lib.contactslib.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * An e-mail address; type is one of Email.TYPE_* (label goes with Email.TYPE_CUSTOM).
 */
public class EmailAddress extends ContactData {

    public String email;
    public int type;
    public String label;

    public static EmailAddress newEmailAddress(String email, int type, String label) {
        EmailAddress address = new EmailAddress();
        address.email = email;
        address.type = type;
        address.label = label;
        return address;
    }

    static EmailAddress fromCursor(Cursor c) {
        EmailAddress address = newEmailAddress(
                c.getString(c.getColumnIndexOrThrow(Email.ADDRESS)),
                c.getInt(c.getColumnIndexOrThrow(Email.TYPE)),
                c.getString(c.getColumnIndexOrThrow(Email.LABEL)));
        address.id = c.getLong(c.getColumnIndexOrThrow(Email._ID));
        address.personContactId = c.getLong(c.getColumnIndexOrThrow(Email.RAW_CONTACT_ID));
        return address;
    }

    @Override
    public String getMimeType() {
        return Email.CONTENT_ITEM_TYPE;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email);
        values.put(Email.TYPE, type);
        values.put(Email.LABEL, label);
        return values;
    }

    @Override
    public boolean isEmpty() {
        return email == null;
    }
}
