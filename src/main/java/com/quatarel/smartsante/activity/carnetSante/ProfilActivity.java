/*
 * Shows one health profile from the factory's profile list, picked by the EXTRA_POSITION index,
 * with its measurements, vaccines and allergies, and lets the user step to neighbouring profiles
 * with the arrow buttons. The shown profile is kept in the static currentProfil, which
 * VaccineActivity reads to attach or remove vaccines. Editing screens receive the object to change
 * through their own static fields and are started for a result. fillProfil rebuilds every view
 * from currentProfil and refreshes the arrows; it runs on creation, on each arrow step and on each
 * REQUEST_MODIFY return, while a RESULT_CANCELED return closes this screen.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.Allergy;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.List;

/**
 * Class for the display of family
 */
public class ProfilActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the shown profile in profils; the arrow handlers keep it between 0 and size-1, and
     * it is passed on as EXTRA_PROFIL to the note, contact and meeting lists.
     */
    private int currentPosition;
    private List<HealthProfil> profils;

    // Factory
    private HealthItemFactory mItemFactory;

    /**
     * Intent key for the profile index; when it is absent, getIntExtra yields -1 and the screen
     * closes.
     */
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    // Result request Add
    public static int REQUEST_ADD = 1;
    /**
     * Request code used for every child screen started here, and the only one onActivityResult
     * reacts to.
     */
    public static int REQUEST_MODIFY= 2;

    // Profil
    public static HealthProfil currentProfil;

    /**
     * Sets up the header, inflates the profile content, checks the index, wires the buttons, loads
     * the profiles and fills the views, in that order.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_family));

        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_profil, content);

        // Get the intent
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);

        // -1 is the getIntExtra default, so no position was given; returning here avoids calling
        // profils.get(-1).
        if (currentPosition == -1) { // Ops, something went wrong
            finish();
            return;
        }

        // Add footer
        LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
        LayoutInflater.from(this).inflate(R.layout.cs_footer, footerView);

        // Button Modify
        findViewById(R.id.cs_modify).setOnClickListener(this);

        // Add vaccine
        findViewById(R.id.add_vaccine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_MODIFY is put, so VaccineActivity makes a new Vaccine and adds it to
                // currentProfil when saved.
                Intent i = new Intent(ProfilActivity.this, VaccineActivity.class);
                startActivityForResult(i, REQUEST_MODIFY);
            }
        });

        // Add Allergy
        findViewById(R.id.add_allergy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no EXTRA_MODIFY extra; its return is handled like every other
                // REQUEST_MODIFY result.
                Intent i = new Intent(ProfilActivity.this, AllergyActivity.class);
                startActivityForResult(i, REQUEST_MODIFY);
            }
        });

        // Factory
        mItemFactory = HealthItemFactory.getInstance();
        // The index is used as given, so it must lie within the list returned by getProfils.
        profils = mItemFactory.getProfils(this);
        // currentProfil must be set before fillProfil, which reads every field from it.
        currentProfil = profils.get(currentPosition);

        fillProfil();

        FontHelper.setFont(findViewById(R.id.allergies_description), Constant.APP_FONT);
        FontHelper.setFont(findViewById(R.id.vaccines_description), Constant.APP_FONT);

        // Arrow for changing profil
        findViewById(R.id.arrows).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 profiles the last index is 2, so at position 2 a tap does nothing;
                // updateArrows shows the inactive image for that case.
                if (currentPosition < profils.size() - 1) {
                    currentPosition++;
                    currentProfil = profils.get(currentPosition);
                    fillProfil();
                }
            }
        });

        findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At position 0 a tap does nothing, matching the inactive up arrow.
                if (currentPosition > 0) {
                    currentPosition--;
                    currentProfil = profils.get(currentPosition);
                    fillProfil();
                }
            }
        });

        // The stat value is the number of profiles, read again from the factory.
        StatManager.sendStat("Carnet de santé", "Ma famille détail",
                "Ma famille",HealthItemFactory.getInstance().getProfils(this).size());
        StatManager.sendXiti(this, "carnet_de_sante", "profilDetail");
    }

    /**
     * Update arrows view
     */
    private void updateArrows() {
        // Up is inactive at index 0 and down at the last index; with a single profile both are
        // inactive.
        ImageButton up = (ImageButton) findViewById(R.id.arrow_up);
        if (currentPosition <=0 ) up.setImageResource(R.drawable.cs_arrow_up_inactive);
        else up.setImageResource(R.drawable.cs_arrow_up);
        ImageButton down = (ImageButton) findViewById(R.id.arrow_down);
        if (currentPosition >= profils.size() - 1) down.setImageResource(R.drawable.cs_arrow_down_inactive);
        else down.setImageResource(R.drawable.cs_arrow_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shown editing screens call setResult(RESULT_OK) at start, so a back press still
        // refreshes; ProfilAddActivity sets RESULT_CANCELED only after deleting the profile, and
        // this screen then closes because currentProfil is gone.
        if (requestCode == REQUEST_MODIFY) {
            if (resultCode == RESULT_CANCELED) finish(); // deleted
            else fillProfil();
        }
    }

    /**
     * Rebuilds all shown data from currentProfil; it can run many times, so both lists are cleared
     * before being refilled.
     */
    private void fillProfil() {

        // The section title shows the profile's name.
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, currentProfil.getName());

        // Filling informations
        Tools.setText(this, R.id.profil_blood_type, currentProfil.getBloodType());
        Tools.setText(this, R.id.profil_social_security_number, currentProfil.getSocialSecurityNumber());
        // Weight and the two height parts are numbers turned into text; the height is shown split
        // into meters and centimeters.
        Tools.setText(this, R.id.profil_weight, String.valueOf(currentProfil.getWeight()));
        Tools.setText(this, R.id.profil_height1, String.valueOf(currentProfil.getHeightMeters()));
        Tools.setText(this, R.id.profil_height2, String.valueOf(currentProfil.getHeightCentimeters()));
        Tools.setText(this, R.id.profil_age, currentProfil.getAge(this));
        Tools.setText(this, R.id.profil_dob, currentProfil.getDateOfBirthStr(this));
        Tools.setText(this, R.id.profil_modification_date,
                getString(R.string.cs_modification)+" "+currentProfil.getModificationDate());

        // Vaccines
        LinearLayout vaccines = (LinearLayout) findViewById(R.id.profil_vaccines);
        // Without clearing, each refill would add the boxes again below the old ones.
        vaccines.removeAllViews();
        if (currentProfil.getVaccines().size() > 0) {
            for (Vaccine v: currentProfil.getVaccines())
                displayVaccine(vaccines, v);
        }
        else {
            // An empty list shows the add_textview layout instead of boxes.
            LayoutInflater.from(this).inflate(R.layout.add_textview, vaccines);
        }

        // Allergies
        LinearLayout allergies = (LinearLayout) findViewById(R.id.profil_allergies);
        allergies.removeAllViews();
        if (currentProfil.getAllergies().size() > 0) {
            for (Allergy a: currentProfil.getAllergies())
                displayAllergy(allergies, a);
        }
        else {
            LayoutInflater.from(this).inflate(R.layout.add_textview, allergies);
        }

        // Notes button
        findViewById(R.id.notes_button).setOnClickListener(new View.OnClickListener() {
            // Listeners are set again on each fill; they read currentPosition when clicked, so
            // they follow arrow steps.
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilActivity.this, NoteListActivity.class);
                i.putExtra("EXTRA_PROFIL", currentPosition);
                i.putExtra("EXTRA_FILTERING", false);
                startActivity(i);
            }
        });

        // Contacts button
        findViewById(R.id.contacts_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilActivity.this, ContactListActivity.class);
                i.putExtra("EXTRA_PROFIL", currentPosition);
                i.putExtra("EXTRA_FILTERING", false);
                startActivity(i);
            }
        });

        // Meetings button
        findViewById(R.id.meetings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilActivity.this, MeetingListActivity.class);
                i.putExtra("EXTRA_PROFIL", currentPosition);
                i.putExtra("EXTRA_FILTERING", false);
                startActivity(i);
            }
        });

        // Arrows are updated last, after currentPosition and the views match.
        updateArrows();
    }


    private void displayVaccine(LinearLayout parent, final Vaccine vaccine) {
        // Inflating with a parent attaches the box to it and returns the parent, so the new box is
        // fetched as the last child.
        LayoutInflater.from(this).inflate(R.layout.vaccine_box, parent);

        // After two vaccines the parent holds two children and this picks index 1, the box just
        // added.
        View vaccineBox = parent.getChildAt(parent.getChildCount()-1);

        // Set name and done state
        Tools.setText(vaccineBox, R.id.vaccine_name, vaccine.getName());
        vaccineBox.findViewById(R.id.vaccine_done).setVisibility(
                vaccine.isDone() ? View.VISIBLE : View.INVISIBLE);

        // On click

        vaccineBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching new activity
                Intent i = new Intent(ProfilActivity.this, VaccineActivity.class);
                i.putExtra(VaccineActivity.EXTRA_MODIFY, true);
                // The vaccine object itself is handed over through the static field, so
                // VaccineActivity edits it in place within currentProfil.
                VaccineActivity.vaccine = vaccine;
                startActivityForResult(i, REQUEST_MODIFY);
            }
        });

    }

    /**
     * Allergies reuse the vaccine box layout; the done mark stays invisible since allergies have
     * no done state.
     */
    private void displayAllergy(LinearLayout parent, final Allergy allergy) {
        LayoutInflater.from(this).inflate(R.layout.vaccine_box, parent);

        View vaccineBox = parent.getChildAt(parent.getChildCount()-1);

        // Set name and hide done state
        Tools.setText(vaccineBox, R.id.vaccine_name, allergy.getName());
        vaccineBox.findViewById(R.id.vaccine_done).setVisibility(View.INVISIBLE);

        // On click

        vaccineBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching new activity
                Intent i = new Intent(ProfilActivity.this, AllergyActivity.class);
                // The key is written as a literal here rather than through a constant.
                i.putExtra("EXTRA_MODIFY", true);
                AllergyActivity.allergy = allergy;
                startActivityForResult(i, REQUEST_MODIFY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // User wants to modify the profil
        // Launching new activity
        Intent i = new Intent(ProfilActivity.this, ProfilAddActivity.class);
        i.putExtra(ProfilAddActivity.EXTRA_MODIFY_PROFIL, true);
        // ProfilAddActivity edits this same object, and REQUEST_MODIFY makes its return refresh or
        // close this screen.
        ProfilAddActivity.profil = currentProfil;
        startActivityForResult(i, REQUEST_MODIFY);
    }

}
