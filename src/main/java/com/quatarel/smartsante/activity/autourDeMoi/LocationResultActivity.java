/*
 * Lists agencies or healthcare professionals near the user. On each start it shows a cancelable
 * progress dialog and asks the shared LocationManager for a position. A fix is sent as latitude
 * and longitude to a nearby-list web service through AsyncService; no fix leaves an empty list
 * with a postal code field in its footer. Replies reach onCallSuccess or onCallFail, which parse
 * the XML into mList and rebuild the adapter through displayLocationResult. Typing a
 * five-character postal code in the footer and pressing Done or Enter sends the postal code
 * variant of the request, after which distances are hidden.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.HealthcarePros;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.Localisation;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.LocationManager;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;

/**
 * Acts as its own web service callback and as the editor and key listener for the footer field, so
 * replies and typed input all land on the shared fields below.
 */
public class LocationResultActivity extends BaseActivity implements IServiceCall, TextView.OnEditorActionListener, View.OnKeyListener {

    public static final String LOG_TAG = LocationResultActivity.class.getSimpleName();
    /**
     * EXTRA_TYPE carries a Parcelable LocSearchType; the two professional extras are read only
     * when that type is HEALTHCARE.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_PROFESSIONAL_CODE = "EXTRA_PRO_CODE";
    public static final String EXTRA_PROFESSIONAL_LABEL = "EXTRA_PRO_LABEL";

    ILocationResult.LocSearchType mType;
    LayoutInflater mInflater;
    /**
     * Sent with healthcare requests; stays 0 for agency searches or when the extra is absent, the
     * default given to getIntExtra.
     */
    int mProfessionalCode;
    String mProfessionalLabel;
    ProgressDialog mDialog;
    /**
     * Copied into each new adapter; launchCPSearch sets it to false and nothing in this class sets
     * it back.
     */
    boolean mShowDistance = true;
    /**
     * True once a postal code search is launched, blocking further launches; only a refused reply
     * in onCallSuccess resets it.
     */
    boolean mCPSearch = false;
    /**
     * Found on the first displayLocationResult call and null until then, so code that touches them
     * must run after that call.
     */
    View mFooter;
    View mFooterDesc;

