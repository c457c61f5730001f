/*
 * Runs a dental reimbursement simulation form in one of three modes picked by an intent extra: a
 * six-row form where each row takes a CCAM code, an amount and a tooth number, or a four-row
 * orthodontic form where each row takes a coefficient and an amount. onCreate builds the screen
 * and fills the beneficiary spinner. In CCAM mode it also fetches the code list before initCcam
 * fills the row spinners. On validation, rows are read back from views found by resource name, and
 * rows that fail to parse or check are dropped. The kept rows go into a "simul_dentaire" request,
 * whose result is handed to SimulationActivity.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.manager.PermissionsManager;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.DentalLine;
import com.quatarel.smartsante.model.pojo.DentalSprCcamLine;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.DecimalFilter;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.XmlTool;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Row views are not held in fields; each pass looks them up again by building resource names such
 * as "simulation_dental_ccam3" and calling getIdentifier, so layout ids must follow these naming
 * patterns.
 */
public class DentalActivity extends BaseActivity {

    public static final String LOG_TAG = DentalActivity.class.getSimpleName();

    /**
     * TYPE_SPR_CCAM is the default mode. TYPE_TO and TYPE_TO_NR share the orthodontic layout and
     * differ in the advice and description texts and in the type string ("TO" or "TONR") that
     * validate sends.
     */
    public static final int TYPE_SPR_CCAM = 0;
    public static final int TYPE_TO        = 1;
    public static final int TYPE_TO_NR     = 2;

    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the extra is absent, mType keeps its field default, TYPE_SPR_CCAM.
        if (getIntent().hasExtra(EXTRA_TYPE))
        {
            mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SPR_CCAM);
        }

        // load() builds its adapter from this static context, so it must be set before any path
        // that calls load, including the asynchronous beneficiary callback.
        m_context = this;

        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));

        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);

        // The second section label depends on the mode: one string for CCAM and one shared by both
        // orthodontic modes.
        LayoutAdapter.setSection(findViewById(R.id.main_view), getString(R.string.section_simulation2),
                mType == TYPE_SPR_CCAM ? getString(R.string.section_dental) : getString(R.string.section_dental2));
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.mo_title_simulation));

        ScrollView view = (ScrollView) findViewById(R.id.content);

        // Every findViewById below looks inside this inflated content, so it has to be added
        // before the texts, spinners and buttons are looked up.
        view.addView(LayoutInflater.from(this).inflate(mType == TYPE_SPR_CCAM ? R.layout.content_dental : R.layout.content_orthodontie, null));

        TextView dentalTips = (TextView) findViewById(R.id.simulation_tip);
        TextView dentalDesc = (TextView) findViewById(R.id.dental_desc);
        TextView dentalContact = (TextView) findViewById(R.id.dental_contact);

        // The CCAM mode falls to default and keeps the texts from its layout; TYPE_TO changes tip
        // and contact but leaves dental_desc as the layout has it.
        switch (mType)
        {
            case TYPE_TO:
                dentalTips.setText(R.string.simulation_dental_to_advice);
                dentalContact.setText(R.string.simulation_orthodontie_contact);
                break;
            case TYPE_TO_NR:
                dentalTips.setText(R.string.simulation_dental_tonr_advice);
                dentalDesc.setText(R.string.simulation_detail2);
                dentalContact.setText(R.string.simulation_orthodontie_contact);
                break;
            default:
                break;
        }

        beneficiarySpinner = (Spinner) findViewById(R.id.simulation_beneficiary);

        User user = new User();

        // When no user can be loaded, the beneficiary spinner never gets an adapter, so validation
        // later stops on the no-beneficiary toast.
        if (user.load(this))
        {
            // A cached beneficiary list is used directly and no network call is made.
            if (Beneficiaries.load() != null)
            {
                beneficiaries = Beneficiaries.load();
                load();
            }
            else
            {
                // onCallFail does nothing here, so a failed call leaves the spinner empty without
                // telling the user.
                new AsyncService(this, true, 0, "liste_benef", user.getRequest(),
                        new IServiceCall()
                        {
                            @Override
                            public void onCallFail()
                            {

                            }

                            @Override
                            public void onCallSuccess(WSResponse response)
                            {
                                // beneficiaries gets a fresh object even when the response reports
                                // failure, but the spinner is filled only on success.
                                beneficiaries = new Beneficiaries();

                                if (response.isSuccess())
                                {
                                    beneficiaries.fromXml(response);

                                    load();
                                }
                            }
                        }).execute();
            }
        }

        View joinUsBtn = findViewById(R.id.mo_join_us);

        joinUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user must confirm before dialing. ACTION_CALL places the call directly, and
                // it is started only when the permission check returns true; otherwise the tap
                // does nothing.
                Tools.getAlertDialog(DentalActivity.this)
                        .setTitle("Confirmation")
                        .setMessage(String.format(getString(R.string.ds_call_confirm), "01 23 45 67 89"))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.call, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                String url = "tel:01 23 45 67 89" ;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                if (PermissionsManager.checkCallPhonePermission(DentalActivity.this))
                                    startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        View validateBtn = findViewById(R.id.btn_validate);

        validateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is closed before either validation path runs, so it does not stay
                // over the toast or the next screen.
                Tools.hideKeyboard(DentalActivity.this, v);

                if (mType == TYPE_SPR_CCAM)
                {
                    validateSprCcam();
                }
                else
                {
                    validate();
                }
            }
        });

        // initScreen looks up the row views inside the inflated content and must run after it is
        // added; the orthodontic spinners get their values there from a string array.
        initScreen();

        // The CCAM code list is requested only in CCAM mode. If the call fails, initCcam is never
        // called and the six CCAM spinners stay without an adapter.
        if (mType == TYPE_SPR_CCAM)
        {
            WSRequest request = new WSRequest();

            request.add("TABLE", "CCAM");

            new AsyncService(this, true, 0, "liste_table", request,
                new IServiceCall()
                {
                    @Override
                    public void onCallFail()
                    {
                        Log.i(LOG_TAG, "onCallFail************");
                    }

                    @Override
                    public void onCallSuccess(WSResponse response)
                    {
                        // A response marked as failed still reaches initCcam, with this list left
                        // empty.
                        List<String> listCcam = new ArrayList<String>();

                        if (response.isSuccess())
                        {
                            NodeList nodes = response.getNodes("ACTE_LST");

                            if (nodes != null)
                            {
                                // Only the first ACTE_LST element is read. Each of its child nodes
                                // adds its text when that text is neither null nor empty.
                                Node msgsNode = nodes.item(0);
                                nodes = msgsNode.getChildNodes();

                                if (nodes != null)
                                {
                                    int i = 0;
                                    // NodeList.item returns null past the last index, and that
                                    // null ends the loop.
                                    for (Node node = nodes.item(i); node != null; node = nodes.item(++i))
                                    {
                                        String value = XmlTool.getNodeText(node);

                                        if (value != null && !value.equals(""))
                                        {
                                            listCcam.add(value);
                                        }
                                    }
                                }
                            }
                        }

                        initCcam(listCcam);
                    }
                }).execute();
        }
    }

    /**
     * Fonts are set on all row labels, and in orthodontic mode the row titles and coefficient
     * spinners are filled. Rows are numbered from 1: six in CCAM mode and four otherwise. For
     * example, i = 2 looks up "simulation_dental_p2", "simulation_dental_spr_desc2",
     * "simulation_dental_amount_desc2" and "simulation_dental_euro_desc2".
     */
    private void initScreen()
    {
        Collection<Integer> appFontsIds = new ArrayList<Integer>();

        int nbLines = 0;

        if (mType == TYPE_SPR_CCAM)
        {
            nbLines = 6;
        }
        else
        {
            nbLines = 4;
        }

        for (int i = 1; i <= nbLines; i++)
        {
            Resources r = getResources();

            int titleId = r.getIdentifier("simulation_dental_p"+ String.valueOf(i), "id", getPackageName());
            int sprId = r.getIdentifier("simulation_dental_spr_desc" + String.valueOf(i), "id", getPackageName());
            int amountId = r.getIdentifier("simulation_dental_amount_desc" + String.valueOf(i), "id", getPackageName());
            int euroId = r.getIdentifier("simulation_dental_euro_desc" + String.valueOf(i), "id", getPackageName());
            // noDent stays -1 in the orthodontic modes, so no tooth-number id is added to the font
            // list there.
            int noDent = -1;

            if (mType != TYPE_SPR_CCAM)
            {
                int spinnerId = r.getIdentifier("simulation_dental_spr" + String.valueOf(i), "id", getPackageName());

                TextView sprView = (TextView) findViewById(sprId);
                sprView.setText(R.string.simulation_to);

                TextView titleView = (TextView) findViewById(titleId);
                // i = 1 gives "1er acte" and i = 3 gives "3ème acte".
                titleView.setText(i+ (i == 1 ? "er acte" : "\u00e8me acte"));

                Spinner spinner = (Spinner) findViewById(spinnerId);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_textview);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                spinner.setAdapter(adapter);
                spinner.setPromptId(R.string.simulation_to);

                // Inside this branch mType is never TYPE_SPR_CCAM, so the values come from
                // R.array.to.
                String[] spinnerValues = getResources().getStringArray(mType == TYPE_SPR_CCAM ? R.array.sprs : R.array.to);
                for (String spinnerValue : spinnerValues) {
                    adapter.add(spinnerValue);
                }
            }
            else
            {
                noDent = r.getIdentifier("simulation_dental_no_dent" + String.valueOf(i), "id", getPackageName());
            }

            // These ids are collected for FontHelper; they are not read back here.
            appFontsIds.add(titleId);
            appFontsIds.add(sprId);
            appFontsIds.add(amountId);
            appFontsIds.add(euroId);

            if (noDent != -1)
            {
                appFontsIds.add(noDent);
            }
        }

        // These shared views get the regular font in every mode; dental_desc alone goes in the
        // title-font list.
        appFontsIds.add(R.id.simulation_beneficiary_desc);
        appFontsIds.add(R.id.simulation_tip);
        appFontsIds.add(R.id.dental_contact);
        appFontsIds.add(R.id.btn_validate);
        appFontsIds.add(R.id.mo_join_us);

        Collection<Integer> appTitleFontIds = new ArrayList<Integer>();

        appTitleFontIds.add(R.id.dental_desc);

        // Update fonts
        FontHelper helper = new FontHelper(this);

        helper.initFonts(appFontsIds, appTitleFontIds);

        // Set amount filter
        setDecimalFilters();

        // Both statistics calls run on each creation of the screen, whichever mode is shown.
        StatManager.sendStat("Mon Quatarel", null, "Simulation dentaire", "Simulation");
        StatManager.sendXiti(this, "mon_quatarel", "simulation_remboursements::SimuDental");
    }

    /**
     * Gives each of the six CCAM spinners, "simulation_dental_ccam1" to "simulation_dental_ccam6",
     * its own adapter holding the same code list. Row i's spinner is tagged with i, and its
     * selection listener does nothing.
     */
    private void initCcam(List<String> listCcam)
    {
        int NUM_SPINNER_CCAM = 6;

        // An empty code list gets no blank entry, so the CCAM spinners stay empty and
        // getSelectedItem returns null. addLineSprCcam then throws on toString and its catch
        // drops every row.
        if (listCcam != null && listCcam.isEmpty())
        {
            Log.i(LOG_TAG, "testFillCCAM************");
        }
        else
        {
            // The empty string is put at position 0 of the caller's list, so each spinner starts
            // on a blank entry until a code is picked.
            listCcam.add(0, "");
        }

        for (int i = 1; i <= NUM_SPINNER_CCAM; i++)
        {
            Resources r = getResources();

            int spinnerCcamId = r.getIdentifier("simulation_dental_ccam" + String.valueOf(i), "id", getPackageName());

            final Spinner spinnerCcam = (Spinner) findViewById(spinnerCcamId);
            spinnerCcam.setTag(i);
            spinnerCcam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            // A separate adapter is made for each spinner, so the six selections stay independent
            // even though they list the same codes.
            ArrayAdapter<String> adapterCcam = new ArrayAdapter<String>(this, R.layout.spinner_textview);

            adapterCcam.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerCcam.setAdapter(adapterCcam);

            for (String spinnerValue : listCcam)
            {
                adapterCcam.add(spinnerValue);
            }
        }
    }

    /**
     * Puts the CCAM or coefficient spinner of the given row back on position 0. It then blocks
     * further resets for 1000 ms through mUpdateSpinnerEnable, which a runnable posted on the
     * spinner turns back on. A second call within that second does nothing.
     */
    private void resetSpinner(boolean isCam, int index)
    {
        if (mUpdateSpinnerEnable)
        {
            mUpdateSpinnerEnable = false;

            Resources r = getResources();

            int spinnerId = r.getIdentifier((isCam ? "simulation_dental_ccam" : "simulation_dental_spr") + String.valueOf(index), "id", getPackageName());

            Spinner spinner = (Spinner) findViewById(spinnerId);
            spinner.setSelection(0);

            spinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUpdateSpinnerEnable = true;
                }
            }, 1000);
        }
    }

    /**
     * Lists beneficiaries by full name in getAll order. Validation maps the selected name back to
     * a number with getNumberByFullname, so the displayed name is the lookup key.
     */
    private void load()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, R.layout.spinner_textview);

        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        for (Beneficiaries.Beneficiary b : beneficiaries.getAll())
        {
            adapter.add(b.getFullName());
        }

        beneficiarySpinner.setAdapter(adapter);
    }

    /**
     * All six row containers are tried in every mode. setDecimalFilter returns early when a
     * container is not in the inflated layout.
     */
    private void setDecimalFilters()
    {
        setDecimalFilter(R.id.simulation_dental_1);
        setDecimalFilter(R.id.simulation_dental_2);
        setDecimalFilter(R.id.simulation_dental_3);
        setDecimalFilter(R.id.simulation_dental_4);
        setDecimalFilter(R.id.simulation_dental_5);
        setDecimalFilter(R.id.simulation_dental_6);
    }

    /**
     * Only EditTexts exactly two levels down, inside a LinearLayout that is a direct child of the
     * row, are reached. setFilters replaces any filters the field already had.
     */
    private void setDecimalFilter(int id)
    {
        LinearLayout layout = (LinearLayout) findViewById(id);

        if (layout == null) return;

        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View v = layout.getChildAt(i);

            if (v instanceof LinearLayout)
            {
                LinearLayout childContainer = (LinearLayout)v;

                for (int j = 0; j < childContainer.getChildCount(); j++)
                {
                    View child = childContainer.getChildAt(j);

                    if (child instanceof EditText)
                    {
                        ((EditText) child).setFilters(new InputFilter[]{new DecimalFilter()});
                    }
                }
            }
        }
    }

    /**
     * Orthodontic validation over rows 1 to 4. If no row qualifies, an incomplete-form toast is
     * shown and nothing is sent; otherwise each row is added to the request with the mode's type
     * string.
     */
    private void validate()
    {
        List<DentalLine> lines = new ArrayList<>();

        addLine(lines, R.id.simulation_dental_1);
        addLine(lines, R.id.simulation_dental_2);
        addLine(lines, R.id.simulation_dental_3);
        addLine(lines, R.id.simulation_dental_4);

        if (lines.size() == 0)
        {
            Toast.makeText(this, getString(R.string.simulation_incomplete), Toast.LENGTH_LONG).show();
        }
        else
        {
            // The beneficiary list may not have loaded, leaving the spinner with no item.
            if (beneficiarySpinner.getSelectedItem() == null)
            {
                Toast.makeText(this, R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                return;
            }

            User user = new User();
            user.load(this);

            // A selected item exists only if load() ran, and load() always runs after
            // beneficiaries is assigned, so beneficiaries is set here.
            WSRequest request = user.getFullRequest(beneficiaries.getNumberByFullname(beneficiarySpinner.getSelectedItem().toString()));

            String type = "";

            if (mType == TYPE_TO)
            {
                type = "TO";
            }
            else
            {
                type = "TONR";
            }

            Log.i(LOG_TAG, "TYPE: " + type);
            for (DentalLine line : lines)
            {
                line.addToRequest(request, type);
            }

            validateRequest(request);
        }
    }

    /**
     * Walks the same two-level structure that setDecimalFilter uses. The Spinner gives the
     * coefficient and the EditText gives the amount. A non-numeric amount is left unset, so the
     * row fails the positive-amount check. Any exception, such as a spinner with no selection,
     * drops the row silently.
     */
    private void addLine(List<DentalLine> lines, int lineId)
    {
        try
        {
            LinearLayout layout = (LinearLayout)findViewById(lineId);
            DentalLine line = new DentalLine();

            for (int i = 0; i < layout.getChildCount(); i++)
            {
                View v = layout.getChildAt(i);

                if (v instanceof LinearLayout)
                {
                    LinearLayout childContainer = (LinearLayout)v;

                    for (int j = 0; j < childContainer.getChildCount(); j++)
                    {
                        View child = childContainer.getChildAt(j);

                        if (child instanceof Spinner)
                        {
                            line.setCoef(((Spinner) child).getSelectedItem().toString());
                        }
                        else if (child instanceof EditText)
                        {
                            String amount = ((EditText) child).getText().toString();

                            if (checkAmount(amount))
                            {
                                // For example, "12.5" becomes 12.5. If a row held several numeric
                                // EditTexts, the last one would win.
                                double d = Double.parseDouble(amount);

                                line.setAmount(d);
                            }
                        }
                    }
                }
            }

            // A row is kept only when its coefficient is valid and its amount is above zero, so an
            // amount of 0 or below is dropped.
            if (line.isCoefValid() && line.getAmount() > 0)
            {
                lines.add(line);
            }
        }
        catch (Exception exc)
        {
            // Nothing to do we skip the line silently
        }
    }

    /**
     * CCAM validation over rows 1 to 6. It follows the same order as validate: rows first, then
     * beneficiary, then the request.
     */
    private void validateSprCcam()
    {
        List<DentalSprCcamLine> lines = new ArrayList<>();

        for (int i = 1; i <= 6; i++)
        {
            addLineSprCcam(lines, i);
        }

        // As in validate(), when no row qualified the user is told the form is incomplete and no
        // request is sent.
        if (lines.size() == 0)
        {
            Toast.makeText(this, getString(R.string.simulation_incomplete), Toast.LENGTH_LONG).show();
            return;
        }

        if (beneficiarySpinner.getSelectedItem() == null)
        {
            Toast.makeText(this, R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
            return;
        }

        User user = new User();
        user.load(this);

        WSRequest request = user.getFullRequest(beneficiaries.getNumberByFullname(beneficiarySpinner.getSelectedItem().toString()));

        for (DentalSprCcamLine line : lines)
        {
            line.addToRequest(request);
        }

        validateRequest(request);
    }

    /**
     * Reads row index through three ids built from its number; for example, index 4 uses
     * "simulation_dental_ccam4", "simulation_dental_amount_edit4" and
     * "simulation_dental_no_dent4". The line type is always "CCAM". An exception at any step drops
     * the row silently.
     */
    private void addLineSprCcam(List<DentalSprCcamLine> lines, int index)
    {
        try
        {
            Resources r = getResources();
            int spinnerCcamId = r.getIdentifier("simulation_dental_ccam" + String.valueOf(index), "id", getPackageName());
            int editId = r.getIdentifier("simulation_dental_amount_edit" + String.valueOf(index), "id", getPackageName());
            int editNoDentId = r.getIdentifier("simulation_dental_no_dent" + String.valueOf(index), "id", getPackageName());


            DentalSprCcamLine line = new DentalSprCcamLine();
            EditText editView = (EditText) findViewById(editId);
            EditText editNoDentView = (EditText) findViewById(editNoDentId);
            line.setType("CCAM");
            Spinner spinnerView = (Spinner) findViewById(spinnerCcamId);
            // With an empty code list the spinner has no selection, so toString throws here and
            // the row is dropped.
            line.setSpinner(spinnerView.getSelectedItem().toString());

            String amount = editView.getText().toString();
            String noDent = editNoDentView.getText().toString();

            if (checkAmount(amount))
            {
                double d = Double.parseDouble(amount);
                line.setAmount(d);
                // The tooth number is read only when the amount is numeric. A value of 0 leaves it
                // unset, and a value that Integer.parseInt rejects, such as "1.5", throws, so the
                // catch drops the whole row.
                if (checkAmount(noDent))
                {
                    int d2 = Integer.parseInt(noDent);
                    if (d2 != 0)
                    {
                        line.setNoDent(d2);
                    }
                }
                // A row is kept when its code is valid and its amount is nonzero; unlike addLine,
                // the test is d != 0, not d > 0.
                if (line.isSpinnerValid() && d != 0)
                {
                    lines.add(line);
                }
            }
        }
        catch (Exception exc)
        {
            // Nothing to do we skip the line silently
        }
    }

    /**
     * Allows a null amount and sends every non-null string to Tools.isTextValueNumeric.
     */
    private boolean checkAmount(String amount)
    {
        return amount != null && Tools.isTextValueNumeric(amount);
    }

    /**
     * Sends either path's request as "simul_dentaire". A response marked as failed shows its own
     * error message. A Simulation that reports failure shows the simulation's message. onCallFail
     * does nothing.
     */
    private void validateRequest(WSRequest request)
    {
        Log.i(LOG_TAG, "request: " + request.toString());
        new AsyncService(this, true, 0, "simul_dentaire", request, new IServiceCall()
        {
            @Override
            public void onCallFail()
            {
            }

            @Override
            public void onCallSuccess(WSResponse response)
            {
                if (response.isSuccess())
                {
                    Simulation sim = new Simulation();
                    sim.fromXml(response);

                    if (sim.hasFailed())
                    {
                        String error = sim.getErrorMessage();

                        Toast.makeText(DentalActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Log.d(LOG_TAG, "beneficiaire : " + beneficiarySpinner.getSelectedItem().toString());
                        // The result reaches SimulationActivity through its static field, set
                        // before startActivity so it is present when the new screen is created.
                        SimulationActivity.simulation = sim;

                        Intent intent = new Intent(DentalActivity.this, SimulationActivity.class);
                        intent.putExtra("EXTRA_DESCRIPTION", getString(R.string.simulation_desc_dental));
                        // The beneficiary name is read again here, after the network call, so a
                        // change to the spinner during the call changes the name shown.
                        intent.putExtra("EXTRA_BENEFICIARY", beneficiarySpinner.getSelectedItem().toString());

                        startActivity(intent);
                    }
                }
                else
                {
                    Toast.makeText(DentalActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    /**
     * Stays null until a cached list is found or the beneficiary call returns.
     */
    Beneficiaries beneficiaries;

    Spinner beneficiarySpinner;

    /**
     * Set once in onCreate, then read to choose layouts, row counts and the validation path.
     */
    int mType = TYPE_SPR_CCAM;

    /**
     * Gate used by resetSpinner: set false during a reset and set back true by the posted
     * runnable.
     */
    boolean mUpdateSpinnerEnable = true;

    /**
     * The field is static, so all instances share it and each onCreate overwrites it with the
     * newest activity.
     */
    private static Context m_context;
}
