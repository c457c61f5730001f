package com.quatarel.smartsante.activity.carnetSante;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts for the tests (Robolectric has none): raw contacts, each its own aggregated
 * contact (contacts/ID reads the raw contact ID), and their data rows, in an in-memory database.
 */
public class FakeContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts(_id integer primary key autoincrement, contact_id integer,"
                + " account_type, account_name, deleted integer default 0, display_name)");
        StringBuilder data = new StringBuilder("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i);
        db.execSQL(data.append(")").toString());
        return true;
    }

    private String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("data") ? "data" : "raw_contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        if (table(uri).equals("raw_contacts")) db.execSQL("update raw_contacts set contact_id=_id where _id=?", new Object[]{id});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    int count(String table) {
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
