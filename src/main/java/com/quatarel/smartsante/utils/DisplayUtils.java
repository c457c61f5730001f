/*
 * Shows a one-button alert built with the UtilsDialogTheme style. The resource-id overload
 * resolves its strings and delegates to the string overload.
 */
package com.quatarel.smartsante.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quatarel.smartsante.R;

public class DisplayUtils {


    public static void displayDialog(Context context, int titleResId, int textResId, int buttonResId, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
        displayDialog(context, context.getString(titleResId), context.getString(textResId), context.getString(buttonResId), onClickListener, cancelable);
    }

    public static void displayDialog(Context context, String title, String text, String buttonText, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.UtilsDialogTheme);
        builder.setTitle(title);
        builder.setMessage(text);
        // A null listener is accepted; the button then only dismisses the dialog.
        builder.setPositiveButton(buttonText, onClickListener);
        builder.setCancelable(cancelable);
        // Shown at once, so context must be able to host a dialog.
        builder.create().show();
    }


}
