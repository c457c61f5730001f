/*
 * Drives the home screen. onCreate checks the location and storage permissions, wires each tile to
 * its feature screen and registers a foreground listener. When the app comes back to the
 * foreground, that listener runs checkMessages. If a local user is stored, checkMessages calls the
 * VosMessages web service on a background task and lists the returned messages in a dialog whose
 * rows can open follow-up screens. The permission flags set at startup are updated by
 * onRequestPermissionsResult and gate the around-me tile. checkMode shows the dev label whenever
 * Constant.IS_PROD is false.
 */
package com.quatarel.smartsante;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.activity.autourDeMoi.AroundMeActivity;
import com.quatarel.smartsante.activity.carnetSante.HealthActivity;
import com.quatarel.smartsante.activity.devisSante.QuoteActivity;
import com.quatarel.smartsante.activity.monEspace.AccountActivity;
import com.quatarel.smartsante.activity.monEspace.InfosPersoActivity;
import com.quatarel.smartsante.activity.monEspace.LoginActivity;
import com.quatarel.smartsante.activity.monEspace.SendPiecesActivity;
import com.quatarel.smartsante.activity.options.LegalActivity;
import com.quatarel.smartsante.activity.options.OptionActivity;
import com.quatarel.smartsante.activity.urgence.EmergencyActivity;
import com.quatarel.smartsante.manager.PermissionsManager;
import com.quatarel.smartsante.model.pojo.AlertMessage;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.WService;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.CustomListDialogFragment;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.XmlTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeActivity extends FragmentActivity {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code used by checkLocationPermission. Its answer is handled in the matching case of
     * onRequestPermissionsResult.
     */
    final static int REQUEST_CODE_LOCATION = 1000;
    /**
     * Request code for the combined location and storage request that checkMultiplePermission
     * makes at startup.
     */
    final static int REQUEST_CODE_MULTIPLE = 2000;
    /**
     * Set from the current grant state at startup, then overwritten when a permission result
     * arrives. The around-me tile reads it at click time.
     */
    private boolean mHasLocationPermission;
    private boolean mHasStoragePermission;
    private TextView devEnable;
    private boolean loaded = false;
    /**
     * Kept so onDestroy can remove the same instance that onCreate added to ActivityLifecycle.
     */
    private ActivityLifecycle.Listener mForegroundListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can run before the layout exists because it only reads grant states and may start the
        // system request. Its answer comes back later through onRequestPermissionsResult.
        checkMultiplePermission();
        setContentView(R.layout.content_home);
        // Must come after setContentView, since checkMode looks up the dev label in the inflated
        // layout.
        checkMode();
        StatManager.sendStat("Accueil");//analytic
        View moBtn = findViewById(R.id.btn_mo);
        moBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               User user = new User();
                // A stored user that loads opens the account screen, and otherwise the login
                // screen opens. Both use request code 1, so a successful return refreshes the dev
                // label in onActivityResult.
                if(user.load(getApplicationContext())){
                    Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                    startActivityForResult(intent, 1);
                }else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        View dsBtn = findViewById(R.id.btn_ds);
        dsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), QuoteActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        View urBtn = findViewById(R.id.btn_ur);
        urBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EmergencyActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        View csBtn = findViewById(R.id.btn_cs);
        csBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HealthActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        View amBtn = findViewById(R.id.btn_am);
        amBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag when tapped, so a grant given after startup takes effect without
                // restarting the activity.
                if (mHasLocationPermission) {
                    Intent intent = new Intent(getApplicationContext(), AroundMeActivity.class);
                    startActivity(intent);
                }
                else {
                    new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("Localisation")
                            .setMessage("Vous devez autoriser la localisation pour accéder à cette fonctionnalité")
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Tapping OK asks again. If the user has granted the permission in
                                // the meantime, checkLocationPermission just sets the flag to true
                                // and makes no new request.
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ask for the location permission again
                                    checkLocationPermission();
                                }
                            })
                            .show();

                }
            }
        });
        // RECALL
        Button recallBtn = (Button) this.findViewById(R.id.btn_recall);
        // The title font is loaded once in QuatarelApp.initApp and shared through Constant.
        recallBtn.setTypeface(Constant.APP_TITLE_FONT);
        recallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(getApplicationContext(), RecallActivity.class);
                startActivityForResult(intent, 1);
            }

        });
        // OPTIONS
        TextView optionTV = (TextView) this.findViewById(R.id.btn_options);
        optionTV.setTypeface(Constant.APP_TITLE_FONT);
        optionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                startActivity(new Intent(HomeActivity.this, OptionActivity.class));
            }

        });
        // MENTIONS LEGALE
        TextView mentionTV = (TextView) this.findViewById(R.id.btn_mentions);
        mentionTV.setTypeface(Constant.APP_TITLE_FONT);
        mentionTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                startActivity(new Intent(HomeActivity.this, LegalActivity.class));
            }

        });

        loaded = true;
        StatManager.sendXiti(this, "", "accueil");
        // The migration banner calls the same download helper in Tools as the download button of
        // MigrationActivity.
        findViewById(R.id.home_migration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.goDownloadMaMatmut(HomeActivity.this);
            }
        });

        // Bind to know when the application becomes foreground, until onDestroy unbinds
        ActivityLifecycle.get().addListener(mForegroundListener = new ActivityLifecycle.Listener() {
            @Override
            public void onBecameForeground() {
                // Both run whenever ActivityLifecycle reports a return to the foreground, so
                // messages are fetched again and the dev label is re-evaluated on each such
                // return.
                checkMessages();
                checkMode();
            }

            @Override
            public void onBecameBackground() {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops ActivityLifecycle from calling back into this destroyed
        // activity.
        ActivityLifecycle.get().removeListener(mForegroundListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen launched for a result here uses request code 1, so any of them finishing
        // with RESULT_OK re-runs checkMode. Other results are ignored.
        if(requestCode==1 && resultCode==RESULT_OK){
            checkMode();
        }
    }

    /**
     * Looks the label up again on each call, and the null check covers a layout that lacks it.
     * IS_PROD set to true hides the label with GONE, so it takes no space.
     */
    private void checkMode(){
        devEnable = (TextView) findViewById(R.id.dev_enable);
        if(devEnable!=null) {
            devEnable.setVisibility(Constant.IS_PROD?View.GONE:View.VISIBLE);
        }
    }

    private void checkMessages(){
        // check local user
        User user = new User();
        // Without a stored user there is no member number to query, so no request is sent and
        // nothing is shown.
        if(user.load(this)){
            new CheckMessagesTask(user).execute();
        }
    }
    /**
     * An inner class rather than a static one, so it can reach the activity's context, fragment
     * manager and startActivity when it finishes on the UI thread.
     */
    class CheckMessagesTask extends AsyncTask<Void,Void,Boolean> {

        private User user;
        private WSResponse mResponse;
        private boolean alternateMessage = false;
        /**
         * False means the device was offline. onPostExecute then returns without a toast or a
         * dialog.
         */
        private boolean mNetworkAvailable;

        public CheckMessagesTask(User localUser){
            this.user = localUser;
        }
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if(!mNetworkAvailable){
                return false;
            }

            // The request carries only two parameters: the stored user's member number and the
            // fixed origin SMARTPHONE.
            WSRequest request = new WSRequest();
            request.add("numadh", user.getMemberNumber());
            request.add("provenance", "SMARTPHONE");
            // mResponse may be null, so onPostExecute checks it before use. A failed call shows
            // the generic error instead.
            try {
                // Any exception thrown by the call sets alternateMessage, so the failure toast
                // uses the generic error text.
                mResponse = WService.getInstance().call("VosMessages", request);
            } catch (Exception e) {
                alternateMessage = true;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(!mNetworkAvailable){
                return;
            }
            if(success){
                // Ok call success
                if(mResponse != null && (mResponse.isSuccess() || mResponse.getErrorMessage().equals(""))){
                    Node node;
                    NamedNodeMap map;
                    final List<AlertMessage> listMsg = new ArrayList<>();
                    NodeList nodes = mResponse.getNodes("MSGS");
                    // With no MSGS node the list stays empty and no dialog appears.
                    if(nodes.getLength() > 0) {
                        // Only the first MSGS node is read. Each of its child elements is one message.
                        nodes = nodes.item(0).getChildNodes();
                        if (nodes != null) {
                            // The loop ends when item(i) returns null, which happens past the last
                            // child. Text between the messages (indentation) is no message.
                            for (int i = 0; (node = nodes.item(i)) != null; ++i) {
                                if (node.getNodeType() != Node.ELEMENT_NODE)
                                    continue;
                                map = node.getAttributes();
                                AlertMessage am = new AlertMessage();
                                am.mMessage = XmlTool.getNodeText(node);
                                // Scans the attributes for one named type, in any letter case, and
                                // keeps the value of the first match as the message type.
                                for (int j = 0; j < map.getLength(); ++j) {
                                    Node attribute = map.item(j);
                                    if (attribute.getNodeName().equalsIgnoreCase("type")) {
                                        am.mType = attribute.getNodeValue();
                                        break;
                                    }
                                }
                                listMsg.add(am);
                            }
                        }
                    }
                    // The dialog is built only when at least one message was parsed. Any exception
                    // while building or showing it is printed and swallowed, so the activity keeps
                    // running.
                    if(listMsg.size()>0) {
                        try {
                            CustomListDialogFragment.OnActionClickListener buttonsListener = new CustomListDialogFragment.OnActionClickListener() {
                                @Override
                                public void onLeftButtonClick() {
                                }

                                @Override
                                public void onCentralButtonClick() {
                                }

                                @Override
                                public void onRightButtonClick() {
                                }

                            };
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // id is the index of the tapped row, and items was filled from
                                    // listMsg in the same order, so it selects the matching
                                    // message. Example: if the second message has type PIECES,
                                    // tapping row 1 opens SendPiecesActivity. Types other than
                                    // PIECES and MODIFCOORD open nothing.
                                    AlertMessage am = listMsg.get(id);
                                    if (am.mType.equalsIgnoreCase("PIECES")) {
                                        startActivity(new Intent(HomeActivity.this, SendPiecesActivity.class));
                                    } else if (am.mType.equalsIgnoreCase("MODIFCOORD")) {
                                        startActivity(new Intent(HomeActivity.this, InfosPersoActivity.class));
                                    }
                                }
                            };

                            //reconstruction du tableau de String a partir de la liste d'AlertMessage
                            String[] items = new String[listMsg.size()];
                            int i = 0;
                            for (AlertMessage msg : listMsg) {
                                items[i++] = msg.mMessage;
                            }

                            CustomListDialogFragment popup = new CustomListDialogFragment();
                            Bundle args = new Bundle();
                            // The icon and the item texts travel as fragment arguments under
                            // arg_icon and arg_items. The title, listeners and buttons are passed
                            // through setters.
                            args.putInt("arg_icon", R.drawable.icon);
                            args.putStringArray("arg_items", items);
                            popup.setArguments(args);
                            popup.setCancelable(true);
                            popup.setTitle(HomeActivity.this.getString(R.string.alert_title));
                            popup.setClickListener(clickListener);
                            popup.setButtonsListener(buttonsListener);
                            // Only the central button gets a label; the left and right buttons are
                            // passed as null.
                            popup.setButtons(null,HomeActivity.this.getString(R.string.alert_title_button), null);
                            // LOG_TAG doubles as the fragment's tag in the support fragment
                            // manager.
                            popup.show(getSupportFragmentManager(), LOG_TAG);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }else{
                // alternateMessage, set when the call threw, picks the generic error text.
                // Otherwise the no-network text is used.
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(alternateMessage?R.string.error_generic:R.string.error_no_network), Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * When the permission is missing, it starts the system request and sets the flag to false at
     * once. The final answer updates the flag in the REQUEST_CODE_LOCATION case below.
     */
    private void checkLocationPermission() {
        // Here, thisActivity is the current activity
    int permissionCheck = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_FINE_LOCATION);

    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION);
        mHasLocationPermission = false;
    } else {
        mHasLocationPermission = true;
    }
}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each case matches the code that started the request, so the flags change only for
        // requests this activity made with these codes.
        switch (requestCode) {
            // write external storage request
            case PermissionsManager.REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // For this request code the grant result is only logged, and no flag is
                    // changed.
                    Log.d(LOG_TAG, "REQUEST_CODE_WRITE_EXTERNAL_STORAGE is granted");

                }
                else
                    Log.d(LOG_TAG, "REQUEST_CODE_WRITE_EXTERNAL_STORAGE is NOT granted");

                break;
            case REQUEST_CODE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Only the first result is read, since this request asks for the location
                    // permission alone.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        mHasLocationPermission = true;
                    } else {
                        mHasLocationPermission = false;
                    }
                    Log.d(LOG_TAG, "REQUEST_CODE_LOCATION is granted");
                }
                break;
            case REQUEST_CODE_MULTIPLE :
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i pairs a name
                    // with its outcome. Only the permissions that were requested appear. If
                    // startup asked for storage alone, the location flag keeps the value set in
                    // checkMultiplePermission.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equalsIgnoreCase(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            mHasLocationPermission = grantResult ==  PackageManager.PERMISSION_GRANTED;
                        }
                        else if(permission.equalsIgnoreCase(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            mHasStoragePermission = grantResult == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    Log.d(LOG_TAG, "ACCESS_FINE_LOCATION - Granted : " + mHasLocationPermission);
                    Log.d(LOG_TAG, "WRITE_EXTERNAL_STORAGE - Granted : " + mHasStoragePermission);
                }
                break;
        }
    }

    private void checkMultiplePermission() {
        ArrayList<String> permissionsList = new ArrayList<String>();
        int permissionLocationCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStorageCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The flags take the current grant state first, and only the permissions still missing are
        // requested. Example: with location granted and storage denied, the array holds just
        // WRITE_EXTERNAL_STORAGE. With both granted, no request is made.
        mHasLocationPermission = permissionLocationCheck == PackageManager.PERMISSION_GRANTED;
        mHasStoragePermission = permissionStorageCheck == PackageManager.PERMISSION_GRANTED;
        if (!mHasLocationPermission)
            permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!mHasStoragePermission)
            permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionsList.size() > 0) {
            String[] permissionArray = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(this,
                    permissionArray,
                    REQUEST_CODE_MULTIPLE);
        }

    }

    private void checkStoragePermission() {
        PermissionsManager.checkExternalStoragePermission(this, false);
    }
}
