package com.quatarel.smartsante.model.pojo.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.util.Arrays;
import java.util.HashSet;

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
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    private int rawContacts() {
        Cursor cursor = c.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void aContactIsWrittenToThePhoneAndReadBack() {
        HealthContact contact = new HealthContact(c);
        contact.setFirstname("Anne");
        contact.setLastname("Durand");
        contact.setTelephone("0478123456");
        contact.setCellphone("0612345678");
        contact.setEmail("anne.durand@example.fr");
        contact.setStreet("12 rue de la République");
        contact.setPostalCode("69002");
        contact.setCity("Lyon");

        assertTrue(contact.copyToDb(c));
        assertTrue(contact.hasDbReference());

        HealthContact linked = new HealthContact(c);
        long ref = rawContactIds()[0];
        linked.setDbReference(ref);
        assertTrue(linked.loadFromDb(c));
        assertEquals("Anne Durand", linked.getFullname());
        assertEquals("anne.durand@example.fr", linked.getEmail());
        assertEquals("12 rue de la République 69002 Lyon", linked.getAddress());
        assertEquals(new HashSet<>(Arrays.asList("0478123456", "0612345678")),
                new HashSet<>(Arrays.asList(linked.getTelephone(), linked.getCellphone())));

        // as from the phone's contact picker, which gives the aggregated contact's id
        HealthContact picked = new HealthContact(c);
        assertTrue(picked.loadFromDb(c, ref));
        assertEquals("Anne Durand", picked.getFullname());
        assertEquals("Lyon", picked.getCity());
        assertTrue(picked.hasDbReference());
    }

    @Test
    public void anEditUpdatesTheSamePhoneContact() {
        HealthContact contact = new HealthContact(c);
        contact.setFirstname("Paul");
        contact.setLastname("Morel");
        contact.setEmail("paul@example.fr");
        contact.copyToDb(c);

        contact.setLastname("Morel-Petit");
        contact.setEmail("p.morel@example.fr");
        assertTrue(contact.copyToDb(c));

        assertEquals(1, rawContacts());
        HealthContact loaded = new HealthContact(c);
        loaded.setDbReference(rawContactIds()[0]);
        loaded.loadFromDb(c);
        assertEquals("Paul Morel-Petit", loaded.getFullname());
        assertEquals("p.morel@example.fr", loaded.getEmail());
    }

    @Test
    public void aLinkToAMissingPhoneContactLoadsNothing() {
        HealthContact contact = new HealthContact(c);
        contact.setDbReference(42);
        assertFalse(contact.loadFromDb(c));
        assertEquals(0, rawContacts());
    }

    private Long[] rawContactIds() {
        Cursor cursor = c.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID}, null, null, null);
        Long[] ids = new Long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
