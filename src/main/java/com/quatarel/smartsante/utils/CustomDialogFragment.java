/*
 * Shows a non-cancelable alert with a title, message, optional icon and up to three buttons whose
 * clicks all go to one OnActionClickListener. Callers set fields through the setters before the
 * dialog is shown, and onCreateDialog reads them once to build the AlertDialog. The icon can also
 * come from the fragment arguments, which win over setIcon.
 */
package com.quatarel.smartsante.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quatarel.smartsante.R;

import java.util.Locale;

@SuppressLint("NewApi")
public class CustomDialogFragment extends DialogFragment {
    public static final String LOG_TAG = CustomDialogFragment.class.getSimpleName();

    public static final String ARG_ICON = "arg_icon";

    int mIconDrawable;
    String mTitle = null;
    String mMessage = "";
    String mPositive;
    String mNeutral;
    String mNegative;
    OnActionClickListener mListener;

    public CustomDialogFragment() {
        super();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public void setIcon(int drawable) {
        mIconDrawable = drawable;
    }

    /**
     * Maps by position: left becomes the negative button, center the neutral and right the
     * positive. A null label leaves that button out.
     */
    public void setButtons(String left, String center, String right) {
        mPositive = right;
        mNeutral = center;
        mNegative = left;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments survive the framework recreating the fragment, while fields set through the
        // setters go back to their defaults.
        if (getArguments() != null && getArguments().containsKey(ARG_ICON)) {
            mIconDrawable = getArguments().getInt(ARG_ICON, -1);
        }

        AlertDialog.Builder builder = Tools.getAlertDialog(getActivity());
        builder.setIcon(mIconDrawable);
        // With no title set, the app name uppercased under the French locale is used.
        builder.setTitle((mTitle == null) ? getString(R.string.app_name).toUpperCase(Locale.FRANCE) : mTitle);
        builder.setMessage(mMessage);

        // A listener must be set whenever any label is non-null, since each button click calls it
        // directly.
        if (mPositive != null) {
            builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onRightButtonClick();
                }
            });
        }
        if (mNeutral != null) {
            builder.setNeutralButton(mNeutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onCentralButtonClick();
                }
            });
        }
        if (mNegative != null) {
            builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mListener.onLeftButtonClick();
                }
            });
        }
        // Create the AlertDialog object and return it

        builder.setCancelable(false);
        return builder.create();
    }

    public static interface OnActionClickListener {
        public void onRightButtonClick();

        public void onCentralButtonClick();

        public void onLeftButtonClick();
    }

}
