/*
 * Checks EditText fields by view id, putting a French error message on the field and returning
 * false when the check fails. A view that is missing or is not an EditText passes, since
 * instanceof is false for null.
 */
package com.quatarel.smartsante.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class FormValidator {

    public static boolean validateText( Activity activity, int id ) {
        View v = activity.findViewById( id );
        if ( v instanceof EditText ) {
            EditText editText = (EditText)v;
            // Logs under the same fixed tag whichever activity called.
            Log.d( "ProfilAddActivity", "[" + editText.getText().toString() + "]" );
            if ( editText.getText() == null || editText.getText().toString() == null || editText.getText().length() == 0 ) {
                editText.setError( "Ce champs doit être renseigné" );
                return false;
            }
        }
        return true;
    }

    public static boolean validateLength( Activity activity, int id, int size ) {
        View v = activity.findViewById( id );
        if ( v instanceof EditText ) {
            EditText editText = (EditText)v;
            Log.d( "ProfilAddActivity", "[" + editText.getText().toString() + "]" );
            // Requires exactly size characters: with size 5, both four and six characters fail.
            if ( editText.getText() == null || editText.getText().toString() == null || editText.getText().length() != size ) {
                editText.setError( "Ce champs doit faire " + size + " caractères" );
                return false;
            }
        }
        return true;
    }
}
