/*
 * Shows one alert holding a date picker and a time picker from the datetime_selector layout, and
 * reports the chosen moment as a Calendar. The constructor builds the dialog once and show
 * displays it. The OK button calls back into this object's onClick, while Cancel has no listener
 * and simply dismisses.
 */
package com.quatarel.smartsante.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quatarel.smartsante.R;

import java.util.Calendar;

public class DateTimePickerDialog implements DialogInterface.OnClickListener {

    public static interface OnDateTimeSetListener {
        public void onDateTimeSet(Calendar calendar);
    }

    Activity activity;
    OnDateTimeSetListener listener;
    View mainView;
    DatePicker datePicker;
    TimePicker timePicker;
    AlertDialog dialog;

    public DateTimePickerDialog(Activity activity, OnDateTimeSetListener listener) {
        this.activity = activity;
        this.listener = listener;
        mainView = LayoutInflater.from(activity).inflate(R.layout.datetime_selector, null);
        timePicker = (TimePicker) mainView.findViewById(R.id.timepicker);
        datePicker = (DatePicker) mainView.findViewById(R.id.datepicker);
        dialog = Tools.getAlertDialog(activity)
                .setView(mainView)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DateTimePickerDialog setIs24HourView(Boolean value) {
        timePicker.setIs24HourView(value);
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            Log.d("DateTimePickerDialog", "day = " + String.valueOf(datePicker.getDayOfMonth()));
            // Year, month and day are set at once, so a day the current month lacks does not roll over.
            Calendar cal = Calendar.getInstance();
            // The picker and Calendar both count months from zero, so the value passes straight
            // through. Seconds and milliseconds keep the current time's values, because this set
            // call leaves them untouched.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            listener.onDateTimeSet(cal);
        }
    }
}
