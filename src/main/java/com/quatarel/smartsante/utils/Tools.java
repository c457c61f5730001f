/*
 * Static helpers for an Android app's screens: reading and writing text in views by resource id,
 * validating email, phone and numeric input, parsing and formatting dates in the dd/MM/yyyy
 * pattern, checking network state, and building themed alert dialogs for messages, deletes and
 * phone calls. Every dialog here is built from getAlertDialog, so its theme applies to all of
 * them. The call and email helpers hand off to other activities through intents, and a call starts
 * only when PermissionsManager reports the phone permission. The class has no fields, so its
 * methods can be called in any order.
 */
package com.quatarel.smartsante.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.manager.PermissionsManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    /**
     * Hides the soft keyboard of the window that holds view; the flag value 0 asks for no special
     * hide conditions.
     */
    public static void closeKeyboard(Context c, View view){
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @SuppressLint("NewApi")
    public static AlertDialog.Builder getAlertDialog(Context context) {
        AlertDialog.Builder builder;

        // On API level 11 and above the builder takes the app's exit-dialog theme; older levels
        // get the default theme, because the two-argument constructor does not exist there.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){

            builder = new AlertDialog.Builder(context, R.style.Theme_ExitDialog);
        }
        else
            builder = new AlertDialog.Builder(context);

        return builder;
    }

    public static boolean isConnected(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all, so it counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static boolean isConnectedFast(Context c){

        boolean connected = false;

        ConnectivityManager cm =
                (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()){
            TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = networkInfo.getType();
            int networkSubType = networkInfo.getSubtype();

            // Only Wi-Fi, or a mobile link whose subtype is UMTS and which is not roaming, counts
            // as fast. For example, a non-roaming LTE connection returns false because its subtype
            // is not UMTS.
            connected = (networkType == ConnectivityManager.TYPE_WIFI) ||
                    ((networkType == ConnectivityManager.TYPE_MOBILE) && (networkSubType == TelephonyManager.NETWORK_TYPE_UMTS) && (!tm.isNetworkRoaming()));
        }

        return connected;
    }
    public static  boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isPhoneNumber(String numberStr) {
        // The length must be 10 or 12, and a 12-character string must begin with "+". After a
        // leading "+" is dropped, the rest must be all digits. "0612345678" and "+33612345678"
        // pass, and "612345678" fails on length.
        if(numberStr.length() != 10 && numberStr.length() != 12)
            return false;

        if(numberStr.length() == 12 && !numberStr.startsWith("+"))
            return false;

        String sub = numberStr;
        if(sub.startsWith("+"))
            sub = numberStr.substring(1);

        return TextUtils.isDigitsOnly(sub);
    }
    public static boolean isPhoneStartValid(String numberStr, String... prefixes) {

        String sub = "";
        // Reads the character at index 3 of a 12-character number and at index 1 otherwise;
        // "+33612345678" and "0612345678" both give "6". A string shorter than two characters
        // makes substring throw.
        if(numberStr.length() == 12)
        {
            sub = numberStr.substring(3,4);
        }
        else
        {
            sub = numberStr.substring(1,2);
        }

        // Each prefix is compared with the whole one-character string, so a prefix of two or more
        // characters never matches.
        for (String prefix : prefixes)
            if(sub.equals(prefix))
                return true;

        return false;
    }

    public static View setText(Activity activity, int idTxt, String text) {
        View view;

        // Tries an EditText cast first; if the id belongs to another view type the cast throws,
        // and the TextView branch sets the text instead. Returns null when no view has that id.
        try {
            view = (EditText) activity.findViewById(idTxt);
            if(view != null)
                ((EditText)view).setText(text);

        } catch (ClassCastException cce) {
            view = (TextView) activity.findViewById(idTxt);
            if(view != null)
                ((TextView)view).setText(text);
        }

        return view;
    }
    public static View setText(View v, int idTxt, String text) {

        // Unlike the Activity version, this looks the id up inside v and uses instanceof checks,
        // so a view that holds no text is returned unchanged.
        View view = v.findViewById(idTxt);

        try{
            if (view instanceof EditText)
                ((EditText) view).setText(text);
            if (view instanceof TextView)
                ((TextView) view).setText(text);


        } catch (ClassCastException e) {

        }

        return view;
    }
    public static View setText(View v, int idTxt, String text, Typeface font) {

        // The font is applied to whatever view setText found, with no check of its type.
        View view = setText(v, idTxt, text);
        FontHelper.setFont(view, font);

        return view;
    }
    public static View setText(Activity activity, int idTxt, String text, Typeface font) {

        // Same steps as the View version above, with the lookup done on the activity.
        View view = setText(activity, idTxt, text);
        FontHelper.setFont(view, font);

        return view;
    }

    public static String getText(Activity activity, int idTxt) {

        String text = "";

        View view = activity.findViewById(idTxt);

        // A missing id, or a view of any other type, gives an empty string; a Spinner gives the
        // toString of its selected item.
        if(view instanceof EditText)
            text = ((EditText) view).getText().toString();
        else if(view instanceof TextView)
            text = ((TextView)view).getText().toString();
        else if(view instanceof Spinner)
            text = ((Spinner)view).getSelectedItem().toString();

        return text;
    }
    public static int getInt(Activity activity, int idTxt) {
        String s_result = getText(activity, idTxt);

        int result = 0;
        // Any parse failure, such as empty text or "12.5", yields 0, so a failure can't be told
        // apart from a real zero.
        try {
            result = Integer.parseInt(s_result);
        }
        catch(Exception e){}

        return result;
    }
    public static String getEditText(Activity activity, int idEditText){

        String textReturn = "";
        EditText edtTxt;
        edtTxt = (EditText) activity.findViewById(idEditText);
        if(edtTxt != null) {
            textReturn = edtTxt.getText().toString();
        }

        return textReturn;
    }
    public static boolean isEditTextEmpty(Activity activity, int idEditText) {
        EditText edtTxt;
        edtTxt = (EditText) activity.findViewById(idEditText);
        // A missing view counts as empty; text made only of spaces does not.
        return edtTxt != null ? edtTxt.getText().toString().equals("") : true;
    }

    public static Calendar parseDate(String date)
    {
        SimpleDateFormat dFormat;
        // SimpleDateFormat is lenient by default, so "32/01/2020" rolls over to 01/02/2020 instead
        // of failing.
        dFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        Date dateConvert;
        try
        {
            // On unparsable input the exception is swallowed and the calendar keeps the current
            // date and time; tryParseDate tells which case applies.
            dateConvert = dFormat.parse(date);
            calendar.setTime(dateConvert);
        } catch (Exception ex)
        {
        }
        return calendar;
    }

    public static String getDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }
    public static String getDate(String mask) {
        // The mask uses android.text.format.DateFormat patterns and is applied to the current
        // time.
        CharSequence s  = DateFormat.format(mask, Calendar.getInstance());
        return s.toString();
    }

    public static boolean tryParseDate(String date)
    {
        SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy");
        boolean res = true;
        Calendar calendar = Calendar.getInstance();
        Date dateConvert;

        try
        {
            // Runs the same lenient parse as parseDate and reports only whether it succeeded; the
            // calendar is discarded.
            dateConvert = dFormat.parse(date);
            calendar.setTime(dateConvert);
        }
        catch (Exception ex)
        {
            res = false;
        }
        return res;
    }

    public static String getDecimal(Double value){
        // Always gives two decimals and at least one integer digit, rounding half-even, with the
        // separator of the default locale: 3.14159 gives "3.14" and 2.5 gives "2.50".
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(value);
    }

    /**
     * Same steps as closeKeyboard.
     */
    public static void hideKeyboard(Context c, View view) {
        InputMethodManager imm = (InputMethodManager)c.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isTextValueNumeric(Activity activity, int id) {
        boolean result = false;

        try
        {
            // A missing view, or a view that isn't an EditText, lands in the catch and counts as
            // not numeric.
            EditText edittext = (EditText) activity.findViewById(id);
            result =  isTextValueNumeric(edittext.getText().toString());
        }
        catch(Exception e){}

        return result;
    }
    public static boolean isTextValueNumeric(String value){
        boolean result = false;

        try
        {
            // parseDouble trims spaces and accepts forms such as "1e3" and "NaN", so these count
            // as numeric; null and "" do not.
            Double.parseDouble(value);
            result = true;
        }
        catch(Exception e){}

        return result;
    }

    /**
     * A single-button alert; the null listener only dismisses the dialog.
     */
    public static void dialog(Activity activity, String message){
        getAlertDialog(activity)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,null)
                .show();
    }
    public static void launchCall(final Activity activity, final String number, String text){
        // A null or empty number shows an error dialog instead of asking for confirmation.
        if(number == null || number.equals("")){
            dialog(activity, activity.getString(R.string.error_phone_not_valid));
        }
        else{
            // With no custom text, the message is the ds_call_confirm string with the number put
            // in.
            if(text == null || text.equals(""))
                text = String.format(activity.getString(R.string.ds_call_confirm), number);

            getAlertDialog(activity)
                    .setTitle("Confirmation")
                    .setMessage(text)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String call = "tel:"+ number;
                            // ACTION_CALL dials without the dialer screen and needs the CALL_PHONE
                            // permission, asked for here when not yet granted.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(call));
                            // The intent starts only when the check returns true; otherwise this
                            // tap ends without a call.
                            if (PermissionsManager.checkCallPhonePermission(activity))
                                activity.startActivity(intent);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }
    public static void launchCall(final Activity activity, String[] displayData, final String[] dialData){

        getAlertDialog(activity)
                .setTitle("Appeler?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(displayData, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String call = "tel:"+ dialData[which];
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(call));
                        if (PermissionsManager.checkCallPhonePermission(activity))
                            activity.startActivity(intent);
                    }
                })
                .show();
    }
    public static int getScreenWidth(Context c){
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Raw width in pixels from the older Display accessor; getScreenHeight reads the height
        // the same way.
        @SuppressWarnings("deprecation")
        int result = display.getWidth();
        return  result;
    }
    public static int getScreenHeight(Context c){
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int result = display.getHeight();
        return  result;
    }
    public static int getStatusBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager  wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);


        int height;

        // Returns a fixed height from Constant for the density bucket instead of measuring the
        // bar. Any other density, such as xhdpi, falls back to the medium value.
        switch(metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_HIGH:
                height = Constant.HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                height = Constant.MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_LOW:
                height = Constant.LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            default:
                height = Constant.MEDIUM_DPI_STATUS_BAR_HEIGHT;
        }

        return height;
    }

    public static void email(Context context, String subject, String emailtext, List<String> pathFileList){

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // Every attachment is declared as XML, and the chooser below lets the user pick the app
        // that sends it.
        emailIntent.setType("text/xml");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);

        // A null list sends no attachments. Paths are relative to external storage, and a file
        // that doesn't exist is skipped without notice, so the list sent may be empty.
        if(pathFileList != null)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for(String file : pathFileList)
            {
                File fileIn = new File(Environment.getExternalStorageDirectory(), file);

                if(fileIn.exists())
                {
                    Uri u = Uri.fromFile(fileIn);
                    uris.add(u);
                }
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
        }

        context.startActivity(Intent.createChooser(emailIntent, "Envoyer l'email..."));
    }

    public static AlertDialog getDeleteConfirmDialog(Activity activity, DialogInterface.OnClickListener yesButtonListener) {
        // The dialog is created but not shown; the caller shows it, and yesButtonListener does the
        // delete.
        return getAlertDialog(activity).setMessage(activity.getString(R.string.cs_confirm_delete)).setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.yes,yesButtonListener).create();
    }

    public static void goDownloadMaMatmut(Activity activity){
        // Opens a fixed store page with whatever app handles ACTION_VIEW for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fr.matmut.app.mamatmut"));
        activity.startActivity(browserIntent);
    }

    public static boolean appHasExpired(){
        boolean result          = false;
        // The limit is in seconds since the epoch, so the current time in milliseconds is divided
        // by 1000 before the comparison. Once the limit is reached, the result stays true.
        long timeStampLimit     = 1554076800;

        Calendar calendar       = Calendar.getInstance();
        long actualTimeStamp    = calendar.getTimeInMillis()/1000;

        if(actualTimeStamp >= timeStampLimit) {
            result = true;
        }
        return result;
    }

}
