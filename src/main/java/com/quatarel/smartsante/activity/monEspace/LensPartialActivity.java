/*
 * Builds a lens refund simulation screen where only the spent amount is entered, and sends it to
 * the "simul_optique" service for the chosen beneficiary. Setup fills the shared header and
 * inflates the form. The beneficiary spinner is filled by load(), either from Beneficiaries.load()
 * or, when that is null, from a "liste_benef" call. validate() checks the single amount field and
 * builds five OpticLine entries in which the "LENNR" line carries the amount and "LEN" stays
 * empty. On a successful reply it parks the parsed Simulation in SimulationActivity's static field
 * before opening that screen.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.OpticLine;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.DecimalFilter;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

/**
 * Lens refund simulation from the spent amount only.
 */
public class LensPartialActivity extends BaseActivity {

    /**
     * Filled in onCreate; validate depends on it to map the spinner's full name to a beneficiary
     * number.
     */
    Beneficiaries beneficiaries;
    /**
     * Shows one full name per beneficiary and has no items until load() runs.
     */
    Spinner beneficiarySpinner;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), getString(R.string.section_simulation2),
                getString(R.string.section_lens));
        LayoutAdapter.setTitle(findViewById(R.id.main_view),
                getString(R.string.mo_title_simulation));

        // full screen content
        ScrollView view = ((ScrollView) findViewById(R.id.content));
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_lens_partial, null));

        // begin simulation : get beneficiary list
        beneficiarySpinner = (Spinner) findViewById(R.id.simulation_beneficiary);
        User user = new User();
        // If no user can be loaded, no list is fetched, and a later Validate tap ends at the
        // empty-selection check.
        if (user.load(this)) {
            if (Beneficiaries.load() != null) {    // get beneficiaries saved list
                beneficiaries = Beneficiaries.load();
                load();
            } else {               // need web service to get beneficiaries list
                new AsyncService(this, true, 0, "liste_benef", user
                        .getRequest(), new IServiceCall() {
                    @Override
                    public void onCallSuccess(WSResponse response) {
                        // A reply that is not a success still leaves a new, empty list here, but
                        // load() is skipped, so the spinner stays empty.
                        beneficiaries = new Beneficiaries();
                        if (response.isSuccess()) {
                            beneficiaries.fromXml(response);
                            load();
                        }
                    }

                    @Override
                    public void onCallFail() {
                    }
                }).execute();
            }
        }

        View validateBtn = findViewById(R.id.btn_validate);
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.hideKeyboard(LensPartialActivity.this, v);
                validate();
            }
        });

        // init polices
        int[] appFontIds = {R.id.simulation_beneficiary_desc, R.id.optic_advice, R.id.lens_title,
                R.id.lens_amount, R.id.simulation_optic_amount_desc, R.id.simulation_optic_euro_desc,
                R.id.btn_validate};
        int[] appTitleFontIds = {R.id.optic_desc};

        FontHelper helper = new FontHelper(this);
        helper.initFonts(appFontIds, appTitleFontIds);

        // correct decimal numbers
        ((EditText) findViewById(R.id.lens_amount)).setFilters(new InputFilter[]{new DecimalFilter()});

        // Stats
        StatManager.sendStat("Mon Quatarel", null,
                "Simulation lentilles NPEC", "Simulation");
        StatManager.sendXiti(this, "mon_quatarel", "simulation_remboursements::SimuNoLens");
    }

    /**
     * Replaces any previous adapter with names taken from the beneficiaries field, which must
     * already be set or getAll() throws a NullPointerException.
     */
    private void load() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getApplicationContext(), R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        for (Beneficiaries.Beneficiary b : beneficiaries.getAll()) {
            adapter.add(b.getFullName());
        }
        beneficiarySpinner.setAdapter(adapter);
    }

    private void validate() {
        // Only the amount is checked; the form has no base or rate fields to validate.
        if (Tools.isTextValueNumeric(this, R.id.lens_amount)) {
            // The beneficiary list may not have loaded, leaving the spinner with no item.
            if (beneficiarySpinner.getSelectedItem() == null) {
                Toast.makeText(this, R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                return;
            }
            User user = new User();
            user.load(this);
            // The number comes from matching the displayed full name, so the label must match one
            // that load() added.
            WSRequest request = user.getFullRequest(beneficiaries.getNumberByFullname(beneficiarySpinner
                    .getSelectedItem().toString()));
            // The same five line codes as the full lens screen are sent in the same order, but
            // here "LEN" is left empty and the amount goes on "LENNR".
            new OpticLine("LUN").addToRequest(request);
            new OpticLine("VER").addToRequest(request);
            new OpticLine("VER").addToRequest(request);
            new OpticLine("LEN").addToRequest(request);
            OpticLine lenLine = new OpticLine("LENNR");
            // No base or percent is set on this line, only the expense text as typed, for example
            // "89.90".
            lenLine.setExpense(getValue(R.id.lens_amount));
            lenLine.addToRequest(request);
            new AsyncService(this, true, 0, "simul_optique", request,
                    new IServiceCall() {
                        @Override
                        public void onCallSuccess(WSResponse response) {
                            if (response.isSuccess()) {
                                Simulation sim = new Simulation();
                                sim.fromXml(response);
                                // The simulation is handed over through this static field; the
                                // intent carries only the description and the beneficiary label.
                                SimulationActivity.simulation = sim;
                                Intent intent = new Intent(LensPartialActivity.this,
                                        SimulationActivity.class);
                                intent.putExtra("EXTRA_DESCRIPTION",
                                        getString(R.string.simulation_desc_lens));
                                // The spinner is read again at reply time, so the label follows
                                // whatever is selected when the response comes back.
                                intent.putExtra("EXTRA_BENEFICIARY",
                                        beneficiarySpinner.getSelectedItem().toString());
                                startActivity(intent);
                            } else {
                                // A failed simulation keeps the user on this screen and shows the
                                // service's own message.
                                Toast.makeText(LensPartialActivity.this, response.getErrorMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCallFail() {

                        }

                    }).execute();
        }
    }

    /**
     * Gives back the EditText content as plain text with no parsing or trimming.
     */
    private String getValue(int id) {
        EditText editText = (EditText) findViewById(id);
        return editText.getText().toString();
    }
}
