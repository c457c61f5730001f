package com.jalronex.lib.contactslib;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalronex.lib.contactslib.exceptions.NoIdException;
import com.jalronex.lib.contactslib.model.ContactData;
import com.jalronex.lib.contactslib.model.Person;
import com.jalronex.lib.contactslib.model.PersonContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the phone's contacts through the ContentResolver. Needs the READ_CONTACTS and
 * WRITE_CONTACTS permissions.
 */
public class ContactsHelper implements ContactsInterface {

    private final ContentResolver resolver;

    public ContactsHelper(Context context) {
        resolver = context.getContentResolver();
    }

    @Override
    public PersonContact getPersonContactById(long id) {
        PersonContact pc = null;
        Cursor cursor;
        try {
            cursor = resolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME},
                    RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0",
                    new String[]{String.valueOf(id)}, null);
        } catch (SecurityException e) {
            // READ_CONTACTS not granted: the contact cannot be found.
            return null;
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    pc = PersonContact.newPersonContact(cursor.getString(1), cursor.getString(2));
                    pc.id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return pc;
    }

    @Override
    public Person getPersonById(long contactId) {
        return new Person(contactId);
    }

    @Override
    public long add(PersonContact pc) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, pc.accountType)
                .withValue(RawContacts.ACCOUNT_NAME, pc.accountName)
                .build());
        List<ContactData> rows = new ArrayList<>();
        for (ContactData row : pc.getData()) {
            if (!row.isEmpty()) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, row.getMimeType())
                        .withValues(row.getValues())
                        .build());
                rows.add(row);
            }
        }
        ContentProviderResult[] results = applyBatch(ops);
        pc.id = ContentUris.parseId(results[0].uri);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).id = ContentUris.parseId(results[i + 1].uri);
            rows.get(i).personContactId = pc.id;
        }
        return pc.id;
    }

    @Override
    public boolean update(PersonContact pc) throws RemoteException, OperationApplicationException {
        if (pc.id <= 0) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        List<ContactData> inserted = new ArrayList<>();
        List<Integer> insertedIndexes = new ArrayList<>();
        for (ContactData row : pc.getData()) {
            if (row.id > 0) {
                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI, row.id))
                        .withValues(row.getValues())
                        .build());
            } else if (!row.isEmpty()) {
                insertedIndexes.add(ops.size());
                inserted.add(row);
                ops.add(newInsert(pc.id, row));
            }
        }
        ContentProviderResult[] results = applyBatch(ops);
        for (int i = 0; i < inserted.size(); i++) {
            inserted.get(i).id = ContentUris.parseId(results[insertedIndexes.get(i)].uri);
            inserted.get(i).personContactId = pc.id;
        }
        return true;
    }

    /**
     * Writes one data row (a phone number, an address...): updated when it has an id, else
     * inserted into the raw contact personContactId, and its id set.
     */
    public boolean update(ContactData row) throws NoIdException {
        if (row.id > 0) {
            return resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI, row.id), row.getValues(), null, null) > 0;
        }
        if (row.personContactId <= 0) {
            throw new NoIdException("Data row without raw contact");
        }
        ContentValues values = row.getValues();
        values.put(Data.RAW_CONTACT_ID, row.personContactId);
        values.put(Data.MIMETYPE, row.getMimeType());
        Uri uri = resolver.insert(Data.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        row.id = ContentUris.parseId(uri);
        return true;
    }

    /**
     * Without the WRITE_CONTACTS permission the batch fails as an operation that cannot be applied.
     */
    private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws RemoteException, OperationApplicationException {
        try {
            return resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (SecurityException e) {
            throw new OperationApplicationException(e.getMessage());
        }
    }

    private ContentProviderOperation newInsert(long rawContactId, ContactData row) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, rawContactId)
                .withValue(Data.MIMETYPE, row.getMimeType())
                .withValues(row.getValues())
                .build();
    }
}
