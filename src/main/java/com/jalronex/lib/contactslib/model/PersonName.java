package com.jalronex.lib.contactslib.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class PersonName extends ContactData {

    public String givenName;
    public String familyName;
    public String middleName;
    public String prefix;
    public String suffix;

    public static PersonName newPersonName(String givenName, String familyName, String middleName, String prefix, String suffix) {
        PersonName name = new PersonName();
        name.givenName = givenName;
        name.familyName = familyName;
        name.middleName = middleName;
        name.prefix = prefix;
        name.suffix = suffix;
        return name;
    }

    static PersonName fromCursor(Cursor c) {
        PersonName name = newPersonName(
                c.getString(c.getColumnIndexOrThrow(StructuredName.GIVEN_NAME)),
                c.getString(c.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)),
                c.getString(c.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME)),
                c.getString(c.getColumnIndexOrThrow(StructuredName.PREFIX)),
                c.getString(c.getColumnIndexOrThrow(StructuredName.SUFFIX)));
        name.id = c.getLong(c.getColumnIndexOrThrow(StructuredName._ID));
        name.personContactId = c.getLong(c.getColumnIndexOrThrow(StructuredName.RAW_CONTACT_ID));
        return name;
    }

    @Override
    public String getMimeType() {
        return StructuredName.CONTENT_ITEM_TYPE;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(StructuredName.GIVEN_NAME, givenName);
        values.put(StructuredName.FAMILY_NAME, familyName);
        values.put(StructuredName.MIDDLE_NAME, middleName);
        values.put(StructuredName.PREFIX, prefix);
        values.put(StructuredName.SUFFIX, suffix);
        return values;
    }

    @Override
    public boolean isEmpty() {
        return givenName == null && familyName == null && middleName == null && prefix == null && suffix == null;
    }
}
