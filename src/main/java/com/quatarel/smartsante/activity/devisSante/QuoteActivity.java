/*
 * Drives a two-page quote screen held in a ViewFlipper: a needs page where hospital, pharmacy and
 * optical levels are picked through ToggleButtons inside RadioGroups, and a profile page with
 * identity, contact, partner and children fields. Level picks go into the shared Quote through
 * onCheckedChanged, and flip() only moves to the profile page once quote.validateNeeds() passes. A
 * member can pre-fill the profile after logging in, through the chain getBeneficiary, then
 * getCities, then loadForm. On validation, saveForm copies the form into quote, and the "devis"
 * request's response is parsed into a QuoteProposal that is handed to QuoteProposalActivity
 * through its static fields. A single DatePickerDialog serves every date field, with
 * currentDateView telling onDateSet which field to fill.
 */
package com.quatarel.smartsante.activity.devisSante;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseHomeActivity;
import com.quatarel.smartsante.activity.monEspace.LoginActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.Beneficiaries.Beneficiary;
import com.quatarel.smartsante.model.pojo.Cities;
import com.quatarel.smartsante.model.pojo.Quote;
import com.quatarel.smartsante.model.pojo.QuoteProposal;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class QuoteActivity extends BaseHomeActivity implements OnCheckedChangeListener, OnFocusChangeListener, OnClickListener, OnDateSetListener {
    public static final String LOG_TAG = QuoteActivity.class.getSimpleName();

    /**
     * Created once in onCreate and shared by the main, partner and child date fields; onClick and
     * onFocusChange record the calling view's id in currentDateView before showing it.
     */
    private DatePickerDialog mDatePickerDialog;

    /**
     * Collects both the needs levels and the profile data; its getRequest() is the body of the
     * "devis" call, and the same object is passed on to QuoteProposalActivity.
     */
    Quote quote;
    User user;
    Cities cities;
    Beneficiaries beneficiaries;
    /**
     * Only a login result carrying this code and LoginActivity.LOGIN_SUCCESS resumes the
     * beneficiary fetch in onActivityResult.
     */
    private final int LOGIN_REQUEST_CODE = 1;

    // Devis
    ViewFlipper mFlipper;

    /**
     * Upper bound for childNumber: the plus button stops here, and setChildArrow shows the
     * inactive right arrow once it is reached.
     */
    private final int MAX_CHILD = 9;
    /**
     * Always added as the first town entry, so position 0 is a blank town and real towns start at
     * 1; loadForm therefore adds 1 to the index it finds in cities.getList().
     */
    private final String EMPTY_SPACE = " ";

    // Views Groups
    RadioGroup userGroup;
    RadioGroup hospitalGroup;
    RadioGroup pharmaceuticalGroup;
    RadioGroup opticalGroup;

    /**
     * The plain titles serve individuals and the Pro titles serve professionals;
     * onRadioButtonClicked swaps the section headers between them, and setNeedsDescription builds
     * the description heading from them.
     */
    String hostoTitle;
    String hostoProTitle;
    String pharmaTitle;
    String pharmaProTitle;
    String opticTitle;
    String opticProTitle;

    // Views
    View pharmaView;
    View opticView;

    // View InsertPoint
    ViewGroup pharmaInsertPoint;
    ViewGroup opticInsertPoint;

    // TextView
    TextView hospitalDescTv;
    TextView pharmaDescTv;
    TextView opticDescTv;
    TextView needsDescription;
    TextView needsDescriptionTitle;
    TextView childNumberTextView;

    // Form tag
    Spinner regimeSpinner;
    Spinner townSpinner;
    Spinner civilitySpinner;
    /**
     * saveForm looks up the regime spinner's selected position in this list. It must keep the same
     * order as the regimes array resource: position 0 maps to an empty code, and a position past
     * its end throws inside saveForm's catch, so setRegime is not called.
     */
    ArrayList<String> regimes;

    EditText dateOfBirthEditText;
    EditText partnerDobEditText;
    LinearLayout childrenContainer;
    TextView acsMemberDesc;

    // Regime
    LinearLayout regimeLL;

    // ACS
    LinearLayout acsLL;

    /**
     * True while the needs page is shown; flip() inverts it, and onBackPressed uses it to decide
     * between leaving the screen and returning to the needs page.
     */
    boolean mViewIsNeeds = true;
    /**
     * Number of child date rows wanted, kept between 0 and MAX_CHILD; setChildEditText moves the
     * container one row toward it on each call.
     */
    int childNumber = 0;
    /**
     * Id of the date field that last opened the dialog. Child date fields carry their 1-based row
     * position as id, so a value such as 3 points at the third child row.
     */
    int currentDateView = 0;
    /**
     * While true, focus changes on date fields don't open the picker; loadForm raises it while it
     * fills the form programmatically.
     */
    boolean inhibitPopup = false;

    /**
     * Used by updateCitylist's callback to build the town adapter; set to this activity in
     * onCreate.
     */
    private static Context m_context;
    /**
     * Set to 1 by the "has ACS" toggle and to 0 by the "no ACS" toggle; getAcsStatus turns it into
     * the boolean stored in quote.
     */
    int hasAcs = 0;

    /**
     * Builds both pages, wires every listener back to this activity, applies the level 2 defaults
     * on the needs page and sends the needs-page audience stats. Views are looked up after
     * content_quote is inflated into R.id.content, because that layout holds the flipper and the
     * form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_quote);

        hostoTitle = "Hospitalisations" + " et soins m\u00e9dicaux";
        hostoProTitle = "Hospitalisations";
        pharmaTitle = "Pharmacie";
        pharmaProTitle = "Soins m\u00e9dicaux";
        opticTitle = "Optique et Dentaire";
        opticProTitle = "Optique et dentaire";

        // Kept in the static field so the asynchronous town lookup can build its adapter later.
        m_context = this;
        quote = new Quote();
        user = new User();

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.BLUE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);

        LinearLayout view = (LinearLayout) findViewById(R.id.content);
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_quote, null));

        // Viewflipper
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // The profile button switches pages in either direction; going forward is still gated by
        // validateNeeds inside flip().
        View btnProfil = findViewById(R.id.btn_profil);
        btnProfil.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flip();
            }
        });

        // View Tags
        hospitalDescTv = (TextView) findViewById(R.id.hosp_desc);
        pharmaDescTv = (TextView) findViewById(R.id.drug_desc);
        opticDescTv = (TextView) findViewById(R.id.optic_desc);

        // Radios groups
        userGroup = (RadioGroup) findViewById(R.id.user_group);
        hospitalGroup = (RadioGroup) findViewById(R.id.hospit_group);

        // The individual pharmacy and optical layouts are inserted at start-up;
        // onRadioButtonClicked later replaces them when the user type changes.
        pharmaView = LayoutInflater.from(this).inflate(R.layout.devis_pharma_particulier, null);
        pharmaceuticalGroup = (RadioGroup) pharmaView.findViewById(R.id.pharma_group);
        pharmaInsertPoint = (ViewGroup) findViewById(R.id.pharma_group_view);
        pharmaInsertPoint.addView(pharmaView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        opticView = LayoutInflater.from(this).inflate(R.layout.devis_optic_particulier, null);
        opticalGroup = (RadioGroup) opticView.findViewById(R.id.optical_group);
        opticInsertPoint = (ViewGroup) findViewById(R.id.optic_group_view);
        opticInsertPoint.addView(opticView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // All three level groups report to onCheckedChanged, which tells them apart by group id.
        hospitalGroup.setOnCheckedChangeListener(this);
        opticalGroup.setOnCheckedChangeListener(this);
        pharmaceuticalGroup.setOnCheckedChangeListener(this);

        needsDescription = (TextView) findViewById(R.id.needs_description);
        needsDescriptionTitle = (TextView) findViewById(R.id.needs_desc_title);

        // Spinner
        regimeSpinner = (Spinner) findViewById(R.id.regime);
        townSpinner = (Spinner) findViewById(R.id.town);
        civilitySpinner = (Spinner) findViewById(R.id.civilite);

        // The civility position is stored as is by saveForm (setCivility) and restored by loadForm
        // through getCivilityInt, so list order matters.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        civilitySpinner.setAdapter(adapter);
        for (String s : getResources().getStringArray(R.array.civilites))
            adapter.add(s);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_textview);
        adapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        regimeSpinner.setAdapter(adapter1);
        for (String s : getResources().getStringArray(R.array.regimes))
            adapter1.add(s);

        regimes = new ArrayList<String>();
        regimes.add("");
        regimes.add("RSI");
        regimes.add("MSA");
        regimes.add("AUTRE");

        // Form init
        EditText postalCode = (EditText) findViewById(R.id.postal_code);
        // Leaving the postal code field triggers a town lookup in onFocusChange.
        postalCode.setOnFocusChangeListener(QuoteActivity.this);

        Calendar now = Calendar.getInstance();
        // The dialog opens on today's date; onDateSet refuses any date from today on.
        mDatePickerDialog = new DatePickerDialog(this, R.style.dialog_custom, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        dateOfBirthEditText = (EditText) findViewById(R.id.dob);
        // Both a tap and gaining focus open the picker, so the field is filled only through the
        // dialog.
        dateOfBirthEditText.setOnClickListener(QuoteActivity.this);
        dateOfBirthEditText.setOnFocusChangeListener(QuoteActivity.this);

        // Children
        childrenContainer = (LinearLayout) findViewById(R.id.children_container);
        childNumberTextView = (TextView) findViewById(R.id.child_count);

        // Partner
        partnerDobEditText = (EditText) findViewById(R.id.partner_dob);
        partnerDobEditText.setOnClickListener(QuoteActivity.this);
        partnerDobEditText.setOnFocusChangeListener(QuoteActivity.this);

        // ToggleButtons pour l'état de l'assure
        findViewById(R.id.btn_ismember).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Beneficiaries already fetched are reused, but their towns are fetched again since
                // a typed postal code replaces them. A user who is not logged in goes to login
                // first, and onActivityResult resumes the fetch.
                if (user.load(getApplicationContext())) {
                    if (beneficiaries == null || beneficiaries.getMainBeneficiary() == null)
                        getBeneficiary();
                    else
                        getCities();
                } else {
                    Intent i = new Intent(QuoteActivity.this, LoginActivity.class);
                    LoginActivity.type = LayoutAdapter.LayoutType.BLUE;
                    i.putExtra(LoginActivity.EXTRA_TEMP_LOGIN, true);
                    startActivityForResult(i, LOGIN_REQUEST_CODE);
                }
                ((ToggleButton) v).setChecked(true);
                ((ToggleButton) findViewById(R.id.btn_isnotmember)).setChecked(false);
            }
        });

        findViewById(R.id.btn_isnotmember).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "not a member" wipes every pre-filled or typed profile value and resets
                // the member flags in quote.
                clearForm();
                ((ToggleButton) v).setChecked(true);
                ((ToggleButton) findViewById(R.id.btn_ismember)).setChecked(false);
            }
        });

        acsLL = (LinearLayout) findViewById(R.id.view_acs);
        acsMemberDesc = (TextView) findViewById(R.id.hasacs_desc);

        findViewById(R.id.btn_hasacs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                acsMemberDesc.setVisibility(View.VISIBLE);
                ((ToggleButton) v).setChecked(true);
                ((ToggleButton) findViewById(R.id.btn_hasnotacs)).setChecked(false);
                // Read at save time through getAcsStatus; the ACS description appears only with
                // this choice.
                hasAcs = 1;
            }
        });

        findViewById(R.id.btn_hasnotacs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                acsMemberDesc.setVisibility(View.GONE);
                ((ToggleButton) v).setChecked(true);
                ((ToggleButton) findViewById(R.id.btn_hasacs)).setChecked(false);
                hasAcs = 0;
            }
        });

        findViewById(R.id.btn_partner_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.partner_dob_container).setVisibility(View.VISIBLE);
                ((ToggleButton) v).setChecked(true);
                ((ToggleButton) findViewById(R.id.btn_partner_no)).setChecked(false);
            }
        });

        findViewById(R.id.btn_partner_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.partner_dob_container).setVisibility(View.GONE);
                // Clearing the text means saveForm sends an empty partner date of birth once the
                // partner is removed.
                partnerDobEditText.setText("");
                ((ToggleButton) findViewById(R.id.btn_partner_yes)).setChecked(false);
                ((ToggleButton) v).setChecked(true);
            }
        });

        // Arrows childs
        findViewById(R.id.btn_child_less).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow changes the count by one, so setChildEditText adds or removes exactly
                // one row per tap.
                if (childNumber > 0) {
                    --childNumber;
                    setChildEditText();
                    setChildArrow();
                }
            }
        });

        findViewById(R.id.btn_child_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childNumber < MAX_CHILD) {
                    ++childNumber;
                    setChildEditText();
                    setChildArrow();
                }
            }
        });

        // Validation
        findViewById(R.id.btn_validate_profil).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent when saveForm accepts the form; otherwise saveForm has
                // already shown the reason as a toast.
                if(saveForm()) {
                    new AsyncService(QuoteActivity.this, true, 0, "devis", quote.getRequest(), new IServiceCall() {
                        @Override
                        public void onCallSuccess(WSResponse wsResponse) {
                            Log.d(QuoteActivity.class.getSimpleName(), "success");
                            // QuoteProposalActivity reads the quote and the parsed proposal from
                            // these static fields, so they are set before the activity starts.
                            QuoteProposalActivity.quote = quote;
                            QuoteProposalActivity.proposal = new QuoteProposal();
                            QuoteProposalActivity.proposal.fromXml(wsResponse);

                            Intent intent = new Intent(QuoteActivity.this, QuoteProposalActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onCallFail() {
                            // A failed call is only logged; the user stays on the profile page
                            // with the form intact.
                            Log.d(QuoteActivity.class.getSimpleName(), "fail");
                        }
                    }).execute();
                }
            }
        });

        // Autres Views
        FontHelper helper = new FontHelper(QuoteActivity.this);
        // Views listed as excluded keep their own font, and those listed as bold get the bold
        // variant through FontHelper.initFonts.
        int[] excludedFonts = {R.id.needs_help, R.id.btn_profil, R.id.is_member, R.id.has_acs, R.id.btn_ismember,
                R.id.btn_ismember_desc, R.id.hasacs_desc, R.id.btn_isnotmember, R.id.civilite_desc, R.id.lastname, R.id.lastname_desc, R.id.firstname,
                R.id.firstname_desc, R.id.dob, R.id.dob_desc, R.id.postal_code, R.id.postal_code_desc, R.id.town, R.id.town_desc, R.id.email, R.id.email_desc,
                R.id.telephone, R.id.telephone_desc, R.id.btn_partner_desc, R.id.btn_partner_yes, R.id.btn_partner_no, R.id.partner_dob_desc, R.id.partner_dob,
                R.id.children_number_desc, R.id.child_count, R.id.child_count3};
        int[] bolds = {R.id.profil_info, R.id.needs_info, R.id.needs_desc_title, R.id.other_persons_desc, R.id.hosp_desc, R.id.drug_desc, R.id.optic_desc,};
        helper.initFonts(excludedFonts, bolds);

        // Pressing h2, p2 and o2 goes through onToggle and onCheckedChanged, which records each
        // level in quote; the description panel is then set directly to hospital, individual set,
        // index 1.
        toggleDefault(R.id.h2);
        toggleDefault(R.id.p2);
        toggleDefault(R.id.o2);
        setNeedsDescription(0, 1);
        setChildArrow();

        /* MESURE AUDIENCE */
        StatManager.sendStat("Devis sant\u00e9", null, null,
                "Vos besoins");
        StatManager.sendXiti(this, "devis_sante", "DevisSanteHome");
    }

    /**
     * Greys each arrow at its bound, 0 for the left and MAX_CHILD for the right, and shows
     * child_count3 only when there is at least one child.
     */
    private void setChildArrow() {
        findViewById(R.id.btn_child_less).setBackgroundResource(
                childNumber <= 0 ? R.drawable.ds_arrow_left_inactive : R.drawable.ds_arrow_left);
        findViewById(R.id.btn_child_plus).setBackgroundResource(
                childNumber >= MAX_CHILD ? R.drawable.ds_arrow_right_inactive : R.drawable.ds_arrow_right);
        findViewById(R.id.child_count3).setVisibility(childNumber > 0 ? View.VISIBLE : View.GONE);
    }

    private void toggleDefault(int id) {
        // A missing id is ignored, so the call does nothing when the button isn't in the current
        // layout.
        ToggleButton bt = (ToggleButton) findViewById(id);
        if (bt != null)
            onToggle(bt);
    }

    /**
     * Adds or removes at most one row per call and returns true only when it changed something;
     * clearForm relies on that by calling it until it returns false. Example: with 3 rows and
     * childNumber 0, three calls remove rows 3, 2 and 1 and the fourth returns false. The count
     * label is refreshed either way.
     */
    private boolean setChildEditText() {
        boolean hasListChanged = false;
        int currentChildNumber = childrenContainer.getChildCount();

        if (currentChildNumber < childNumber) {
            LinearLayout childView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.child_dob, null);
            for (int i = 0; i < childView.getChildCount(); i++) {
                View v = childView.getChildAt(i);
                if (v instanceof EditText) {
                    ((EditText) v).setTypeface(Constant.APP_FONT);
                    v.setOnFocusChangeListener(QuoteActivity.this);
                    v.setOnClickListener(this);
                    // childNumber already counts the new row, so this id is the row's 1-based
                    // position, which onDateSet later looks up inside childrenContainer.
                    v.setId(childNumber);
                } else if (v instanceof TextView)
                    ((TextView) v).setTypeface(Constant.APP_FONT);
            }
            childrenContainer.addView(childView);
            hasListChanged = true;
        } else if (currentChildNumber > childNumber) {
            // Only the last row is removed, so the remaining rows keep ids 1..n in order.
            childrenContainer.removeViewAt(currentChildNumber - 1);
            hasListChanged = true;
        }
        childNumberTextView.setText(String.valueOf(childNumber));
        return hasListChanged;

    }

    private void getBeneficiary() {
        // Asks for the logged-in user's beneficiary list; on success it is parsed and getCities
        // continues the chain, and on failure the chain stops silently.
        new AsyncService(this, true, 0, "liste_benef", user.getRequest(), new IServiceCall() {
            @Override
            public void onCallSuccess(WSResponse wsResponse) {
                beneficiaries = new Beneficiaries();
                beneficiaries.fromXml(wsResponse);
                getCities();
            }

            @Override
            public void onCallFail() {

            }
        }).execute();
    }

    private void getCities() {
        // Without a main beneficiary (e.g. a refused list) nothing is filled, as in loadForm. A
        // postal code that does not parse asks for code 0, whose empty town list leaves the town
        // blank.
        Beneficiary mainBeneficiary = beneficiaries.getMainBeneficiary();
        if (mainBeneficiary == null)
            return;
        int postalCode = 0;
        try {
            postalCode = Integer.parseInt(mainBeneficiary.getPostalCode());
        } catch (NumberFormatException ignored) {
        }
        // A new Cities object replaces the previous one for each lookup; once its list is parsed,
        // loadForm fills the form from it.
        cities = new Cities(postalCode);
        new AsyncService(this, true, 0, "cpostal_ville", cities.getRequest(), new IServiceCall() {
            @Override
            public void onCallSuccess(WSResponse wsResponse) {
                cities.fromXml(wsResponse);
                loadForm();
            }

            @Override
            public void onCallFail() {

            }
        }).execute();
    }

    /**
     * Fills the profile from the main beneficiary. clearForm runs first so childNumber starts at 0
     * and each child added below lands in the row at index childNumber - 1.
     */
    private void loadForm() {
        inhibitPopup = true;
        clearForm();
        if (beneficiaries.getMainBeneficiary() != null) {
            Beneficiary mainBeneficiary = beneficiaries.getMainBeneficiary();
            quote.setMember(true);
            quote.setMemberNumber(mainBeneficiary.getNumber());

            Tools.setText(this, R.id.lastname, mainBeneficiary.getLastname());
            Tools.setText(this, R.id.firstname, mainBeneficiary.getFirstname());
            Tools.setText(this, R.id.dob, mainBeneficiary.getDateOfBirth());
            Tools.setText(this, R.id.postal_code, mainBeneficiary.getPostalCode());
            Tools.setText(this, R.id.email, mainBeneficiary.getEmail());
            Tools.setText(this, R.id.telephone, mainBeneficiary.getNumberMobileIfNotFix());
            // The regime is not known from the beneficiary data, so it goes back to its first
            // entry.
            regimeSpinner.setSelection(0);
            regimeSpinner.postInvalidate();

            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_textview);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                townSpinner.setAdapter(adapter);
                // The blank first entry lets selection 0 mean no town; an error while listing
                // towns is swallowed and leaves whatever entries were already added.
                adapter.add(EMPTY_SPACE);

                for (String s : cities.getList())
                    adapter.add(s);
            } catch (Exception e) {

            }

            // indexOf gives -1 when the town is not in the list, so the selection falls to 0, the
            // blank entry. Example: list ["A", "B"] and town "B" give index 1, so position 2 is
            // selected.
            int index = cities.getList().indexOf(mainBeneficiary.getTown());
            townSpinner.setSelection(index + 1);
            civilitySpinner.setSelection(mainBeneficiary.getCivilityInt());
            civilitySpinner.postInvalidate();

            quote.getChildrenDob().clear();

            if (beneficiaries.getMainBeneficiary() != null) {
                // Each non-main entry of getChildren adds one row and shows its date of birth in
                // the row's second view; quote's child dates are rebuilt from these rows later in
                // saveForm.
                for (Beneficiary b : beneficiaries.getChildren()) {
                    if (!b.isMain()) {
                        ++childNumber;
                        setChildEditText();

                        LinearLayout dobLayout = (LinearLayout) childrenContainer.getChildAt(childNumber - 1);
                        if (dobLayout.getChildCount() >= 2 && dobLayout.getChildAt(1) instanceof EditText) {
                            EditText childDob = (EditText) dobLayout.getChildAt(1);
                            childDob.setText(b.getDateOfBirth());
                        }
                    }
                }
            }
            setChildArrow();

            boolean partnerAdded = false;
            // Each partner entry overwrites the previous one, so the last entry's date is the one
            // kept in quote and shown.
            for (Beneficiary b : beneficiaries.getPartner()) {
                Calendar date = Tools.parseDate(b.getDateOfBirth());
                quote.setPartnerDob(date);
                partnerDobEditText.setText(b.getDateOfBirth());
                findViewById(R.id.partner_dob_container).setVisibility(View.VISIBLE);
                partnerAdded = true;
            }

            ((ToggleButton) findViewById(R.id.btn_partner_yes)).setChecked(partnerAdded);
            ((ToggleButton) findViewById(R.id.btn_partner_no)).setChecked(!partnerAdded);
            // Only cleared inside the main-beneficiary branch, after all programmatic text changes
            // are done.
            inhibitPopup = false;
        }
    }

    /**
     * Resets the member and ACS flags in quote and every profile field, including all child rows
     * and the partner date.
     */
    private void clearForm() {
        quote.setMember(false);
        quote.setMemberNumber("");
        quote.setAcs(false);

        // Back to each list's first entry: its prompt, or the blank town.
        regimeSpinner.setSelection(0);
        civilitySpinner.setSelection(0);
        townSpinner.setSelection(0);

        Tools.setText(this, R.id.lastname, "");
        Tools.setText(this, R.id.firstname, "");
        Tools.setText(this, R.id.dob, "");
        Tools.setText(this, R.id.postal_code, "");
        Tools.setText(this, R.id.email, "");
        Tools.setText(this, R.id.telephone, "");

        // Setting the target to 0 before the loop makes setChildEditText strip rows one by one
        // until none remain.
        childNumber = 0;
        while (setChildEditText());

        quote.getChildrenDob().clear();

        partnerDobEditText.setText("");
        findViewById(R.id.partner_dob_container).setVisibility(View.GONE);
    }

    /**
     * Checks the optional email and phone first, then copies every field into quote and lets
     * quote.validateProfil() judge the rest. Returns true only when validateProfil returns 0; any
     * other value is a string resource id shown as a toast.
     */
    private boolean saveForm() {
        boolean status = false;

        String field;
        field = getFormString(R.id.email).trim();
        // An empty email is allowed; a non-empty one must pass Tools.isEmailValid.
        if (!field.equals("") && !Tools.isEmailValid(field))
            Toast.makeText(getApplicationContext(), R.string.eservices_info_send_check_email, Toast.LENGTH_SHORT)
                    .show();
        else {
            field = getFormString(R.id.telephone).trim();
            if (!field.equals("")) {
                if (!Tools.isPhoneNumber(field)) {
                    Toast.makeText(getApplicationContext(), R.string.eservices_info_send_check_mobile,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                // A non-empty phone must both look like a phone number and pass isPhoneStartValid
                // with "6" and "7", each failure having its own toast.
                if (!Tools.isPhoneStartValid(field, "6", "7")) {
                    Toast.makeText(getApplicationContext(), R.string.eservices_info_send_check_mobile_start,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            quote.setAcs(getAcsStatus());
            quote.setCivility(civilitySpinner.getSelectedItemPosition());
            quote.setLastname(getFormString(R.id.lastname));
            quote.setFirstname(getFormString(R.id.firstname));
            quote.setDateOfBirth(getFormString(R.id.dob));
            quote.setPostalCode(getFormString(R.id.postal_code));
            try {
                // With an empty town adapter getSelectedItem returns null; the exception is caught
                // and setTown is not called.
                quote.setTown(townSpinner.getSelectedItem().toString());
            } catch (Exception e) {
            }
            try {
                Log.d(LOG_TAG, "regimes = " + regimes.get(regimeSpinner.getSelectedItemPosition()) + " et regimeSpinner.getSelectedItemPosition() = " + regimeSpinner.getSelectedItemPosition());
                quote.setRegime(regimes.get(regimeSpinner.getSelectedItemPosition()));
            } catch (Exception e) {
            }
            quote.setEmail(getFormString(R.id.email));
            quote.setTelephone(getFormString(R.id.telephone));
            quote.setPartnerDob(getFormString(R.id.partner_dob));

            // Child dates are rebuilt from the rows on every save; a row whose text does not parse
            // as a date, such as an empty one, is skipped, so the list can be shorter than
            // childNumber.
            quote.getChildrenDob().clear();
            for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                if (childrenContainer.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout textContainer = (LinearLayout) childrenContainer.getChildAt(i);
                    for (int j = 0; j < textContainer.getChildCount(); j++) {
                        View v = textContainer.getChildAt(j);
                        if (v instanceof EditText) {
                            ((EditText) v).setTypeface(Constant.APP_FONT);
                            if (Tools.tryParseDate(((EditText) v).getText().toString())) {
                                Calendar date = Tools.parseDate(((EditText) v).getText().toString());
                                quote.getChildrenDob().add(date);
                            }
                        }
                    }
                }
            }

            // Zero means the profile is complete; anything else is the message to show.
            int msg = quote.validateProfil();
            if (msg != 0)
                Toast.makeText(this, getString(msg), Toast.LENGTH_LONG).show();
            else
                status = true;
        }

        return status;
    }

    private String getFormString(int id) {
        // Assumes the id belongs to an EditText; a null text gives an empty string.
        EditText control = (EditText) findViewById(id);
        return control.getText() != null ? control.getText().toString() : "";
    }

    /**
     * needType 0 to 2 are hospital, pharmacy and optical for individuals, and 3 to 5 the same for
     * professionals; value is the 0-based toggle index. Example: professional pharmacy at index 2
     * is needType 4, value 2, giving ds_pharma_pro_3. The heading is set for any known needType,
     * but the text changes only when a resource was matched, so an unknown value keeps the
     * previous description.
     */
    private void setNeedsDescription(int needType, int value) {
        int resourceId = 0;
        switch (needType) {
            case 0:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_hospital_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_hospital_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_hospital_3;
                        break;
                }
                needsDescriptionTitle.setText("Descriptif : " + hostoTitle);
                break;
            case 1:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_pharma_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_pharma_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_pharma_1;
                        break;
                }
                needsDescriptionTitle.setText("Descriptif : " + pharmaTitle);

                break;
            case 2:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_optic_dental_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_optic_dental_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_optic_dental_3;
                        break;
                    // Only the individual optical set has a fourth level.
                    case 3:
                        resourceId = R.string.ds_optic_dental_4;
                }
                needsDescriptionTitle.setText("Descriptif : " + opticTitle);

                break;
            case 3:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_hospital_pro_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_hospital_pro_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_hospital_pro_3;
                        break;
                }
                needsDescriptionTitle.setText("Descriptif : " + hostoProTitle);

                break;
            case 4:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_pharma_pro_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_pharma_pro_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_pharma_pro_3;
                        break;
                }
                needsDescriptionTitle.setText("Descriptif : " + pharmaProTitle);

                break;
            case 5:
                switch (value) {
                    case 0:
                        resourceId = R.string.ds_optic_pro_dental_1;
                        break;
                    case 1:
                        resourceId = R.string.ds_optic_pro_dental_2;
                        break;
                    case 2:
                        resourceId = R.string.ds_optic_pro_dental_3;
                        break;
                }
                needsDescriptionTitle.setText("Descriptif : " + opticProTitle);

                break;
        }
        if (resourceId != 0) {
            needsDescription.setText(getString(resourceId));

        }
    }

    /**
     * Checking the parent group fires onCheckedChanged, which syncs every sibling button and
     * records the level; the view's parent must be a RadioGroup.
     */
    public void onToggle(View view) {
        ((RadioGroup) view.getParent()).check(view.getId());
        ((ToggleButton) view).setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login the beneficiary list is always fetched again, even if one was
        // loaded earlier.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS) {
            user.load(this);
            getBeneficiary();
        }
    }

    @Override
    public void onBackPressed() {
        // On the profile page, back returns to the needs page instead of leaving the screen.
        if (mViewIsNeeds)
            super.onBackPressed();
        else
            flip();
    }

    /**
     * Moves between the two pages; leaving the needs page requires quote.validateNeeds(), and each
     * switch sends its page's audience stat. The user-type group is hidden on the profile page.
     * mViewIsNeeds flips only after a successful switch, and setInfo then updates the page
     * markers.
     */
    void flip() {
        if (mViewIsNeeds) {
            if (!quote.validateNeeds()) {
                Toast.makeText(this, getString(R.string.ds_needs_needed), Toast.LENGTH_LONG).show();
                return;
            }

            StatManager.sendStat("Devis sant\u00e9", null, null,
                    "Votre profil");
            StatManager.sendXiti(this, "devis_sante", "Profil");

            mFlipper.setInAnimation(getApplicationContext(), R.anim.slide_left_in);
            mFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_left_out);
            // Forward uses showPrevious and back uses showNext, with matching slide directions.
            mFlipper.showPrevious();
            userGroup.setVisibility(View.GONE);
        } else {
            StatManager.sendStat("Devis sant\u00e9", null, null,
                    "Vos besoins");
            StatManager.sendXiti(this, "devis_sante", "DevisSanteHome");

            mFlipper.setInAnimation(getApplicationContext(), R.anim.slide_right_in);
            mFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_right_out);
            mFlipper.showNext();
            userGroup.setVisibility(View.VISIBLE);
        }

        mViewIsNeeds = !mViewIsNeeds;
        setInfo();
    }

    /**
     * Puts the ds_needs_profil background on profil_info while mViewIsNeeds is true and on
     * needs_info otherwise, making the other one transparent.
     */
    void setInfo() {
        TextView info = (TextView) findViewById(R.id.profil_info);
        TextView needs = (TextView) findViewById(R.id.needs_info);
        if (mViewIsNeeds) {
            info.setBackgroundResource(R.drawable.ds_needs_profil);
            needs.setBackgroundColor(Color.TRANSPARENT);
        } else {
            needs.setBackgroundResource(R.drawable.ds_needs_profil);
            info.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Every child of the group is cast to ToggleButton, so the level layouts may only hold
     * ToggleButtons. The checked child's index i is stored 1-based in quote and passed 0-based to
     * setNeedsDescription. Example: third optical button for a professional gives setDental(3) and
     * setNeedsDescription(5, 2).
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ToggleButton view = (ToggleButton) radioGroup.getChildAt(i);
            // A RadioGroup does not uncheck ToggleButtons itself, so each button is set here to
            // match checkedId.
            view.setChecked(view.getId() == checkedId);
            if (view.getId() == checkedId) {
                Log.d(LOG_TAG, "onCheckedChanged id=" + i);
                // Compared by id because pharmaceuticalGroup and opticalGroup are replaced each
                // time the user type changes.
                if (radioGroup.getId() == hospitalGroup.getId()) {
                    quote.setHospital(i + 1);
                    // With neither user type checked, the level is stored but the description
                    // stays as it was.
                    if (userGroup.getCheckedRadioButtonId() == R.id.for_pro) {
                        setNeedsDescription(3, i);
                    } else if (userGroup.getCheckedRadioButtonId() == R.id.for_particulier) {
                        setNeedsDescription(0, i);
                    }
                } else if (radioGroup.getId() == pharmaceuticalGroup.getId()) {
                    quote.setPharmaceutical(i + 1);
                    if (userGroup.getCheckedRadioButtonId() == R.id.for_pro) {
                        setNeedsDescription(4, i);
                    } else if (userGroup.getCheckedRadioButtonId() == R.id.for_particulier) {
                        setNeedsDescription(1, i);
                    }
                } else if (radioGroup.getId() == opticalGroup.getId()) {
                    quote.setDental(i + 1);
                    if (userGroup.getCheckedRadioButtonId() == R.id.for_pro) {
                        setNeedsDescription(5, i);
                    } else if (userGroup.getCheckedRadioButtonId() == R.id.for_particulier) {
                        setNeedsDescription(2, i);
                    }
                }
            }

        }
    }

    /**
     * Looks up the towns for a postal code and rebuilds the town spinner with the blank first
     * entry. An unsuccessful response or a failed call leaves the previous list in place.
     */
    private void updateCitylist(int postalCode, boolean showDialog) {
        cities = new Cities(postalCode);
        new AsyncService(this, showDialog, 0, "cpostal_ville", cities.getRequest(), new IServiceCall() {
            @Override
            public void onCallSuccess(WSResponse wsResponse) {

                if (wsResponse.isSuccess()) {
                    cities.fromXml(wsResponse);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, R.layout.spinner_textview);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    townSpinner.setAdapter(adapter);
                    adapter.add(EMPTY_SPACE);
                    for (String s : cities.getList())
                        adapter.add(s);
                }
            }

            @Override
            public void onCallFail() {

            }
        }).execute();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the postal code field starts a lookup only when the text parses as an integer;
        // otherwise the exception is caught and nothing happens.
        if (v.getId() == R.id.postal_code && !hasFocus) {
            String cp = "";
            int postalCode = 0;
            try {
                cp = ((EditText) v).getText().toString();
                postalCode = Integer.parseInt(cp);
                updateCitylist(postalCode, true);
            } catch (Exception e) {
            }
        } else if (v.getId() != R.id.postal_code && hasFocus && !inhibitPopup) {
            currentDateView = v.getId();
            mDatePickerDialog.show();
        }
    }

    /**
     * Shared by the main, partner and child date fields, which all open the same dialog.
     */
    @Override
    public void onClick(View v) {
        currentDateView = v.getId();
        mDatePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);
        if(now.getTimeInMillis() <= date.getTimeInMillis())
            Toast.makeText(this, getString(R.string.error_futur_date), Toast.LENGTH_LONG).show();
        else if (currentDateView == dateOfBirthEditText.getId()) {
            quote.setDateOfBirth(date);
            dateOfBirthEditText.setText(DateFormat.format("dd/MM/yyyy", date));
        } else if (currentDateView == partnerDobEditText.getId()) {
            quote.setPartnerDob(date);
            partnerDobEditText.setText(DateFormat.format("dd/MM/yyyy", date));
        } else {
            // Child rows carry ids 1..MAX_CHILD, so the lookup inside the container finds the
            // row's EditText; its date is only shown here and is parsed into quote by saveForm.
            View v = childrenContainer.findViewById(currentDateView);
            if (v instanceof LinearLayout)
                v = ((LinearLayout) v).findViewById(currentDateView);
            if (v instanceof EditText)
                ((EditText) v).setText(DateFormat.format("dd/MM/yyyy", date));
        }
    }

    /**
     * Switches the needs page between individual and professional. It shows ACS only for
     * individuals and the regime only for professionals, swaps the headers, and inflates fresh
     * pharmacy and optical layouts, which drops their previous picks. The new groups are rewired,
     * the h2, p2 and o2 defaults are pressed again and the description is reset to the hospital
     * text at index 1 of the chosen set.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        int needTypeOffset = 0;
        regimeLL = (LinearLayout) findViewById(R.id.view_regime_obligatoire);

        switch (view.getId()) {
            case R.id.for_particulier:
                if (checked)
                    quote.setPro(false);

                acsLL.setVisibility(View.VISIBLE);
                hospitalDescTv.setText(hostoTitle);
                pharmaDescTv.setText(pharmaTitle);
                pharmaView = LayoutInflater.from(this).inflate(R.layout.devis_pharma_particulier, null);
                opticDescTv.setText(opticTitle);
                opticView = LayoutInflater.from(this).inflate(R.layout.devis_optic_particulier, null);
                needTypeOffset = 0;
                regimeLL.setVisibility(View.GONE);
                break;
            case R.id.for_pro:
                if (checked)
                    quote.setPro(true);

                acsLL.setVisibility(View.GONE);
                hospitalDescTv.setText(hostoProTitle);
                pharmaDescTv.setText(pharmaProTitle);
                pharmaView = LayoutInflater.from(this).inflate(R.layout.devis_pharma_pro, null);
                opticDescTv.setText(opticProTitle);
                opticView = LayoutInflater.from(this).inflate(R.layout.devis_optic_pro, null);
                // Offset 3 moves setNeedsDescription onto the professional set, types 3 to 5.
                needTypeOffset = 3;
                regimeLL.setVisibility(View.VISIBLE);
                break;
        }

        pharmaceuticalGroup = (RadioGroup) pharmaView.findViewById(R.id.pharma_group);
        pharmaceuticalGroup.setOnCheckedChangeListener(this);
        pharmaInsertPoint = (ViewGroup) findViewById(R.id.pharma_group_view);
        // The old layout is removed before the new one is inserted, so each slot holds a single
        // level group.
        pharmaInsertPoint.removeAllViewsInLayout();
        pharmaInsertPoint.addView(pharmaView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        opticalGroup = (RadioGroup) opticView.findViewById(R.id.optical_group);
        opticalGroup.setOnCheckedChangeListener(this);
        opticInsertPoint = (ViewGroup) findViewById(R.id.optic_group_view);
        opticInsertPoint.removeAllViewsInLayout();
        opticInsertPoint.addView(opticView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        toggleDefault(R.id.h2);
        toggleDefault(R.id.p2);
        toggleDefault(R.id.o2);
        setNeedsDescription(needTypeOffset, 1);
    }

    /**
     * Only hasAcs == 1 yields true; any other value counts as no ACS.
     */
    private boolean getAcsStatus() {
        boolean statusAcs = false;
        if (hasAcs == 1) {
            statusAcs = true;
        }

        return statusAcs;
    }
}
