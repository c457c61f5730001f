/*
 * Form that creates a health profile or edits one handed in through the static profil together
 * with the EXTRA_MODIFY_PROFIL extra; without the extra a fresh HealthProfil is made. The date of
 * birth is chosen with a DatePickerDialog opened from the field, and future dates are refused. On
 * save the form values are copied into profil, predefined vaccines are added and passed ones
 * removed, then the profile is stored as a new item or the profile type is saved. Deletion goes
 * through a confirm dialog and returns RESULT_CANCELED.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.model.pojo.cs.PredefinedVaccines;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * Class for adding a profil
 */
public class ProfilAddActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, DialogInterface.OnClickListener {

    public static final String EXTRA_MODIFY_PROFIL = "EXTRA_MODIFY_PROFIL";
    /**
     * In edit mode the caller must set this before starting the activity; in add mode onCreate
     * replaces it.
     */
    public static HealthProfil profil;

    // Datepicker
    private DatePickerDialog mDatePicker;

    /**
     * Becomes false when EXTRA_MODIFY_PROFIL is present and decides between addItem and save in
     * onClick.
     */
    private boolean addingProfil = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);
        // Set at once so a back press also returns RESULT_OK; only deletion replaces it with
        // RESULT_CANCELED.
        setResult(RESULT_OK); // return ok

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, false);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_profil));

        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_profil_add, content);

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today unless edit mode replaces it with one on the stored birth
        // date.
        mDatePicker = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        if (getIntent().hasExtra(EXTRA_MODIFY_PROFIL)) {
            addingProfil = false;

            Tools.setText(this, R.id.profil_name, profil.getName(), Constant.APP_FONT);
            Tools.setText(this, R.id.profil_social_security_number, profil.getSocialSecurityNumber(), Constant.APP_FONT);
            Tools.setText(this, R.id.profil_height, String.valueOf(profil.getHeight()), Constant.APP_FONT);
            Tools.setText(this, R.id.profil_weight, String.valueOf(profil.getWeight()), Constant.APP_FONT);

            // A profile may have no date of birth, so the field and picker keep their defaults
            // then.
            if (profil.getDateOfBirth() != null) {
                setDateOfBirth(profil.getDateOfBirth());
                mDatePicker = new DatePickerDialog(this, this,
                        profil.getDateOfBirth().get(Calendar.YEAR),
                        profil.getDateOfBirth().get(Calendar.MONTH),
                        profil.getDateOfBirth().get(Calendar.DAY_OF_MONTH));
            }

            if (profil.getBloodType() != null) {
                Spinner spn = (Spinner) findViewById(R.id.profil_blood_type);
                // count is the position in cs_blood_types; if the stored type equals the third
                // entry, selection 2 is set, and with no match the spinner keeps its default.
                int count = 0;
                for (String s : getResources().getStringArray(R.array.cs_blood_types)) {
                    if (profil.getBloodType().equals(s))
                        spn.setSelection(count, true);
                    count++;
                }
            }

            // Delete button
            findViewById(R.id.del_button).setVisibility(View.VISIBLE);
            findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This activity is the dialog's listener, so confirming calls
                    // onClick(DialogInterface, int) below.
                    Tools.getDeleteConfirmDialog(ProfilAddActivity.this,
                            ProfilAddActivity.this).show();
                }
            });
        } else
            profil = new HealthProfil(this);


        // On click listeners
        findViewById(R.id.add_button).setOnClickListener(this);
        // Focus opens the picker on the first tap, and the click listener opens it again when the
        // field already has focus.
        findViewById(R.id.profil_dob).setOnFocusChangeListener(this);
        findViewById(R.id.profil_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker.show();
            }
        });

        StatManager.sendStat("Carnet de santé", "Ma famille édition",
                "Ma famille",HealthItemFactory.getInstance().getProfils(this).size());
        StatManager.sendXiti(this, "carnet_de_sante", "profilDetail");
    }


    private boolean validateForm() {
        // Only the name and the date of birth are required; && stops at the first failing field.
        return FormValidator.validateText(this, R.id.profil_name) &&
                FormValidator.validateText(this, R.id.profil_dob);
    }

    @Override
    public void onClick(View v) {
        if (validateForm()) {

            // Updating profil

            profil.setName(Tools.getText(this, R.id.profil_name));
            profil.setBloodType(Tools.getText(this, R.id.profil_blood_type));
            profil.setSocialSecurityNumber(Tools.getText(this, R.id.profil_social_security_number));
            profil.setHeight(Tools.getInt(this, R.id.profil_height));
            profil.setWeight(Tools.getInt(this, R.id.profil_weight));
            // Vaccines for this profile are computed from the predefined list and added before
            // passed ones are removed, so predefined vaccines already passed are dropped too.
            PredefinedVaccines pVac = new PredefinedVaccines(this);
            List<Vaccine> vaccines = pVac.getVaccines(profil);
            profil.addPredefinedVaccines(vaccines);
            profil.removePassedVaccines(); // delete passed vaccines
            // The modification date is stamped on every save.
            profil.setModificationDate();

            // Add in DB
            if (addingProfil) HealthItemFactory.getInstance().addItem(this, profil);
            else HealthItemFactory.getInstance().save(this, ItemType.PROFIL);
            finish(); // Return to the parent selection
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // check if date is in the future
        Calendar now = Calendar.getInstance();
        // Cloning now keeps its time of day, so only year, month and day differ.
        Calendar date = (Calendar) now.clone();
        date.set(year, monthOfYear, dayOfMonth);

        // The picked date keeps now's time of day, so today is accepted and later dates rejected.
        if (now.getTimeInMillis() < date.getTimeInMillis()) {
            // date error
            Toast.makeText(this, getString(R.string.error_futur_date), Toast.LENGTH_LONG).show();
        } else {
            // The date reaches profil only when it is not in the future.
            profil.setDateOfBirth(date);
            setDateOfBirth(date);
        }
    }

    /**
     * Display the date of birth
     */
    private void setDateOfBirth(Calendar dob) {
        EditText tv = (EditText) findViewById(R.id.profil_dob);
        // Shown as day/month/year with two-digit day and month, so 5 March 2010 becomes
        // 05/03/2010.
        tv.setText(DateFormat.format("dd/MM/yyyy", dob));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) mDatePicker.show();
    }

    /**
     * User confirm deletion
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // RESULT_CANCELED tells ProfilActivity that its profile was deleted, so it closes too.
        HealthItemFactory.getInstance().delete(this, profil);
        setResult(RESULT_CANCELED);
        finish();
    }

}
