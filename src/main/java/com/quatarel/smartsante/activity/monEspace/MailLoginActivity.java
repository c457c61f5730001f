/*
 * Lets a member request mail login access by filling a form, then sends that request to the server
 * and reports the outcome in a toast. Taps on the date-of-birth field open a date picker, and the
 * chosen date goes straight into the shared User object. The remaining text fields are copied into
 * that same User only when the login button is pressed, by validateForm. If the device is online
 * and the form passes, the User's mail login request is sent through AsyncService under the
 * "mail_login" name.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.Calendar;

public class MailLoginActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener {
    /**
     * Access the content_mail_login screen
     * Display to the user fill fields to enter his information which will create his mail login for him
     * After the form is validated, the mail login request is sent to the server
     */

    private DatePickerDialog mDatePickerDialog;
    /**
     * Collects every answer of the form. The date of birth arrives from onDateSet, the other
     * fields from validateForm, and both must be filled before getMailLoginRequest builds the
     * request.
     */
    User user;
    EditText dateOfBirthEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
        ScrollView view = (ScrollView) findViewById(R.id.content);
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_mail_login, null));

        user = new User();
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date until a date is chosen. It is built once and reused, so
        // reopening it shows the last date picked.
        mDatePickerDialog = new DatePickerDialog(this, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dateOfBirthEditText = (EditText) findViewById(R.id.dob);
        // Both listeners open the picker. On Android, the first tap on an unfocused field only
        // gives it focus, which onFocusChange handles, and later taps on the already focused field
        // reach onClick.
        dateOfBirthEditText.setOnClickListener(this);
        dateOfBirthEditText.setOnFocusChangeListener(this);

        Button loginBT = (Button) findViewById(R.id.btn_login);
        loginBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user sees only the
                // network error and not any form errors.
                if (!Tools.isConnected(v.getContext())) {
                    Toast.makeText(MailLoginActivity.this, getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                    return;
                }
                // validateForm also writes the field values into user, so it must run before
                // getMailLoginRequest reads them.
                if (MailLoginActivity.this.validateForm()) {
                    Tools.closeKeyboard(v.getContext(), v);

                    new AsyncService(MailLoginActivity.this, true, 0, "mail_login", user.getMailLoginRequest(), new IServiceCall() {

                        @Override
                        public void onCallSuccess(WSResponse response) {
                            String message;
                            // A call that reached the server can still be refused. The server's
                            // own error text is shown in that case, and the generic failure string
                            // is used only when that text is empty.
                            if (response.isSuccess()) {
                                message = getString(R.string.login_request_success);
                            } else {
                                message = response.getErrorMessage();
                                if (message.equals("")) {
                                    message = getString(R.string.login_request_fail);
                                }
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCallFail() {
                            // A failed call shows the same generic failure text as a refused
                            // request with no message.
                            Toast.makeText(getApplicationContext(), getString(R.string.login_request_fail), Toast.LENGTH_LONG).show();
                        }

                    }).execute();
                }

            }
        });

        //Apply the font to all App Quatarel
        int appFontIds[] = { R.id.mail_login_desc, R.id.member, R.id.member_desc, R.id.member_desc2, R.id.lastname, R.id.lastname_desc, R.id.firstname, R.id.firstname_desc, R.id.dob, R.id.dob_desc, R.id.mail_address, R.id.mail_desc, R.id.btn_login };
        int appTitleFontIds[] = { R.id.mail_login_title };
        FontHelper fonthelper = new FontHelper(this);
        // The regular font goes to the labels, fields and button, and the title font goes to the
        // screen title only.
        fonthelper.initFonts(appFontIds, appTitleFontIds);
        //Stats
        StatManager.sendStat("Mon Quatarel", null, "Mail login", "Mail login");
        StatManager.sendXiti(this, "mon_quatarel", "AccessRequest");
    }

    /**
     * Method validateForm validates the form fill by the User
     * @return boolean valid
     */
    private boolean validateForm() {
        // The fields are read fresh from the views on each press, so later edits replace earlier
        // values in user.
        boolean valid = true;

        EditText memberET = (EditText) findViewById(R.id.member);
        user.setMemberNumber(memberET.getText().toString());

        EditText firstnameET = (EditText) findViewById(R.id.firstname);
        user.setFirstName(firstnameET.getText().toString());

        EditText lastnameET = (EditText) findViewById(R.id.lastname);
        user.setLastname(lastnameET.getText().toString());

        EditText mailET = (EditText) findViewById(R.id.mail_address);
        user.setEmail(mailET.getText().toString());

        // A nonzero result is used as a string resource id for the toast. Only zero lets the
        // request go out.
        int errorMsg = user.isDefinedForMailLogin();
        if (errorMsg != 0) {
            Toast.makeText(this, getString(errorMsg), Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        mDatePickerDialog.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, so picking 5 March 1980 arrives as (1980, 2, 5) and is shown
        // as "05/03/1980". The hour and minute fields keep the current time, because set only
        // replaces year, month and day.
        date.set(year, monthOfYear, dayOfMonth);
        user.setDob(date);
        dateOfBirthEditText.setText(DateFormat.format("dd/MM/yyyy", date));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing, so moving away from the field never reopens the picker.
        if (hasFocus) {
            mDatePickerDialog.show();
        }

    }
}
