/*
 * Shows one of two screens depending on the local time. During opening hours it shows a callback
 * request form and submits it through SendCallTask to the "ContactWebcallback" web service.
 * Outside those hours it shows a screen whose button opens an email chooser. isCenterOpen picks
 * the screen once in onCreate. mIsAdherent, set from the stored user's login state, controls the
 * "liste_benef" prefill, the email recipient and body, and the STATUT value sent. The four form
 * TextViews are assigned only in displayRecall, so checkFields and SendCallTask rely on that
 * layout having been shown.
 */
package com.quatarel.smartsante;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.activity.BaseHomeActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.WService;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.Tools;

import java.util.Calendar;

public class RecallActivity extends BaseHomeActivity
{
    private final static String LOG_TAG = RecallActivity.class.getSimpleName();

    private User mUser = null;
    /**
     * True only when the stored user is logged in; read by every later branch that differs between
     * adherents and prospects.
     */
    private boolean mIsAdherent = false;

    /**
     * Form fields bound in displayRecall; they stay null on the email-only screen, where nothing
     * reads them.
     */
    private TextView mFirstName = null;
    private TextView mLastName = null;
    private TextView mEmail = null;
    private TextView mPhone = null;

    /**
     * Loads fonts and user state, then builds exactly one of the two screens; the beneficiary
     * prefill starts only on the form screen and only for logged-in users.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fonts live in shared static fields and are loaded from assets only while still null, so
        // later creations reuse them.
        if (Constant.APP_TITLE_FONT == null)
        {
            Constant.APP_TITLE_FONT = Typeface.createFromAsset(getApplicationContext().getAssets(), "eurof.otf");
        }

        if (Constant.APP_FONT == null)
        {
            Constant.APP_FONT = Typeface.createFromAsset(getApplicationContext().getAssets(), "din1451alt.ttf");
        }

        // User state is reloaded from storage on each creation; isLogged, not isSet, decides the
        // adherent flag.
        mUser = new User();
        mUser.load(this.getApplicationContext());
        Log.d(LOG_TAG, "mUser: " + mUser.isSet());
        if (mUser.isLogged())
        {
            mIsAdherent = true;
        }

        // The hour check runs once here, so a screen left open past closing time keeps the layout
        // it started with.
        if (isCenterOpen())
        {
            // displayRecall must run before the service call so the TextViews exist when
            // onCallSuccess writes into them.
            displayRecall();
            if (mIsAdherent)
            {
                // Fetches the beneficiary list with the user's request; on success the main
                // beneficiary's names, phone and email prefill the form, which stays editable
                // before validation. On failure the fields are left as they are.
                new AsyncService(this, true, 0, "liste_benef", mUser.getRequest(), new IServiceCall()
                {
                    @Override
                    public void onCallSuccess(WSResponse response)
                    {
                        Log.d(LOG_TAG, "onCallSuccess response: " + response.toString());

                        Beneficiaries beneficiaries = new Beneficiaries();
                        beneficiaries.fromXml(response);
                        // For now we're interested only by the main beneficiary ...
                        Beneficiaries.Beneficiary mainBeneficiary = beneficiaries.getMainBeneficiary();


                        mFirstName.setText(mainBeneficiary.getFirstname());
                        mLastName.setText(mainBeneficiary.getLastname());
                        mPhone.setText(mainBeneficiary.getNumberMobileIfNotFix());
                        mEmail.setText(mainBeneficiary.getEmail());
                    }

                    @Override
                    public void onCallFail()
                    {

                    }
                }).execute();


            }

        }
        else
        {
            // Outside opening hours the form layout is never set, so the four field references
            // remain null.
            displayRecallEmail();
        }
    }

    private void displayRecall()
    {
        // setContentView must come before the findViewById calls below, which look up views in
        // this layout.
        setContentView(R.layout.content_recall);

        mLastName = (TextView)findViewById(R.id.recall_lastname);
        mFirstName = (TextView)findViewById(R.id.recall_firstname);
        mPhone = (TextView)findViewById(R.id.recall_phone);
        mEmail = (TextView)findViewById(R.id.recall_email);

        // tvIds and tvString are parallel arrays: label tvIds[i] gets string tvString[i], e.g.
        // index 4 pairs recall_answer_title with recall_answer_mandatory, so both must keep the
        // same length and order.
        int[] tvIds = new int[]
        {
                R.id.recall_lastname_title,
                R.id.recall_firstname_title,
                R.id.recall_phone_title,
                R.id.recall_email_title,
                R.id.recall_answer_title
        };

        int[] tvString = new int[]{
                R.string.recall_lastname,
                R.string.recall_firstname,
                R.string.recall_phone,
                R.string.recall_email,
                R.string.recall_answer_mandatory
        };

        int index = 0;

        // viewtitle is reused for each lookup: the heading gets the title font, the subtitle and
        // labels the body font.
        TextView viewtitle = (TextView)findViewById(R.id.recall_recall);
        viewtitle.setTypeface(Constant.APP_TITLE_FONT);

        viewtitle = (TextView)findViewById(R.id.recall_title);
        viewtitle.setTypeface(Constant.APP_FONT);

        for(int id : tvIds){

            viewtitle = (TextView)findViewById(id);
            // Html.fromHtml renders markup in the string resources, so labels can carry
            // formatting.
            viewtitle.setText(Html.fromHtml(getString(tvString[index])));
            viewtitle.setTypeface(Constant.APP_FONT);
            index++;
        }

        Button btnValidate = (Button)findViewById(R.id.recall_validate);
        btnValidate.setTypeface(Constant.APP_FONT);
        // Validation runs before any network work; only a form that passes checkFields starts a
        // SendCallTask, and each passing click starts a new one.
        btnValidate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkFields())
                {
                    new SendCallTask().execute();
                }
            }
        });
    }

    /**
     * Builds the out-of-hours screen, whose single button hands off to an email app instead of the
     * callback service.
     */
    private void displayRecallEmail()
    {
        setContentView(R.layout.content_recall_mail);

        // Same parallel-array pairing as the form screen: tvIds[i] is labelled with tvString[i].
        int[] tvIds = new int[]
        {
                R.id.recall_email_recall,
                R.id.recall_email_title,
                R.id.recall_email_ask,
                R.id.recall_email_horaire
        };

        int[] tvString = new int[]{
                R.string.recall_recall,
                R.string.recall_email_title,
                R.string.recall_email_ask,
                R.string.recall_email_horaire

        };

        int index = 0;

        for(int id : tvIds){

            TextView viewtitle = (TextView)findViewById(id);
            viewtitle.setText(Html.fromHtml(getString(tvString[index])));
            viewtitle.setTypeface(Constant.APP_FONT);
            index++;
        }

        Button btnMail = (Button)findViewById(R.id.recall_email_validate);
        btnMail.setTypeface(Constant.APP_FONT);
        btnMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adherents get a body naming them, which needs a fresh beneficiary fetch; others
                // get an empty-bodied message straight away.
                if (mIsAdherent)
                {
                    new AsyncService(RecallActivity.this, true, 0, "liste_benef", mUser.getRequest(), new IServiceCall()
                    {
                        @Override
                        public void onCallSuccess(WSResponse response)
                        {
                            Beneficiaries beneficiaries = new Beneficiaries();
                            beneficiaries.fromXml(response);
                            // For now we're interested only by the main beneficiary ...
                            Beneficiaries.Beneficiary mainBeneficiary = beneficiaries.getMainBeneficiary();
                            // Example body: "first last", newline, the member-number line, then a
                            // blank line for the user's own text.
                            StringBuffer emailText = new StringBuffer();

                            if (mIsAdherent)
                            {
                                emailText.append(mainBeneficiary.getFirstname());
                                emailText.append(" ");
                                emailText.append(mainBeneficiary.getLastname());
                                emailText.append("\n");
                                emailText.append("Numero adhérent: ");
                                emailText.append(mUser.getMemberNumber());
                                emailText.append("\n\n");
                            }

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the choices to apps that handle email
                            // messages.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{(mIsAdherent ? "adherent@insurer.example" : "contacts@insurer.example")});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recall_email_object));
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());
                            // createChooser makes the system show an app picker rather than
                            // silently using a default handler.
                            startActivity(Intent.createChooser(emailIntent, "Email..."));
                        }

                        // On a failed fetch no email intent is started.
                        @Override
                        public void onCallFail()
                        {

                        }
                    }).execute();

                }
                else
                {
                    // Non-adherents get no body text, so no beneficiary data is needed.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{(mIsAdherent ? "adherent@insurer.example" : "contacts@insurer.example")});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recall_email_object));
                    startActivity(Intent.createChooser(emailIntent, "Email..."));
                }


            }

        });

    }


    /**
     * Decides opening hours from the device clock in its default time zone: Monday to Friday 9:00
     * to 18:59, Saturday 9:00 to 16:29, Sunday closed. Examples: Saturday 16:29 gives hour 16,
     * minute 29, so open; Saturday 16:30 is closed; a weekday at 19:00 gives hour 19, outside
     * 9..18, so closed.
     */
    private boolean isCenterOpen()
    {
        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        int currentDay = rightNow.get(Calendar.DAY_OF_WEEK);
        int currentMin = rightNow.get(Calendar.MINUTE);

        Log.d(LOG_TAG,"currentHour: " + currentHour);
        Log.d(LOG_TAG,"currentDay: " + currentDay);
        Log.d(LOG_TAG,"currentMin: " + currentMin);

        /*
        If the current day is not sunday
         */
        if (currentDay != Calendar.SUNDAY)
        {
            /*
            If the current day is saturday
             */
            if (currentDay == Calendar.SATURDAY)
            {
                // Open from 9:00 to 16:30
                if (currentHour >= 9 && currentHour < 17)
                {
                    // Within Saturday's hour window 9..16, the 16th hour is cut off at minute 30.
                    if (currentHour == 16 && currentMin >= 30)
                    {
                        return false;
                    }
                    return true;
                }
            }
            else
            {
                // Open from 9:00 to 19:00
                if (currentHour >= 9 && currentHour < 19)
                {
                    return true;
                }
            }
        }
        // Sunday, and any hour outside the day's window, falls through to closed.
        return false;
    }

    /**
     * Checks fields in order and stops at the first failure, showing one toast for it. Last and
     * first name must be non-blank; phone and email are optional but must pass the Tools checks
     * when filled. Returns true only if every check passes.
     */
    private boolean checkFields()
    {
        if (mLastName.getText().toString().trim().equals(""))
        {
            Toast.makeText(getApplicationContext(), R.string.recall_check_last_name, Toast.LENGTH_SHORT).show();
        }
        else if (mFirstName.getText().toString().trim().equals(""))
        {
            Toast.makeText(getApplicationContext(), R.string.recall_check_first_name, Toast.LENGTH_SHORT).show();
        }
        else if (!mPhone.getText().toString().trim().equals("") && !Tools.isPhoneNumber(mPhone.getText().toString().trim()))
        {
            Toast.makeText(getApplicationContext(), R.string.recall_check_phone, Toast.LENGTH_SHORT).show();
        }
        else if (!mEmail.getText().toString().trim().equals("") && !Tools.isEmailValid(mEmail.getText().toString()))
        {
            Toast.makeText(getApplicationContext(), R.string.recall_check_email, Toast.LENGTH_SHORT).show();

        }
        else
        {
            return true;
        }

        return false;
    }

    /**
     * Sends the form to the callback service off the UI thread behind a progress dialog. In
     * onPostExecute, the result together with mNetworkAvailable and alternateMessage selects the
     * toast.
     */
    class SendCallTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Written in doInBackground and read in onPostExecute, which runs only after it returns.
         */
        private boolean mNetworkAvailable;
        private ProgressDialog mProgressDialog;
        private WSResponse response;
        /**
         * Set only when the service call throws, so a failure can be told apart from a missing
         * connection.
         */
        private boolean alternateMessage = false;

        public SendCallTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(RecallActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args)
        {
            // Connectivity is checked first so no request is built while offline; returning false
            // then leads to the no-network toast.
            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (!mNetworkAvailable)
            {
                return false;
            }

            try
            {
                // Values are sent as typed, without trimming, and blank optional fields go out as
                // empty strings.
                WSRequest request = new WSRequest();
                // For now we force the immediat booleen to yes
                request.add("IMMEDIAT", "oui");
                // The DISPONIBILITY is always empty, since the only option we choose is the IMMEDIAT
                request.add("DISPONIBILITE", "");
                request.add("NO_RAPPEL", mPhone.getText().toString());
                request.add("NOM", mLastName.getText().toString());
                request.add("PRENOM", mFirstName.getText().toString());
                request.add("EMAIL", mEmail.getText().toString());
                // STATUT carries the adherent or prospect label chosen from mIsAdherent.
                request.add("STATUT", mIsAdherent ? "adhérent" : "prospect");

                // response is stored only when the call returns normally; any exception skips it
                // and goes to the catch below.
                response = WService.getInstance().call("ContactWebcallback", request);
            }
            catch (Exception e)
            {
                alternateMessage = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Dismissed first so the dialog never outlives the task, whatever the outcome.
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }

            if (!mNetworkAvailable)
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
            }
            else
            {
                if (result)
                {
                    // isSuccess is tested first, so getErrorMessage is consulted only on failure;
                    // a failure with an empty message still takes the success branch below.
                    if (!response.isSuccess() && !response.getErrorMessage().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.recall_status_ok, Toast.LENGTH_LONG).show();
                        // The screen closes only here, so after an error the entered data stays
                        // for another try.
                        finish();
                    }
                }
                else
                {
                    // Reached only after an exception, since the offline case is handled above, so
                    // alternateMessage is true and the generic error is shown.
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(alternateMessage ? R.string.error_generic : R.string.error_no_network), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
