/*
 * Builds a lens refund simulation screen. The user picks a beneficiary and enters a base, an
 * expense amount and a rate, and the screen asks the "simul_optique" service for the refund.
 * onCreate fills the shared header and inflates the form. It fills the beneficiary spinner from
 * Beneficiaries.load(), or, when that returns null, from a "liste_benef" call whose success
 * handler calls load(). The Validate button runs validate(), which checks the three fields and
 * builds a request of five OpticLine entries, with only the "LEN" line carrying user values. On a
 * successful reply it stores the parsed Simulation in SimulationActivity's static field before
 * starting that screen.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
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
 * Lens refund simulation with base, amount and refund rate.
 */
public class LensFullActivity extends BaseActivity {

    /**
     * Tag for the debug line written when a simulation reply succeeds.
     */
    public static final String LOG_TAG = LensFullActivity.class
            .getSimpleName();

    /**
     * Set in onCreate, either from the saved list or from the service reply; validate turns the
     * selected full name back into a beneficiary number through it.
     */
    Beneficiaries beneficiaries;
    /**
     * Holds the beneficiaries' full names in getAll() order and stays empty until load() runs.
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

        ScrollView view = ((ScrollView) findViewById(R.id.content));
        // The form is inflated with no parent and then added into the shared ScrollView, so the
        // activity-level findViewById calls below reach its fields.
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_lens_full, null));

        beneficiarySpinner = (Spinner) findViewById(R.id.simulation_beneficiary);
        User user = new User();
        // With no user loaded the spinner is never filled; the Validate button is still wired
        // below, and validate then stops at the empty-selection check once the fields pass.
        if (user.load(this)) {
            // Beneficiaries.load() is called twice, once to test for null and once to keep the
            // result.
            if (Beneficiaries.load() != null) {
                beneficiaries = Beneficiaries.load();
                load();
            } else {
                new AsyncService(this, true, 0, "liste_benef", user
                        .getRequest(), new IServiceCall() {
                    @Override
                    public void onCallSuccess(WSResponse response) {
                        // An empty list is assigned even on an unsuccessful reply, but load() only
                        // runs on success, so the spinner then stays empty.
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
                Tools.hideKeyboard(LensFullActivity.this, v);
                validate();
            }
        });

        // init polices
        int[] appFontIds = {R.id.simulation_beneficiary_desc, R.id.optic_advice, R.id.lens_title,
                R.id.lens_base, R.id.lens_amount, R.id.desc_refund, R.id.lens_ro, R.id.lens_percent,
                R.id.simulation_optic_base_desc, R.id.simulation_optic_amount_desc,
                R.id.simulation_optic_euro_desc, R.id.btn_validate};
        int[] appTitleFontIds = {R.id.optic_desc};

        FontHelper helper = new FontHelper(this);
        helper.initFonts(appFontIds, appTitleFontIds);

        // correct decimal numbers
        ((EditText) findViewById(R.id.lens_amount)).setFilters(new InputFilter[]{new DecimalFilter()});
        ((EditText) findViewById(R.id.lens_base)).setFilters(new InputFilter[]{new DecimalFilter()});

        // Stats
        StatManager.sendStat("Mon Quatarel", null,
                "Simulation lentilles PEC", "Simulation");
        StatManager.sendXiti(this, "mon_quatarel", "simulation_remboursements::SimuLens");
    }

    /**
     * Rebuilds the spinner adapter from scratch from the beneficiaries field; calling it while
     * that field is still null throws a NullPointerException.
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
        // All three fields must pass Tools.isTextValueNumeric; if any one fails, validate builds
        // and sends nothing.
        if ((Tools.isTextValueNumeric(this, R.id.lens_base))
                && (Tools.isTextValueNumeric(this, R.id.lens_amount))
                && (Tools.isTextValueNumeric(this, R.id.lens_ro))){

            // The beneficiary list may not have loaded, leaving the spinner with no item.
            if (beneficiarySpinner.getSelectedItem() == null) {
                Toast.makeText(this, R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                return;
            }
            User user = new User();
            user.load(this);
            // The selected label is turned back into a beneficiary number by full name, the same
            // string load() put into the adapter.
            WSRequest request = user.getFullRequest(beneficiaries.getNumberByFullname(beneficiarySpinner
                    .getSelectedItem().toString()));
            // Lines go in a fixed order: "LUN", two "VER", the filled "LEN", then an empty
            // "LENNR".
            new OpticLine("LUN").addToRequest(request);
            new OpticLine("VER").addToRequest(request);
            new OpticLine("VER").addToRequest(request);
            OpticLine lenLine = new OpticLine("LEN");
            // The raw field text is passed on as a string, so an amount typed as "150.5" is set as
            // "150.5" and not parsed here; the rate field, unlike the base and amount, has no
            // DecimalFilter.
            lenLine.setExpense(getValue(R.id.lens_amount));
            lenLine.setBase(getValue(R.id.lens_base));
            lenLine.setPercent(getValue(R.id.lens_ro));
            lenLine.addToRequest(request);
            new OpticLine("LENNR").addToRequest(request);
            new AsyncService(this, true, 0, "simul_optique", request,
                    new IServiceCall() {
                        @Override
                        public void onCallSuccess(WSResponse response) {
                            if (response.isSuccess()) {
                                // The beneficiary label is read from the spinner when the reply
                                // arrives, not when the request was sent.
                                Log.d(LOG_TAG, "beneficiaire : " +
                                                beneficiarySpinner.getSelectedItem().toString()
                                );

                                Simulation sim = new Simulation();
                                sim.fromXml(response);
                                // The parsed simulation travels through a static field rather than
                                // the intent; only the description and the beneficiary label go as
                                // extras.
                                SimulationActivity.simulation = sim;
                                Intent intent = new Intent(LensFullActivity.this,
                                        SimulationActivity.class);
                                intent.putExtra("EXTRA_DESCRIPTION",
                                        getString(R.string.simulation_desc_lens));
                                intent.putExtra("EXTRA_BENEFICIARY",
                                        beneficiarySpinner.getSelectedItem().toString());
                                startActivity(intent);
                            } else {
                                // On an unsuccessful reply the service's error text is shown and
                                // the user stays on the form.
                                Toast.makeText(LensFullActivity.this, response.getErrorMessage(),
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
     * Returns the field's text unparsed and untrimmed; the id must belong to an EditText, or the
     * cast throws ClassCastException.
     */
    private String getValue(int id) {
        EditText edittext = (EditText) findViewById(id);
        return edittext.getText().toString();
    }
}