    /**
     * Replaced wholesale by each successful parse, and indexed directly by the row click handler.
     */
    ArrayList<ILocationResult> mList = new ArrayList<ILocationResult>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);

        mType = getIntent().getParcelableExtra(EXTRA_TYPE);
        if (mType == ILocationResult.LocSearchType.HEALTHCARE) {
            mProfessionalCode = getIntent().getIntExtra(EXTRA_PROFESSIONAL_CODE, 0);
            mProfessionalLabel = getIntent().getStringExtra(EXTRA_PROFESSIONAL_LABEL);
        }

        setContentView(R.layout.screen_list);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        // Any type other than AGENCY titles the section with the professional label from the
        // intent.
        LayoutAdapter.setSection(findViewById(R.id.main_view),
               null ,
                (mType == ILocationResult.LocSearchType.AGENCY ? getString(R.string.section_am_agencies) : mProfessionalLabel));

        // The list stays hidden until displayLocationResult makes it visible after a location or
        // service reply.
        findViewById(R.id.content).setVisibility(View.GONE);

        StatManager.sendXiti(this, "autour_de_moi", (mType == ILocationResult.LocSearchType.HEALTHCARE ? "Healthcare" : "Agencies"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new dialog is made on every start, because onStop dismisses the previous one.
        mDialog = new ProgressDialog(this, R.style.Theme_ExitDialog);
        mDialog.setMessage(getString(R.string.am_geolocalising));
        mDialog.setCancelable(true);
        mDialog.show();

        // Location is requested on each start, so returning to this screen runs the lookup and the
        // service call again.
        LocationManager.getInstance(this).localizedMe(new LocationManager.LocationListener() {

            @Override
            public void onNewLocation(Location myLocation) {
                Log.d(LOG_TAG, "onNewLocation location: " + myLocation);
                // The checks allow for the dialog having been cancelled by the user or dismissed
                // in onStop before the location arrives.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                String mode = (mType == ILocationResult.LocSearchType.HEALTHCARE ? "Liste PS"  : "Liste Agence");
                // For example, a healthcare search without a fix reports "Liste PS CP", and with
                // one "Liste PS GPS".
                String page = (myLocation == null) ? " CP" : " GPS";

                StatManager.sendStat("Autour de moi", null, mode, mode + page);

                if (myLocation == null) {
                    //unable to geolocalise user: show the zipcode input
                    displayLocationResult();
                } else {
                    // Coordinates are stored as decimal strings; getData then builds the request
                    // from this Localisation.
                    Localisation localisation = new Localisation();
                    localisation.setLatitude(String.valueOf(myLocation.getLatitude()));
                    localisation.setLongitude(String.valueOf(myLocation.getLongitude()));

                    getData(localisation);
                }
            }
        });
    }




    @Override
    public void onStop() {
        // The dialog goes with the screen; onStart shows a new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onCallSuccess(WSResponse response) {
        if (response.isSuccess()) {
            // Parsing assigns a new list to mList rather than filling the cleared one, so the
            // adapter rebuilt in displayLocationResult is what shows the new rows.
            mList.clear();
            if (mType == ILocationResult.LocSearchType.AGENCY) {
                Agencies ag = new Agencies();
                ag.fromXml(response);
                mList = ag.all();
            } else {
                HealthcarePros pros = new HealthcarePros();
                pros.fromXml(response);
                mList = pros.all();
            }

            displayLocationResult();
        } else {
            // This must run before the two setVisibility calls below, because it creates mFooter
            // and mFooterDesc. The field shown again takes a new postal code search.
            displayLocationResult();
            mFooter.setVisibility(View.VISIBLE);
            mFooterDesc.setVisibility(View.VISIBLE);
            mCPSearch = false;
        }
    }

    @Override
    public void onCallFail() {
        // A transport failure shows the list with whatever mList holds; unlike a refused reply it
        // leaves the footer visibility and mCPSearch as they are.
        displayLocationResult();
        Log.d(LOG_TAG, "onCallFail");
    }

    private void getData(Localisation localisation) {
        // The activity itself receives the reply through IServiceCall; healthcare requests also
        // carry the professional code, agency requests only the position.
        AsyncService service = new AsyncService(this, true, R.string.am_geoloc_data,
                (mType == ILocationResult.LocSearchType.AGENCY ? "liste_AGENCES_proche" : "liste_PS_proche"),
                (mType == ILocationResult.LocSearchType.AGENCY ? localisation.getRequest() : localisation.getRequest(mProfessionalCode)),
                this);
        service.execute();
    }



    private void displayLocationResult() {
        ListView results = (ListView) findViewById(R.id.content);

        // The adapter is null only on the first call, so the header and footer are added once. The
        // footer is added before setAdapter, which older ListView versions require. It is not
        // selectable, so a tap on it is no row click.
        if (results.getAdapter() == null) {
            //add footer to list
            if (mType == ILocationResult.LocSearchType.HEALTHCARE) {
                findViewById(R.id.list_header).setVisibility(View.VISIBLE);
            }
            results.addFooterView(mInflater.inflate(R.layout.location_list_footer, null), null, false);
            mFooter = (View) results.findViewById(R.id.am_list_footer);
            mFooterDesc = (View) results.findViewById(R.id.am_list_footer_desc);
        }

        // Transparent cache hint and background let the screen background show through while the
        // list scrolls.
        results.setCacheColorHint(Color.TRANSPARENT);
        results.setVisibility(View.VISIBLE);
        results.setBackgroundColor(Color.TRANSPARENT);
        results.setHeaderDividersEnabled(false);
        results.setFooterDividersEnabled(false);
        results.setDivider(getResources().getDrawable(R.drawable.table_separator));

        // A fresh adapter is built on each call so it picks up the current mList and
        // mShowDistance.
        LocationListAdapter adapter = new LocationListAdapter(mList);
        adapter.setDistanceVisible(mShowDistance);
        results.setAdapter(adapter);

        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d(LOG_TAG, "position = " + position);

                Intent intent = new Intent(LocationResultActivity.this, DisplayMapActivity.class);
                // The footer is not selectable and list_header is not a ListView header, so
                // position is a direct mList index; the map screen reads the item from this static
                // field, which must be set before startActivity.
                DisplayMapActivity.locationItem = mList.get(position);
                startActivity(intent);
            }
        });

        ((EditText) results.findViewById(R.id.am_list_footer)).setOnEditorActionListener(this);
        ((EditText) results.findViewById(R.id.am_list_footer)).setOnKeyListener(this);
    }

    /**
     * Renders each result row with a cached ViewHolder and picks a cell background from the row's
     * place in the list.
     */
    class LocationListAdapter extends ArrayAdapter<ILocationResult> {

        private boolean isDistanceVisible = true;

        public LocationListAdapter(ArrayList<ILocationResult> list) {
            super(LocationResultActivity.this, R.layout.location_result_line, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Implement a View cache
            ViewHolder holder;
            View v = convertView;
            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (v == null) {
                holder = new ViewHolder();

                v = LayoutInflater.from(LocationResultActivity.this).inflate(R.layout.location_result_line, parent, false);
                holder.distance = (TextView) v.findViewById(R.id.distance);
                holder.name = (TextView) v.findViewById(R.id.name);
                holder.address = (TextView) v.findViewById(R.id.address);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            ILocationResult item = getItem(position);
            if (item != null) {
                // GONE rather than INVISIBLE, so a hidden distance takes no room in the row.
                if (isDistanceVisible) {
                    holder.distance.setText(item.getDistance());
                    holder.distance.setTypeface(Constant.APP_FONT);
                    holder.distance.setVisibility(View.VISIBLE);
                } else {
                    holder.distance.setVisibility(View.GONE);
                }
                holder.name.setText(item.getName());
                holder.name.setTypeface(Constant.APP_FONT);
                holder.address.setText(item.getAddress());
                holder.address.setTypeface(Constant.APP_FONT);

                // Position is checked against mList, the same list handed to this adapter; with
                // three rows, 0 gets table_top, 1 table_cell and 2 table_bottom, while a single
                // row gets table_cell_full.
                if (position == 0) {
                    if (mList.size() == 1) {
                        v.setBackgroundResource(R.drawable.table_cell_full);
                    } else {
                        v.setBackgroundResource(R.drawable.table_top);
                    }
                } else if (position == mList.size() - 1) {
                    v.setBackgroundResource(R.drawable.table_bottom);
                } else {
                    v.setBackgroundResource(R.drawable.table_cell);
                }

                // Padding is set after the background because setting a background can change a
                // view's padding; the values are in pixels.
                v.setPadding(10, 10, 10, 10);
            }
            return v;
        }

        public void setDistanceVisible(boolean isVisible) {
            isDistanceVisible = isVisible;
        }
    }

    /**
     * Holds the row's text views so a recycled row can be refilled without searching its layout
     * again.
     */
    class ViewHolder {
        TextView name;
        TextView address;
        TextView distance;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The editor action and the Enter key can both fire for one keypress. mCPSearch stops a
        // second request and stays true once a search is launched, until a refused search shows
        // the field again. Returning false lets default handling continue.
        if (actionId ==  EditorInfo.IME_ACTION_DONE && !mCPSearch) {
            String cpSearch = v.getText().toString();
            mCPSearch = launchCPSearch(v, cpSearch);
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter counts, so a press and release launch at most one
        // search.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && !mCPSearch) {
            String cpSearch = ((TextView)v).getText().toString();
            mCPSearch = launchCPSearch(v, cpSearch);
        }
        return false;
    }

    private boolean launchCPSearch(View v, String cp) {
        Log.d(LOG_TAG, "launchCPSearch");
        boolean launched = true;
        // The check is on length alone: five characters of any kind start a search, and the
        // request goes to the postal code variant of the service.
        if (cp != null && cp.length() == 5) {
            Tools.hideKeyboard(this, v);
            AsyncService service = new AsyncService(this, true, R.string.am_geoloc_data,
                    (mType == ILocationResult.LocSearchType.AGENCY ? "liste_AGENCES_proche_CP" : "liste_PS_proche_CP"),
                    (mType == ILocationResult.LocSearchType.AGENCY ? new Localisation().getRequest(cp) : new Localisation().getRequest(mProfessionalCode,  cp)),
                    this);
            service.execute();

            //update status : no more distance, hide footer
            mShowDistance = false;
            // v is the footer field, the same view as mFooter, so hiding it here is what a refused
            // reply undoes in onCallSuccess.
            v.setVisibility(View.GONE);
            mFooterDesc.setVisibility(View.GONE);
        } else {
            //display an error message
            if (cp != null) {
                // A null text skips the toast; either way false is returned, so mCPSearch stays
                // false and a text such as "7500", four characters, can be corrected and sent
                // again.
                Toast.makeText(this, getString(R.string.am_geoloc_cp), Toast.LENGTH_LONG).show();
            }
            launched = false;
        }
        return launched;
    }

}
