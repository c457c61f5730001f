/*
 * Shows the main beneficiary's contact details (address, postal code, city, email, mobile and
 * landline) and sends the ones the user changes. onCreate loads the user and calls the
 * "liste_benef" service. The callback from that call binds every field to the main beneficiary and
 * preloads its city list. Postal code edits and taps on the city go through getCities and
 * displayPopupCities, which share mCities. The validate button runs checkFields, then
 * CheckInformationsTask, which sends only the groups that differ from the stored values and
 * reports the replies in one toast.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.Cities;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.WService;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.CustomListDialogFragment;
import com.quatarel.smartsante.utils.XmlTool;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.utils.Tools;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Informations perso
 */
public class InfosPersoActivity extends FragmentActivity {

    /**
     * Used both as the log tag and as the fragment tag of the city popup.
     */
    public static final String LOG_TAG = InfosPersoActivity.class.getSimpleName();

    /**
     * Outcome of each update group in CheckInformationsTask. NO_UPDATE means the group matched the
     * stored values, so no request was sent and onPostExecute shows no message for it.
     */
    private enum SEND_STATE {
        NO_UPDATE, UPDATE_SUCCESS, UPDATE_ERROR
    }

    /**
     * These views are looked up only in the beneficiary callback, so they stay null until a main
     * beneficiary has been received.
     */
    TextView mAdressTV;
    EditText mCodePostalTV;
    TextView mCityTV;
    TextView mPhoneMobileTV;
    TextView mPhoneFixTV;
    TextView mMailTV;
    /**
     * Baseline for change detection: checkFields and CheckInformationsTask compare each field with
     * these stored values to decide what to check and what to send.
     */
    Beneficiaries.Beneficiary mMainBeneficiary;
    /**
     * Created by the first getCities call that gets a numeric code, then reused with a new postal
     * code. displayPopupCities reads its list, and the popup click listener reads it again by
     * index.
     */
    Cities mCities;
    /**
     * Loaded with this context before the first call, because its getRequest() is the base of the
     * beneficiary request and of each update request.
     */
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        // Adapte le layout pour l'orange
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));

        // Change le header
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);

        // Set le titre du header
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, this.getString(R.string.section_infos_perso));

        // Set le titre de la page dans le header
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.section_eservice));

        // Charge le layout du contenu
        ScrollView contentLayout = (ScrollView) findViewById(R.id.content);
        // The inflated form goes inside the ScrollView of screen_main. The field ids looked up
        // later are found in this inflated content.
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.content_infos_perso, null));

        mUser = new User();
        mUser.load(this);

        // When the reply fails or holds no main beneficiary, nothing below runs: the fields stay
        // unbound and the validate button only shows its no-beneficiary toast.
        IServiceCall call = new IServiceCall() {
            @Override
            public void onCallSuccess(WSResponse response) {
                if (response.isSuccess()) {
                    Log.d("Reponse de response", response.toString());
                    Beneficiaries beneficiaries = new Beneficiaries();
                    beneficiaries.fromXml(response);

                    mMainBeneficiary = beneficiaries.getMainBeneficiary();
                    if (mMainBeneficiary != null) {
                        // Loads the cities for the stored code without a popup, so tapping the
                        // city can list them without a new request.
                        getCities(mMainBeneficiary.getPostalCode(), false);

                        mCodePostalTV = (EditText) findViewById(R.id.info_code);
                        mCodePostalTV.setText(mMainBeneficiary.getPostalCode());
                        // Checks the code when the field loses focus. A five-character code such
                        // as "75001" starts a lookup with the popup. Any other length, such as
                        // "7500", puts back the stored code.
                        mCodePostalTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                try {
                                    if (!hasFocus) {
                                        // On n'a plus le focus
                                        String cp = ((EditText) v).getText().toString();
                                        if (cp.length() == 5) {
                                            // The lookup's callback sets the city to the code's
                                            // first one, then the popup lets the user pick another.
                                            getCities(cp, true);
                                        } else {
                                            // Restoring the stored code keeps the postal code
                                            // consistent with mCities, which still holds the list
                                            // for the last valid code.
                                            mCodePostalTV.setText(mMainBeneficiary.getPostalCode());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        mCityTV = (TextView) findViewById(R.id.info_city);
                        mCityTV.setText(mMainBeneficiary.getTown());
                        // The city is picked from the list of the current postal code rather than
                        // typed. If no lookup has created mCities yet, displayPopupCities catches
                        // the failure and opens nothing.
                        mCityTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displayPopupCities();
                            }
                        });

                        mAdressTV = (TextView) findViewById(R.id.info_adress);
                        mAdressTV.setText(mMainBeneficiary.getAddress1());

                        mMailTV = (TextView) findViewById(R.id.info_email);
                        mMailTV.setText(mMainBeneficiary.getEmail());

                        mPhoneMobileTV = (TextView) findViewById(R.id.info_phone_mobile);
                        mPhoneMobileTV.setText(mMainBeneficiary.getMobileNumber());

                        // One second after binding, this runnable makes the address, postal code,
                        // mail and mobile fields focusable. The one posted on the landline view
                        // below does the same for the address, postal code, mail and landline
                        // fields.
                        mPhoneMobileTV.postDelayed(new Runnable() {
                            public void run() {
                                mAdressTV.setFocusable(true);
                                mAdressTV.setFocusableInTouchMode(true);

                                mCodePostalTV.setFocusable(true);
                                mCodePostalTV.setFocusableInTouchMode(true);

                                mMailTV.setFocusable(true);
                                mMailTV.setFocusableInTouchMode(true);

                                mPhoneMobileTV.setFocusable(true);
                                mPhoneMobileTV.setFocusableInTouchMode(true);
                            }
                        }, 1000);

                        mPhoneFixTV = (TextView) findViewById(R.id.info_phone_fixe);
                        mPhoneFixTV.setText(mMainBeneficiary.getFixNumber());

                        mPhoneFixTV.postDelayed(new Runnable() {
                            public void run() {
                                mAdressTV.setFocusable(true);
                                mAdressTV.setFocusableInTouchMode(true);

                                mCodePostalTV.setFocusable(true);
                                mCodePostalTV.setFocusableInTouchMode(true);

                                mMailTV.setFocusable(true);
                                mMailTV.setFocusableInTouchMode(true);

                                mPhoneFixTV.setFocusable(true);
                                mPhoneFixTV.setFocusableInTouchMode(true);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onCallFail() {

            }
        };
        // Starts the beneficiary lookup with the user's request. Everything in the callback above
        // happens only when this call completes.
        new AsyncService(this, true, 0, "liste_benef", mUser.getRequest(), call).execute();

        View validateBtn = findViewById(R.id.info_btn_validate);
        // The field checks run on the UI thread first. The network work starts only if every check
        // passes.
        validateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a main beneficiary the fields were never bound, so nothing can be checked.
                if (mMainBeneficiary == null) {
                    Toast.makeText(getApplicationContext(), R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                } else if (checkFields()) {
                    new CheckInformationsTask().execute();
                }
            }
        });

        // APPLICATION DE LA POLICE POUR LES CONTENUS A TEXTE
        int[] appFontIds = new int[] { R.id.info_adress, R.id.info_city, R.id.info_code, R.id.info_email, R.id.info_phone_mobile, R.id.info_phone_fixe, R.id.infos_desc,
                R.id.info_adress_title, R.id.info_code_title, R.id.info_city_title, R.id.info_email_title, R.id.info_phone_mobile_title, R.id.info_phone_fixe_title,
                R.id.info_btn_validate };
        // No view is given the title font. Every id above gets the application font.
        int[] appTitleFontIds = new int[] {};
        FontHelper fontHelper = new FontHelper(this);
        fontHelper.initFonts(appFontIds, appTitleFontIds);
    }

    /**
     * Copies the shared city list into an array for the dialog arguments. The click listener
     * indexes the same list with which, so the array order and the list order must match. Any
     * exception, such as mCities still being null, is swallowed and no popup appears.
     */
    private void displayPopupCities() {
        try {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the position in the array built below, and the array was copied
                    // from this list in the same order.
                    mCityTV.setText(mCities.getList().get(which));
                }
            };

            // Converts the list to the String[] the bundle needs under "arg_items".
            int i = 0;
            String[] list = new String[mCities.getList().size()];
            for (String item : mCities.getList()) {
                list[i] = item;
                i++;
            }

            // The dialog reads the icon and the items from these argument keys.
            Bundle bundle = new Bundle();
            bundle.putInt("arg_icon", R.drawable.icon);
            bundle.putStringArray("arg_items", list);

            CustomListDialogFragment popup = new CustomListDialogFragment();
            popup.setArguments(bundle);
            popup.setCancelable(true);
            popup.setTitle(getString(R.string.info_dialog_title));
            popup.setClickListener(listener);
            // Shown through the support fragment manager, which is why the activity extends
            // FragmentActivity.
            popup.show(this.getSupportFragmentManager(), LOG_TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Points the shared mCities at the given code and sends a "cpostal_ville" request built from
     * it. On success, the list is filled from the reply. When displayPopup is true, the city text
     * becomes the first entry and the popup opens. The initial load passes false, so the list is
     * only cached.
     */
    private void getCities(String postalCode, final boolean displayPopup) {
        // A code that is not a number, such as an empty stored one, starts no lookup. Leading zeros
        // are dropped, so "01000" is sent as 1000.
        int codePostal;
        try {
            codePostal = Integer.parseInt(postalCode);
        } catch (NumberFormatException e) {
            return;
        }
        // Reusing the one Cities object keeps the instance that displayPopupCities and the popup
        // listener read.
        if (mCities == null) {
            mCities = new Cities(codePostal);
        } else {
            mCities.setPostalCode(codePostal);
        }
        IServiceCall call = new IServiceCall() {
            @Override
            public void onCallSuccess(WSResponse response) {
                mCities.fromXml(response);
                if (displayPopup) {
                    // An empty reply leaves the previous city text in place. The popup still
                    // opens, but with no entries.
                    if (!mCities.getList().isEmpty()) mCityTV.setText(mCities.getList().get(0));
                    displayPopupCities();
                }
            }

            @Override
            public void onCallFail() {

            }
        };
        // The request is built after the postal code is set, so it carries the new code.
        new AsyncService(this, true, 0, "cpostal_ville", mCities.getRequest(), call).execute();
    }

    /**
     * Runs the checks in order: address, postal code, city, email, mobile, landline. It stops at
     * the first failure with a toast and returns false. Email and phone numbers are checked only
     * when they are non-empty and differ, ignoring case, from the stored value, so an unchanged
     * stored value passes without a format check.
     */
    private boolean checkFields() {
        String field = mAdressTV.getText().toString().trim();
        // An empty address fails only when the stored address is not empty. For example, a stored
        // "" with an empty field passes, while a stored "12 rue X" cleared to "" is rejected.
        if (field.equals("")) {
            if ((!mMainBeneficiary.getAddress1().equalsIgnoreCase(field))) {
                Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_adress_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        field = mCodePostalTV.getText().toString().trim();
        // The postal code and city must not be empty, whatever the stored values are.
        if (field.equals("")) {
            Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_postalcode_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        field = mCityTV.getText().toString().trim();
        if (field.equals("")) {
            Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_city_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        field = mMailTV.getText().toString().trim();
        // An empty email is accepted and skips every check.
        if (!field.equals("")) {
            if ((!mMainBeneficiary.getEmail().equalsIgnoreCase(field))) {
                if (!Tools.isEmailValid(field)) {
                    Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_email, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // A changed mobile number must pass isPhoneNumber, then isPhoneStartValid with "6" or "7".
        // Each failure has its own message.
        field = mPhoneMobileTV.getText().toString().trim();
        if (!field.equals("")) {
            if ((!mMainBeneficiary.getMobileNumber().equalsIgnoreCase(field))) {
                if (!Tools.isPhoneNumber(field)) {
                    Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_mobile, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (!Tools.isPhoneStartValid(field, "6", "7")) {
                        Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_mobile_start, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }

        // A changed landline must pass the same two checks, with the allowed starts "1" to "5".
        field = mPhoneFixTV.getText().toString().trim();
        if (!field.equals("")) {
            if ((!mMainBeneficiary.getFixNumber().equalsIgnoreCase(field))) {
                if (!Tools.isPhoneNumber(field)) {
                    Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_fix, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (!Tools.isPhoneStartValid(field, "1", "2", "3", "4", "5")) {
                        Toast.makeText(this.getApplicationContext(), R.string.eservices_info_send_check_fix_start, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows a progress dialog, then sends up to three blocking requests from the background
     * thread: MAJ_ADRESSE, MAJ_TEL and MAJ_EMAIL. Each is sent only when its fields differ from
     * the beneficiary. It records a state and a message per group, and onPostExecute joins the
     * messages into one toast.
     */
    class CheckInformationsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute. When it is false, no request is sent
         * and the no-network toast is shown instead.
         */
        private boolean mNetworkAvailable;

        /**
         * Each group starts at NO_UPDATE, with a null message, and changes only if its request is
         * actually sent.
         */
        private SEND_STATE statusAddress = SEND_STATE.NO_UPDATE;
        private String msgAddress;
        private SEND_STATE statusPhone = SEND_STATE.NO_UPDATE;
        private String msgPhone;
        private SEND_STATE statusMail = SEND_STATE.NO_UPDATE;
        private String msgMail;

        private ProgressDialog mProgressDialog;

        public CheckInformationsTask() {
        }

        @Override
        protected void onPreExecute() {
            // Shown before any work starts. It is dismissed in onPostExecute, whatever the
            // outcome.
            mProgressDialog = new ProgressDialog(InfosPersoActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (mNetworkAvailable) {
                try {

                    WSResponse response;
                    WSRequest request;

                    // The address group is sent when the address, postal code or city differs,
                    // compared ignoring case and without trimming. For example, changing only the
                    // city still sends all three current values, with ADR2 and ADR3 empty.
                    if (!mMainBeneficiary.getAddress1().equalsIgnoreCase(mAdressTV.getText().toString()) || !mMainBeneficiary.getPostalCode().equalsIgnoreCase(mCodePostalTV.getText().toString()) || !mMainBeneficiary.getTown().equalsIgnoreCase(mCityTV.getText().toString())) {
                        Log.i(LOG_TAG, "REQUEST ADDRESS");
                        request = mUser.getRequest();
                        request.add("ADR1", mAdressTV.getText().toString());
                        request.add("ADR2", "");
                        request.add("ADR3", "");
                        request.add("CODE_POSTAL", mCodePostalTV.getText().toString());
                        request.add("VILLE", mCityTV.getText().toString());
                        // call returns the response directly, so the requests run one after
                        // another on this background thread.
                        response = WService.getInstance().call("MAJ_ADRESSE", request);

                        // On failure, the server's error message is used when it is non-empty,
                        // otherwise a local fallback. On success, the message is the text of the
                        // first MESSAGE element. Without one, msgAddress stays null and nothing is
                        // shown for this group.
                        if (!response.isSuccess()) {
                            statusAddress = SEND_STATE.UPDATE_ERROR;
                            if (!response.getErrorMessage().equals("")) {
                                msgAddress = response.getErrorMessage();
                            } else {
                                msgAddress = getString(R.string.eservices_info_send_adress_nok);
                            }
                        } else {
                            statusAddress = SEND_STATE.UPDATE_SUCCESS;
                            if (response.isSuccess()) {
                                NodeList msgNode = response.getXml().getElementsByTagName("MESSAGE");
                                if (msgNode != null && msgNode.getLength() > 0) {
                                    msgAddress = XmlTool.getNodeText(msgNode.item(0));
                                }
                            }
                        }
                        Log.i(LOG_TAG, "REQUEST msgAddress: " + msgAddress);
                    }

                    // The phone group is sent when either number changed. It also carries the
                    // current email as ADRESSE_EMAIL. TELEPHONE_LST gets one TELEPHONE node per
                    // changed number, holding its id, the old number and the new number. Changing
                    // only the mobile gives one node.
                    if (!mMainBeneficiary.getMobileNumber().equalsIgnoreCase(mPhoneMobileTV.getText().toString()) || !mMainBeneficiary.getFixNumber().equalsIgnoreCase(mPhoneFixTV.getText().toString())) {
                        Log.i(LOG_TAG, "REQUEST PHONE");
                        request = mUser.getRequest();
                        request.add("ADRESSE_EMAIL", mMailTV.getText().toString());
                        // The list node must exist before the addSubNode calls below attach
                        // TELEPHONE entries to it.
                        request.createNode("TELEPHONE_LST");

                        if (!mMainBeneficiary.getMobileNumber().equalsIgnoreCase(mPhoneMobileTV.getText().toString())) {
                            Node phone = request.addSubNode("TELEPHONE_LST", "TELEPHONE");
                            request.addToNode(phone, "PHONE_ID", mMainBeneficiary.getPhoneIdMobile());
                            Log.d("Modif Mobile", mMainBeneficiary.getPhoneIdMobile());
                            request.addToNode(phone, "CATEG_TELEPHONE", "prvt");
                            request.addToNode(phone, "TYPE_TELEPHONE", "mobile");
                            request.addToNode(phone, "NO_TELEPHONE_O", mMainBeneficiary.getMobileNumber());
                            request.addToNode(phone, "NO_TELEPHONE_N", mPhoneMobileTV.getText().toString());
                        }
                        if (!mMainBeneficiary.getFixNumber().equalsIgnoreCase(mPhoneFixTV.getText().toString())) {
                            Node phone = request.addSubNode("TELEPHONE_LST", "TELEPHONE");
                            request.addToNode(phone, "PHONE_ID", mMainBeneficiary.getPhoneIdFix());
                            Log.d("Modif Fix", mMainBeneficiary.getPhoneIdFix());
                            request.addToNode(phone, "CATEG_TELEPHONE", "prvt");
                            request.addToNode(phone, "TYPE_TELEPHONE", "fix");
                            request.addToNode(phone, "NO_TELEPHONE_O", mMainBeneficiary.getFixNumber());
                            request.addToNode(phone, "NO_TELEPHONE_N", mPhoneFixTV.getText().toString());
                        }
                        response = WService.getInstance().call("MAJ_TEL", request);
                        if (!response.isSuccess()) {
                            statusPhone = SEND_STATE.UPDATE_ERROR;
                            if (!response.getErrorMessage().equals("")) {
                                msgPhone = response.getErrorMessage();
                            } else {
                                msgPhone = getString(R.string.eservices_info_send_adress_nok);
                            }
                        } else {
                            statusPhone = SEND_STATE.UPDATE_SUCCESS;
                            if (response.isSuccess()) {
                                NodeList msgNode = response.getXml().getElementsByTagName("MESSAGE");
                                if (msgNode != null && msgNode.getLength() > 0) {
                                    msgPhone = XmlTool.getNodeText(msgNode.item(0));
                                }
                            }
                        }
                        Log.i(LOG_TAG, "REQUEST msgPhone: " + msgPhone);
                    }
                    // Sent on its own, after the other groups, when the email differs ignoring
                    // case. It carries the email id, the old address and the new address.
                    if (!mMainBeneficiary.getEmail().equalsIgnoreCase(mMailTV.getText().toString())) {
                        Log.i(LOG_TAG, "REQUEST MAIL");
                        request = mUser.getRequest();
                        request.add("EMAIL_ID", mMainBeneficiary.getEmailId());
                        Log.d("Modif Email", mMainBeneficiary.getEmailId());
                        request.add("CATEG_ADDR_EMAIL", "prvt");
                        request.add("ADDR_EMAIL_O", mMainBeneficiary.getEmail());
                        request.add("ADDR_EMAIL_N", mMailTV.getText().toString());
                        response = WService.getInstance().call("MAJ_EMAIL", request);

                        if (!response.isSuccess()) {
                            statusMail = SEND_STATE.UPDATE_ERROR;
                            if (!response.getErrorMessage().equals("")) {
                                msgMail = response.getErrorMessage();
                            } else {
                                msgMail = getString(R.string.eservices_info_send_adress_nok);
                            }
                        } else {
                            statusMail = SEND_STATE.UPDATE_SUCCESS;
                            if (response.isSuccess()) {
                                NodeList msgNode = response.getXml().getElementsByTagName("MESSAGE");
                                if (msgNode != null && msgNode.getLength() > 0) {
                                    msgMail = XmlTool.getNodeText(msgNode.item(0));
                                }
                            }
                        }
                        Log.i(LOG_TAG, "REQUEST msgMail: " + msgMail);
                    }
                } catch (Exception e) {
                }
            }
            // The task returns nothing: all results travel through the fields above, which
            // onPostExecute reads on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before any toast, so the result is not hidden behind it.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (!mNetworkAvailable) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
            } else {
                // Joins the messages with newlines. The phone and mail messages are skipped when
                // they equal, ignoring case, the whole text built so far. For example, address and
                // phone both returning "OK" show "OK" once. With "A" for the address and "B" for
                // the phone, a mail "A" is compared with "A\nB" and is appended.
                StringBuffer msgFinal = new StringBuffer();
                if (statusAddress != SEND_STATE.NO_UPDATE && msgAddress != null) {
                    msgFinal.append(msgAddress).append("\n");
                }
                if (statusPhone != SEND_STATE.NO_UPDATE) {
                    // Evite de repeter le meme message
                    if (msgPhone != null && !msgPhone.equalsIgnoreCase(msgFinal.toString().trim())) {
                        msgFinal.append(msgPhone).append("\n");
                    }
                }
                if (statusMail != SEND_STATE.NO_UPDATE) {
                    if (msgMail != null && !msgMail.equalsIgnoreCase(msgFinal.toString().trim())) {
                        msgFinal.append(msgMail).append("\n");
                    }
                }
                // The buffer is empty when no group was sent, or when every sent group returned no
                // message. Both cases show the no-update text.
                if (msgFinal.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.eservices_info_send_no_update, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), msgFinal.toString().trim(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
