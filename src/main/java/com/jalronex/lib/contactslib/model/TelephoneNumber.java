package com.jalronex.lib.contactslib.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * A phone number; type is one of Phone.TYPE_* (label goes with Phone.TYPE_CUSTOM).
 */
public class TelephoneNumber extends ContactData {

    public String number;
    public int type;
    public String label;

    public static TelephoneNumber newTelephoneNumber(String number, int type, String label) {
        TelephoneNumber tel = new TelephoneNumber();
        tel.number = number;
        tel.type = type;
        tel.label = label;
        return tel;
    }

    static TelephoneNumber fromCursor(Cursor c) {
        TelephoneNumber tel = newTelephoneNumber(
                c.getString(c.getColumnIndexOrThrow(Phone.NUMBER)),
                c.getInt(c.getColumnIndexOrThrow(Phone.TYPE)),
                c.getString(c.getColumnIndexOrThrow(Phone.LABEL)));
        tel.id = c.getLong(c.getColumnIndexOrThrow(Phone._ID));
        tel.personContactId = c.getLong(c.getColumnIndexOrThrow(Phone.RAW_CONTACT_ID));
        return tel;
    }

    @Override
    public String getMimeType() {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        values.put(Phone.LABEL, label);
        return values;
    }

    @Override
    public boolean isEmpty() {
        return number == null;
    }
}
