package com.jalronex.lib.contactslib.model;

import android.content.ContentValues;

/**
 * A data row (ContactsContract.Data) of a raw contact: id is the row's id and personContactId the
 * id of its raw contact, -1 while unknown.
 */
public abstract class ContactData {

    public long id = -1;
    public long personContactId = -1;

    public abstract String getMimeType();

    /**
     * The row's data columns, without its raw contact and mime type.
     */
    public abstract ContentValues getValues();

    /**
     * True when the row holds nothing worth writing.
     */
    public abstract boolean isEmpty();
}
