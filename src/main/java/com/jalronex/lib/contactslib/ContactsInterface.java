package com.jalronex.lib.contactslib;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.jalronex.lib.contactslib.model.Person;
import com.jalronex.lib.contactslib.model.PersonContact;

/**
 * Access to the phone's contacts: a Person is an aggregated contact (ContactsContract.Contacts),
 * a PersonContact one of its raw contacts (ContactsContract.RawContacts) with its data rows.
 */
public interface ContactsInterface {

    /**
     * The raw contact of this id, without its data rows (see PersonContact.fill), or null when
     * there is none.
     */
    PersonContact getPersonContactById(long id);

    /**
     * The aggregated contact of this id; its raw contacts are read by Person.loadPersonContacts.
     */
    Person getPersonById(long contactId);

    /**
     * Writes a new raw contact with its data rows and returns its id, which is also set on pc and
     * on each row written.
     */
    long add(PersonContact pc) throws RemoteException, OperationApplicationException;

    /**
     * Writes the rows of an existing raw contact: rows with an id are updated, new ones inserted.
     * False when pc has no id.
     */
    boolean update(PersonContact pc) throws RemoteException, OperationApplicationException;
}
