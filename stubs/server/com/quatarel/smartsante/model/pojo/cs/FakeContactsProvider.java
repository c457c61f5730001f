/*
 * Stand-in for the phone's contacts app (its ContactsContract provider), which Robolectric does not
 * have. It is not that app: raw_contacts and data tables in an in-memory database, each raw contact
 * its own aggregated contact (contacts/ID reads the raw contact). Test code only; the tests and
 * StartApp register it at ContactsContract.AUTHORITY.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FakeContactsProvider extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type, account_name, deleted INTEGER DEFAULT 0, display_name)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype,"
                + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12,"
                + " data13, data14, data15)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("data") ? "data" : "raw_contacts";
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** The row's id from the uri, first, then the selection's arguments. */
    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insert(table, null, values);
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[]{id});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows of a table ("raw_contacts" or "data"). */
    public int count(String table) {
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }
}
