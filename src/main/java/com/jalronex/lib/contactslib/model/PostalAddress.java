package com.jalronex.lib.contactslib.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * A postal address; type is one of StructuredPostal.TYPE_* (label goes with TYPE_CUSTOM).
 */
public class PostalAddress extends ContactData {

    public int type;
    public String label;
    public String street;
    public String pobox;
    public String neighborhood;
    public String city;
    public String region;
    public String postcode;
    public String country;

    public static PostalAddress newPostalAddress(int type, String label, String street, String pobox, String neighborhood, String city, String region, String postcode, String country) {
        PostalAddress address = new PostalAddress();
        address.type = type;
        address.label = label;
        address.street = street;
        address.pobox = pobox;
        address.neighborhood = neighborhood;
        address.city = city;
        address.region = region;
        address.postcode = postcode;
        address.country = country;
        return address;
    }

    static PostalAddress fromCursor(Cursor c) {
        PostalAddress address = newPostalAddress(
                c.getInt(c.getColumnIndexOrThrow(StructuredPostal.TYPE)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.LABEL)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.STREET)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.POBOX)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.NEIGHBORHOOD)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.CITY)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.REGION)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.POSTCODE)),
                c.getString(c.getColumnIndexOrThrow(StructuredPostal.COUNTRY)));
        address.id = c.getLong(c.getColumnIndexOrThrow(StructuredPostal._ID));
        address.personContactId = c.getLong(c.getColumnIndexOrThrow(StructuredPostal.RAW_CONTACT_ID));
        return address;
    }

    @Override
    public String getMimeType() {
        return StructuredPostal.CONTENT_ITEM_TYPE;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.TYPE, type);
        values.put(StructuredPostal.LABEL, label);
        values.put(StructuredPostal.STREET, street);
        values.put(StructuredPostal.POBOX, pobox);
        values.put(StructuredPostal.NEIGHBORHOOD, neighborhood);
        values.put(StructuredPostal.CITY, city);
        values.put(StructuredPostal.REGION, region);
        values.put(StructuredPostal.POSTCODE, postcode);
        values.put(StructuredPostal.COUNTRY, country);
        return values;
    }

    @Override
    public boolean isEmpty() {
        return street == null && pobox == null && neighborhood == null && city == null && region == null && postcode == null && country == null;
    }
}
