/*
 * Checks HealthContact against an empty in-memory contacts provider that setUp registers before
 * each test. With a reference that matches no row, loadFromDb and copyToDb both return false, and
 * no raw contact is written.
 */
package com.quatarel.smartsante.model.pojo.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Robolectric has no contacts provider: FakeContactsProvider stands in for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthContactTest {

    Context c;

    @Before
    public void setUp() {
        c = RuntimeEnvironment.getApplication();
        // Registering at ContactsContract.AUTHORITY routes the resolver's contacts URIs to
        // FakeContactsProvider. Its onCreate builds a new in-memory database, so each test starts
        // with no rows.
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    private int rawContacts() {
        Cursor cursor = c.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void aLinkToAMissingPhoneContactLoadsAndCopiesNothing() {
        HealthContact contact = new HealthContact(c);
        contact.setDbReference(42);
        assertFalse(contact.loadFromDb(c));
        assertFalse(contact.copyToDb(c));
        // RawContacts.CONTENT_URI has a single path segment, so the provider adds no id filter and
        // rawContacts counts every raw_contacts row.
        assertEquals(0, rawContacts());
    }
}
