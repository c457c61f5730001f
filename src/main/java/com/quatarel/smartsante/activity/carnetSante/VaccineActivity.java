/*
 * Form that adds a vaccine to ProfilActivity.currentProfil or edits one handed in through the
 * static vaccine with the EXTRA_MODIFY extra. It shows the name, date, optional period and a done
 * checkbox, and the date comes from a DatePickerDialog. Saving writes the name and done state,
 * adds the vaccine when new and saves the profile type. Deleting removes it from the current
 * profile and saves. An existing vaccine is changed in place, so ProfilActivity sees the changes
 * when it refills.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.Calendar;

/**
 * Display of a Vaccine: read,add,modify
 */
public class VaccineActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener,
        DialogInterface.OnClickListener {

    /**
     * Only the presence of this extra matters; its value is never read.
     */
    public static final String EXTRA_MODIFY = "EXTRA_MODIFY";

    // Datepicker
    DatePickerDialog dateDialog;

    // Vaccine
    public static Vaccine vaccine;

    private boolean addingVaccine = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);
        setResult(RESULT_OK); // return ok

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, false);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.section_cs_vaccine));

        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_vaccine_add, content);

        // In edit mode the static vaccine must have been set by the caller.
        addingVaccine = !getIntent().hasExtra(EXTRA_MODIFY);

        final Calendar calendar = Calendar.getInstance();
        // The picker always opens on today, also when editing a dated vaccine.
        dateDialog = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // A new vaccine is not attached to the profile until it is saved.
        if (addingVaccine)
            vaccine = new Vaccine();
        else {
            Tools.setText(this, R.id.vaccine_name, vaccine.getName(), Constant.APP_FONT);
            Tools.setText(this, R.id.vaccine_date, vaccine.getDateStr(), Constant.APP_FONT);

            // The period row and its separator are shown only for vaccines with a period.
            if (vaccine.hasPeriod()) {
                Tools.setText(this, R.id.vaccine_period, vaccine.getPeriod(this), Constant.APP_FONT);
                findViewById(R.id.vaccine_period_container).setVisibility(View.VISIBLE);
                findViewById(R.id.extra_separator).setVisibility(View.VISIBLE);
            }

            ((CheckBox) findViewById(R.id.vaccine_done)).setChecked(vaccine.isDone());

            // Delete button
            findViewById(R.id.del_button).setVisibility(View.VISIBLE);
            findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.getDeleteConfirmDialog(VaccineActivity.this,
                            VaccineActivity.this).show();
                }
            });
        }

        // On click listeners
        findViewById(R.id.add_button).setOnClickListener(this);
        findViewById(R.id.vaccine_date).setOnFocusChangeListener(this);
        findViewById(R.id.vaccine_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.show();
            }
        });

        StatManager.sendXiti(this, "carnet_de_sante", "vaccineDetail");
    }

    @Override
    public void onClick(View v) {
        // Both the name and the date must be filled in before anything is saved.
        if (FormValidator.validateText(this, R.id.vaccine_name) &&
                FormValidator.validateText(this, R.id.vaccine_date)) {

            // Updating vaccine

            vaccine.setName(Tools.getText(this, R.id.vaccine_name));
            // The done state comes from the checkbox at save time.
            vaccine.setDone(((CheckBox) findViewById(R.id.vaccine_done)).isChecked());

            // Add in DB
            if (addingVaccine) ProfilActivity.currentProfil.addVaccine(vaccine);
            // Runs in both modes; in edit mode the vaccine was already changed in place, so saving
            // the profile type stores it.
            HealthItemFactory.getInstance().save(this, ItemType.PROFIL);

            finish(); // Return to the parent selection
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picked day keeps the current time of day.
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);
        // The date is written to the vaccine at once, not when the form is saved.
        vaccine.setDate(date);
        Tools.setText(this, R.id.vaccine_date, DateFormat.format("dd/MM/yyyy", date).toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dateDialog.show();
        }
    }

    /**
     * User confirm deletion
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish keeps the RESULT_OK set in onCreate, so ProfilActivity refills its lists without
        // the removed vaccine.
        ProfilActivity.currentProfil.removeVaccine(vaccine);
        HealthItemFactory.getInstance().save(this, ItemType.PROFIL);
        finish();
    }
}
