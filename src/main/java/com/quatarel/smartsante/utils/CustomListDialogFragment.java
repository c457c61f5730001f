/*
 * Shows a list of items with an optional title, icon and up to three buttons. Item taps go to a
 * plain DialogInterface.OnClickListener, which receives the tapped index, while button taps go to
 * a separate OnActionClickListener. Setters fill the fields before showing. The icon and items may
 * instead come from the arguments, which take precedence, and onCreateDialog builds the
 * AlertDialog from whichever values are set.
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
public class CustomListDialogFragment extends DialogFragment {
    public static final String LOG_TAG = CustomListDialogFragment.class.getSimpleName();

    public static final String ARG_ICON = "arg_icon";
    public static final String ARG_ITEMS = "arg_items";

    DialogInterface.OnClickListener mListener;
    OnActionClickListener mButtonsListener;
    int mIconDrawable;
    String mTitle = null;
    String mPositive;
    String mNeutral;
    String mNegative;
    String[] mItems;

    public CustomListDialogFragment() {
        super();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(int drawable) {
        mIconDrawable = drawable;
    }

    /**
     * Takes varargs, so both setItems("A", "B") and setItems(array) work; an array passed in is
     * stored as it is.
     */
    public void setItems(String...items) {
        mItems = items;
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    public void setButtonsListener(OnActionClickListener listener) {
        mButtonsListener = listener;
    }

    /**
     * Left maps to the negative button, center to the neutral and right to the positive.
     */
    public void setButtons(String left, String center, String right) {
        mPositive = right;
        mNeutral = center;
        mNegative = left;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_ICON)) {
                mIconDrawable = getArguments().getInt(ARG_ICON, -1);
            }
            if (getArguments().containsKey(ARG_ITEMS)) {
                // Only items given through the arguments survive the framework recreating the
                // fragment; items set by setItems are lost then.
                mItems = getArguments().getStringArray(ARG_ITEMS);
            }
        }


        AlertDialog.Builder builder = Tools.getAlertDialog(getActivity());
        builder.setIcon(mIconDrawable);
        builder.setTitle((mTitle == null) ? getString(R.string.app_name).toUpperCase(Locale.FRANCE) : mTitle);
        builder.setItems(mItems, mListener);
        // Stays cancelable only while no button is defined, because each non-null label below
        // switches it off. For example, setButtons(null, null, "OK") yields one positive button
        // and a dialog that back or outside taps cannot dismiss.
        builder.setCancelable(true);

        // mButtonsListener must be set whenever any label is non-null, since each button click
        // calls it directly.
        if (mPositive != null) {
            builder.setCancelable(false);
            builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mButtonsListener.onRightButtonClick();
                }
            });
        }
        if (mNeutral != null) {
            builder.setCancelable(false);
            builder.setNeutralButton(mNeutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mButtonsListener.onCentralButtonClick();
                }
            });
        }
        if (mNegative != null) {
            builder.setCancelable(false);
            builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mButtonsListener.onLeftButtonClick();
                }
            });
        }
        // Create the AlertDialog object and return it

        return builder.create();
    }

    public static interface OnActionClickListener {
        public void onRightButtonClick();

        public void onCentralButtonClick();

        public void onLeftButtonClick();
    }

}
