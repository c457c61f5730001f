/*
 * Intersects contact cursors by id with a merge walk, producing an in-memory cursor with
 * contact_id and display_name columns. The array form folds the two-cursor form from left to
 * right. Each intermediate result becomes the first input of the next step and is closed there,
 * and every input cursor is closed once it is consumed.
 */
package com.jalronex.lib.contactslib.utils;

import android.database.Cursor;
import android.database.MatrixCursor;

public class CursorUtils {

    /*
    Intersection between multiple cursors
     */
    static public Cursor intersect(Cursor[] cursors) {

        Cursor cursor = null;

        // Error
        if (cursors.length < 1) {
            cursor = null;
        }
        // 1 cursor
        else if (cursors.length == 1) {
            // A single cursor is returned as it is, still open and not moved, rather than copied.
            cursor = cursors[0];
        }
        // Binary intersect
        else {
            cursor = cursors[0];

            for (int i = 1; i < cursors.length; ++i) {
                cursor = intersect(cursor, cursors[i]);
            }
        }

        return cursor;
    }

    /*
    Intersection between two cursors
     */
    static public Cursor intersect(Cursor cursor1, Cursor cursor2) {
        String[] resColumns = {"contact_id", "display_name"};
        MatrixCursor cr = new MatrixCursor(resColumns);

        cursor1.moveToFirst();
        cursor2.moveToFirst();
        // Both inputs must be sorted ascending by the long id in column 0, and the cursor holding
        // the smaller id advances. Example: ids 1,3,5 and 3,4,5 yield rows 3 and 5, with names
        // taken from the first cursor's column 1.
        while (!cursor1.isAfterLast() && !cursor2.isAfterLast()) {
            long id1 = cursor1.getLong(0);
            long id2 = cursor2.getLong(0);
            if (id1 == id2) {
                cr.addRow(new Object[]{id1, cursor1.getString(1)});
                cursor1.moveToNext();
                cursor2.moveToNext();
            } else if (id1 < id2) {
                cursor1.moveToNext();
            } else if (id1 > id2) {
                cursor2.moveToNext();
            }
        }
        cursor1.close();
        cursor2.close();
        return cr;
    }
}
