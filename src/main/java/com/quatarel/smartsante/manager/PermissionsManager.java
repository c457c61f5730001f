/*
 * Wraps Android runtime permission checks. Each public check method maps a permission, sometimes
 * chosen by a boolean flag, to a fixed request code and passes both to the private
 * checkPermission. That method returns true at once when the permission is already held. Otherwise
 * it returns false and starts an asynchronous request, sometimes after an explanation dialog.
 * Callers must therefore treat false as pending and learn the outcome through the activity's
 * permission-result callback, matching the request code against the constants below. Every public
 * method comes in two overloads, with and without an explanation resource id.
 */
package com.quatarel.smartsante.manager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.utils.DisplayUtils;

public class PermissionsManager {

    // Request code is a 3 digit number :
    // 1st digit = Permission Groups :
    //      1. CALENDAR
    //      2. CAMERA
    //      3. CONTACTS (READ, WRITE, GET_ACCOUNTS)
    //      4. LOCATION (FINE & COARSE)
    //      5. RECORD_AUDIO
    //      6. PHONE (PHONE_STATE, CALL_PHONE, CALL_LOG, ADD_VOICEMAIL, USE_SIP, PROCESS_OUTGOING_CALLS)
    //      7. BODY_SENSORS
    //      8. SMS (SEND_SMS, RECEIVE_SMS, READ_SMS, RECEIVE_WAP_PUSH, RECEIVE_MMS)
    //      9. STORAGE (READ & WRITE)
    // 2nd digit = 0
    // 3rd digit = Sequential number within the group

    public static final int REQUEST_CODE_READ_CALENDAR = 101;
    /**
     * The write code is the second in the calendar group, so a result callback that sees 102 knows
     * the write permission was requested, not the read one.
     */
    public static final int REQUEST_CODE_WRITE_CALENDAR = 102;

    public static final int REQUEST_CODE_READ_CONTACTS = 301;
    public static final int REQUEST_CODE_WRITE_CONTACTS = 302;

    /**
     * GET_ACCOUNTS shares group 3 with the contacts permissions and takes the next sequence number
     * after the two contacts codes.
     */
    public static final int REQUEST_CODE_GET_ACCOUNTS = 303;

    /**
     * Camera is group 2; the constants are declared out of group order, but the codes still follow
     * the three-digit scheme.
     */
    public static final int REQUEST_CODE_CAMERA = 201;

    public static final int REQUEST_CODE_FINE_LOCATION = 401;
    public static final int REQUEST_CODE_COARSE_LOCATION = 402;

    public static final int REQUEST_CODE_RECORD_AUDIO = 501;

    /**
     * The phone group uses 601 to 607 in the header's order, with the call log split into read
     * (603) and write (604).
     */
    public static final int REQUEST_CODE_READ_PHONE_STATE = 601;
    public static final int REQUEST_CODE_CALL_PHONE = 602;
    public static final int REQUEST_CODE_READ_CALL_LOG = 603;
    public static final int REQUEST_CODE_WRITE_CALL_LOG = 604;
    public static final int REQUEST_CODE_ADD_VOICEMAIL = 605;
    public static final int REQUEST_CODE_USE_SIP = 606;
    public static final int REQUEST_CODE_PROCESS_OUTGOING_CALLS = 607;

    /**
     * SMS codes 801 to 805 follow the header's order, with READ_SMS at 803 between the receive
     * codes.
     */
    public static final int REQUEST_CODE_SEND_SMS = 801;
    public static final int REQUEST_CODE_RECEIVE_SMS = 802;
    public static final int REQUEST_CODE_READ_SMS = 803;
    public static final int REQUEST_CODE_RECEIVE_WAP_PUSH = 804;
    public static final int REQUEST_CODE_RECEIVE_MMS = 805;

    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 901;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 902;

    /**
     * Body sensors is group 7 and has a single code.
     */
    public static final int REQUEST_CODE_BODY_SENSORS = 701;

    /**
     * Tag for the debug log lines written on each check.
     */
    private static final String LOG_TAG = PermissionsManager.class.getSimpleName();

    /**
     * Short form used when no explanation is wanted: -1 is the sentinel that stops checkPermission
     * from showing a dialog.
     */
    private static boolean checkPermission(final Activity activity, final String permission, final int permissionRequestCode) {
        return checkPermission(activity, permission, permissionRequestCode, -1);
    }

    /**
     * @return true if permission is granted, false if permission is denied
     */
    private static boolean checkPermission(final Activity activity, final String permission, final int permissionRequestCode, int permissionExplanation) {
        // Starts as false, so both not-granted paths report false, including while the explanation
        // dialog is still open.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "Permission (" + permission + ") isn't GRANTED !");
            // The dialog appears only when the system says a rationale should be shown and the
            // caller gave an explanation. With -1, or when no rationale is due, the request goes
            // straight out.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && permissionExplanation != -1) {
                // The explanation id is passed to DisplayUtils.displayDialog along with
                // R.string.permission and R.string.ok. The request is sent only from the button's
                // click handler, so this method has already returned false by the time the user
                // answers.
                DisplayUtils.displayDialog(activity, R.string.permission, permissionExplanation, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(activity, permission, permissionRequestCode);
                    }

                }, false);
            } else {
                // Also reached when a rationale is due but no explanation was given, so the system
                // prompt is shown without any text from the app.
                requestPermission(activity, permission, permissionRequestCode);
            }
        } else {
            Log.d(LOG_TAG, "Permission (" + permission + ") is GRANTED !");
            // Only an already granted permission yields true; in this case no request is made and
            // the request code goes unused.
            result = true;
        }
        return result;
    }

    /**
     * Requests a single permission per call, so the result callback's arrays hold one entry tied
     * to permissionRequestCode.
     */
    private static void requestPermission(Activity activity, String permission, int permissionRequestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionRequestCode);
    }

    // Calendar permissions

    public static boolean checkCalendarPermission(Activity activity, boolean readRequest) {
        // readRequest picks the permission and its code together: true gives READ_CALENDAR with
        // 101, and false gives WRITE_CALENDAR with 102. Keeping the two ternaries in step is what
        // lets the callback tell them apart.
        String permission = readRequest ?
                Manifest.permission.READ_CALENDAR :
                Manifest.permission.WRITE_CALENDAR;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CALENDAR :
                REQUEST_CODE_WRITE_CALENDAR;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Same mapping as above, but forwards the explanation id so a rationale dialog can be shown
     * before asking again.
     */
    public static boolean checkCalendarPermission(Activity activity, boolean readRequest, int permissionExplanation) {
        String permission = readRequest ?
                Manifest.permission.READ_CALENDAR :
                Manifest.permission.WRITE_CALENDAR;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CALENDAR :
                REQUEST_CODE_WRITE_CALENDAR;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Contacts permissions

    public static boolean checkContactsPermission(Activity activity, boolean readRequest) {
        // readRequest true asks for READ_CONTACTS under 301; false asks for WRITE_CONTACTS under
        // 302.
        String permission = readRequest ?
                Manifest.permission.READ_CONTACTS :
                Manifest.permission.WRITE_CONTACTS;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CONTACTS :
                REQUEST_CODE_WRITE_CONTACTS;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Forwards the explanation id with the same read/write contacts mapping.
     */
    public static boolean checkContactsPermission(Activity activity, boolean readRequest, int permissionExplanation) {
        String permission = readRequest ?
                Manifest.permission.READ_CONTACTS :
                Manifest.permission.WRITE_CONTACTS;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CONTACTS :
                REQUEST_CODE_WRITE_CONTACTS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * Separate from the contacts flag because GET_ACCOUNTS has its own code, 303, rather than a
     * boolean choice.
     */
    public static boolean checkGetAccountsPermission(Activity activity) {
        String permission = Manifest.permission.GET_ACCOUNTS;
        int requestCode = REQUEST_CODE_GET_ACCOUNTS;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkGetAccountsPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.GET_ACCOUNTS;
        int requestCode = REQUEST_CODE_GET_ACCOUNTS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Camera permissions

    public static boolean checkCameraPermission(Activity activity) {
        // Camera has no read/write variant, so the code is always 201.
        String permission = Manifest.permission.CAMERA;
        int requestCode = REQUEST_CODE_CAMERA;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * With an explanation, a rationale dialog comes first when the system asks for one, followed
     * by the same 201 request.
     */
    public static boolean checkCameraPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.CAMERA;
        int requestCode = REQUEST_CODE_CAMERA;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Location permissions

    public static boolean checkLocationPermission(Activity activity, boolean fine) {
        // fine true requests ACCESS_FINE_LOCATION with 401; false requests ACCESS_COARSE_LOCATION
        // with 402.
        String permission = fine ?
                Manifest.permission.ACCESS_FINE_LOCATION :
                Manifest.permission.ACCESS_COARSE_LOCATION;
        int requestCode = fine ?
                REQUEST_CODE_FINE_LOCATION :
                REQUEST_CODE_COARSE_LOCATION;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Same fine/coarse choice; the dialog appears only if a rationale is due for the chosen
     * permission.
     */
    public static boolean checkLocationPermission(Activity activity, boolean fine, int permissionExplanation) {
        String permission = fine ?
                Manifest.permission.ACCESS_FINE_LOCATION :
                Manifest.permission.ACCESS_COARSE_LOCATION;
        int requestCode = fine ?
                REQUEST_CODE_FINE_LOCATION :
                REQUEST_CODE_COARSE_LOCATION;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Microphone permissions

    public static boolean checkRecordAudioPermission(Activity activity) {
        // Audio recording uses the single code 501.
        String permission = Manifest.permission.RECORD_AUDIO;
        int requestCode = REQUEST_CODE_RECORD_AUDIO;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkRecordAudioPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.RECORD_AUDIO;
        int requestCode = REQUEST_CODE_RECORD_AUDIO;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Phone permissions

    /**
     * Allows read only access to phone state, including the phone number of the device,
     * current cellular network information, the status of any ongoing calls,
     * and a list of any PhoneAccounts registered on the device.
     */
    public static boolean checkReadPhoneStatePermission(Activity activity) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        int requestCode = REQUEST_CODE_READ_PHONE_STATE;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Still reports false on the first call whenever the permission is missing, whether or not a
     * dialog is shown.
     */
    public static boolean checkReadPhoneStatePermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        int requestCode = REQUEST_CODE_READ_PHONE_STATE;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * CALL_PHONE maps to 602, the second code of the phone group.
     */
    public static boolean checkCallPhonePermission(Activity activity) {
        String permission = Manifest.permission.CALL_PHONE;
        int requestCode = REQUEST_CODE_CALL_PHONE;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkCallPhonePermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.CALL_PHONE;
        int requestCode = REQUEST_CODE_CALL_PHONE;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * readRequest selects READ_CALL_LOG with 603 or WRITE_CALL_LOG with 604.
     */
    public static boolean checkCallLogPermission(Activity activity, boolean readRequest) {
        String permission = readRequest ?
                Manifest.permission.READ_CALL_LOG :
                Manifest.permission.WRITE_CALL_LOG;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CALL_LOG :
                REQUEST_CODE_WRITE_CALL_LOG;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkCallLogPermission(Activity activity, boolean readRequest, int permissionExplanation) {
        String permission = readRequest ?
                Manifest.permission.READ_CALL_LOG :
                Manifest.permission.WRITE_CALL_LOG;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_CALL_LOG :
                REQUEST_CODE_WRITE_CALL_LOG;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * The voicemail, SIP and outgoing-call checks each use one fixed code: 605, 606 and 607.
     */
    public static boolean checkAddVoicemailPermission(Activity activity) {
        String permission = Manifest.permission.ADD_VOICEMAIL;
        int requestCode = REQUEST_CODE_ADD_VOICEMAIL;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkAddVoicemailPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.ADD_VOICEMAIL;
        int requestCode = REQUEST_CODE_ADD_VOICEMAIL;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    public static boolean checkUseSIPPermission(Activity activity) {
        String permission = Manifest.permission.USE_SIP;
        int requestCode = REQUEST_CODE_USE_SIP;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkUseSIPPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.USE_SIP;
        int requestCode = REQUEST_CODE_USE_SIP;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * The CALL_PHONE permission permits the app to initiate a call without going through the
     * Dialer user interface for the user to confirm the call.
     * To intercept calls and change the phone number, PROCESS_OUTGOING_CALLS is needed.
     */
    public static boolean checkProcessOutgoingCallsPermission(Activity activity) {
        String permission = Manifest.permission.PROCESS_OUTGOING_CALLS;
        int requestCode = REQUEST_CODE_PROCESS_OUTGOING_CALLS;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkProcessOutgoingCallsPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.PROCESS_OUTGOING_CALLS;
        int requestCode = REQUEST_CODE_PROCESS_OUTGOING_CALLS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Body sensors permissions

    public static boolean checkBodySensorsPermission(Activity activity) {
        String permission = Manifest.permission.BODY_SENSORS;
        int requestCode = REQUEST_CODE_BODY_SENSORS;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Sensors are requested under 701, with a rationale dialog when an explanation is given and a
     * rationale is due.
     */
    public static boolean checkBodySensorsPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.BODY_SENSORS;
        int requestCode = REQUEST_CODE_BODY_SENSORS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // SMS permissions

    public static boolean checkSendReceiveSMSPermission(Activity activity, boolean sendRequest) {
        // sendRequest false selects RECEIVE_SMS (802), not READ_SMS; reading messages has its own
        // method with code 803.
        String permission = sendRequest ?
                Manifest.permission.SEND_SMS :
                Manifest.permission.RECEIVE_SMS;
        int requestCode = sendRequest ?
                REQUEST_CODE_SEND_SMS :
                REQUEST_CODE_RECEIVE_SMS;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Same send/receive mapping, forwarding the explanation id.
     */
    public static boolean checkSendReceiveSMSPermission(Activity activity, boolean sendRequest, int permissionExplanation) {
        String permission = sendRequest ?
                Manifest.permission.SEND_SMS :
                Manifest.permission.RECEIVE_SMS;
        int requestCode = sendRequest ?
                REQUEST_CODE_SEND_SMS :
                REQUEST_CODE_RECEIVE_SMS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    public static boolean checkReadSMSPermission(Activity activity) {
        String permission = Manifest.permission.READ_SMS;
        int requestCode = REQUEST_CODE_READ_SMS;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkReadSMSPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.READ_SMS;
        int requestCode = REQUEST_CODE_READ_SMS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    /**
     * WAP push and MMS receipt each have their own fixed code, 804 and 805.
     */
    public static boolean checkReceiveWapPushPermission(Activity activity) {
        String permission = Manifest.permission.RECEIVE_WAP_PUSH;
        int requestCode = REQUEST_CODE_RECEIVE_WAP_PUSH;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkReceiveWapPushPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.RECEIVE_WAP_PUSH;
        int requestCode = REQUEST_CODE_RECEIVE_WAP_PUSH;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    public static boolean checkReceiveMMSPermission(Activity activity) {
        String permission = Manifest.permission.RECEIVE_MMS;
        int requestCode = REQUEST_CODE_RECEIVE_MMS;
        return checkPermission(activity, permission, requestCode);
    }

    public static boolean checkReceiveMMSPermission(Activity activity, int permissionExplanation) {
        String permission = Manifest.permission.RECEIVE_MMS;
        int requestCode = REQUEST_CODE_RECEIVE_MMS;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

    // Storage permissions

    public static boolean checkExternalStoragePermission(Activity activity, boolean readRequest) {
        // readRequest true asks for READ_EXTERNAL_STORAGE under 901; false asks for
        // WRITE_EXTERNAL_STORAGE under 902.
        String permission = readRequest ?
                Manifest.permission.READ_EXTERNAL_STORAGE :
                Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_EXTERNAL_STORAGE :
                REQUEST_CODE_WRITE_EXTERNAL_STORAGE;
        return checkPermission(activity, permission, requestCode);
    }

    /**
     * Any value other than -1 counts as an explanation, so callers who want no dialog should use
     * the two-argument form instead of passing a placeholder id.
     */
    public static boolean checkExternalStoragePermission(Activity activity, boolean readRequest, int permissionExplanation) {
        String permission = readRequest ?
                Manifest.permission.READ_EXTERNAL_STORAGE :
                Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int requestCode = readRequest ?
                REQUEST_CODE_READ_EXTERNAL_STORAGE :
                REQUEST_CODE_WRITE_EXTERNAL_STORAGE;
        return checkPermission(activity, permission, requestCode, permissionExplanation);
    }

}
