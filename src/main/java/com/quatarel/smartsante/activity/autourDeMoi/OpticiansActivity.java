/*
 * Lists opticians near the user, found either around a location fix or by a five-character
 * postcode typed in the list footer, and opens a map for the one picked. Each onResume strips the
 * list's header and footer and asks LocationManager for a location; its callback stores the fix in
 * mLocation and calls displayScreen, which rebuilds the header and footer and starts
 * SendOpticiansTask with that fix, or with no fix shows only the footer. The footer field feeds
 * launchCPSearch through onEditorAction and onKey, and mCPSearch blocks any second search.
 * SendOpticiansTask hands the parsed nodes to displayResult, which refills mList and installs a
 * new LocationListAdapter. A row click runs GetOpticiansDetailTask, which passes the first
 * returned item to DisplayMapActivity through that class's static field.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Optician;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.soap.MyHttpConnectionManager;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.LocationManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpticiansActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnKeyListener
{

    public static final String LOG_TAG = OpticiansActivity.class.getSimpleName();

    ListView mListView;
    TextView mHeaderView;
    View mFooterView;
    View mFooterLayout;
    LayoutInflater mInflater;

    /**
     * Dialog shown while the location is awaited; the location callback dismisses it when it is
     * still showing.
     */
    ProgressDialog mDialog;

    /**
     * Fix from the last location callback, possibly null. The list adapter also reads it to decide
     * whether rows show a distance.
     */
    Location mLocation;
    /**
     * Set to true once a postcode search has started. While it is true, further Done or Enter
     * presses in the footer field are ignored, so a second search cannot start until the footer
     * and its field are built again.
     */
    boolean mCPSearch = false;

    /**
     * Backing list shared by both adapters and the row click handler. It is cleared and refilled
     * in place, so positions in the click handler match the rows shown.
     */
    ArrayList<Optician> mList = new ArrayList<Optician>();

    public OpticiansActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.screen_list);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_opticians));

        // The content view is hidden first and then re-shown once it has been set up as a
        // ListView.
        findViewById(R.id.content).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.content);
        // A transparent cache hint keeps the ListView from painting a solid colour behind rows
        // while scrolling over the transparent background.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setVisibility(View.VISIBLE);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setDivider(getResources().getDrawable(R.drawable.table_separator));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Removing the header and footer here lets addHeader and addFooter rebuild them on every
        // resume, because their count checks then see zero.
        if (mHeaderView != null)
            mListView.removeHeaderView(mHeaderView);
        if (mFooterView != null)
            mListView.removeFooterView(mFooterView);

        mDialog = new ProgressDialog(this, R.style.Theme_ExitDialog);
        mDialog.setMessage(getString(R.string.am_geolocalising));
        // The dialog is cancelable, so the user can dismiss it before a location arrives; the
        // callback only dismisses it when it is still showing.
        mDialog.setCancelable(true);
        mDialog.show();

        LocationManager.getInstance(this).localizedMe(new LocationManager.LocationListener()
        {

            // The callback may deliver null, and displayScreen handles that case by offering only
            // the postcode search.
            @Override
            public void onNewLocation(Location myLocation)
            {
                Log.d(LOG_TAG, "onNewLocation location: " + myLocation);
                if (mDialog != null && mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
                mLocation = myLocation;
                displayScreen();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the Done action starts a search. mCPSearch stays false when launchCPSearch rejects
        // the input, so the user can correct it and press Done again.
        if (actionId == EditorInfo.IME_ACTION_DONE && !mCPSearch)
        {
            String cp = v.getText().toString();
            mCPSearch = launchCPSearch(v, cp);
        }
        // Returning false leaves the event unconsumed, so the editor's default Done handling still
        // runs.
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-down half of an Enter press triggers, so one press cannot start the search
        // twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !mCPSearch)
        {

            String cp = ((TextView) v).getText().toString();
            mCPSearch = launchCPSearch(v, cp);
        }
        return false;
    }

    /**
     * With no fix, the list gets only the postcode footer and an empty adapter. With a fix, the
     * header and footer are added before the GPS query, so they exist when results arrive.
     */
    private void displayScreen()
    {
        if (mLocation == null)
        {
            addFooter();
            mList.clear();
            LocationListAdapter adapter = new LocationListAdapter(mList);
            mListView.setAdapter(adapter);
            Toast.makeText(this, R.string.no_location_found, Toast.LENGTH_LONG).show();
        } else
        {
            addHeader();

            addFooter();

            getData();
        }
    }

    private void addHeader()
    {
        // Header view
        if (mListView.getHeaderViewsCount() != 1)
        {
            mHeaderView = new TextView(this);
            mHeaderView.setText(R.string.optician_gps);
            mHeaderView.setTextColor(Color.WHITE);
            mHeaderView.setTypeface(Constant.APP_FONT);
            // Passing false for isSelectable keeps the header from being taken as a row; row
            // clicks rely on it sitting at position 0.
            mListView.addHeaderView(mHeaderView, null, false);
        }
    }

    private void addFooter()
    {
        // The footer is built only once, not selectable like the header, so that neither is taken
        // for a row. Its text field routes Done and Enter to this activity's onEditorAction and
        // onKey.
        if (mListView.getFooterViewsCount() != 1)
        {
            mFooterView = mInflater.inflate(R.layout.location_list_footer, null);
            // A freshly built footer has a new, empty field, so the search guard is reset here and
            // a new postcode search is allowed.
            mCPSearch = false;
            ((TextView) mFooterView.findViewById(R.id.am_list_footer_desc)).setText(R.string.section_optician_search_cp);
            mListView.addFooterView(mFooterView, null, false);

            mFooterLayout = mFooterView.findViewById(R.id.am_list_footer_root);

            // Research field
            EditText editCP = (EditText) mListView.findViewById(R.id.am_list_footer);
            editCP.setOnEditorActionListener(this);
            editCP.setOnKeyListener(this);
        }
    }

    private void getData()
    {
        // Get items from Webservice
        if (!isFinishing())
        {
            // The guard stops a network task from starting while the activity is already closing.
            new SendOpticiansTask(mLocation).execute();
        }
    }

    private void displayResult(NodeList nodes)
    {
        // Results replace earlier ones rather than being appended, whether they came from the GPS
        // query or the postcode query.
        mList.clear(); // reset search results
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            Optician optician = new Optician();

            optician.fromXml(n);
            mList.add(optician);
        }
        // A new adapter is set on each result. A null or empty NodeList check is absent here, so
        // the loop above runs zero times only for an empty list.
        LocationListAdapter adapter = new LocationListAdapter(mList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is shifted by one because of the header view
                Optician opticien = mList.get(position - 1);
                new GetOpticiansDetailTask().execute(opticien.mId);
            }
        });
    }

    private boolean launchCPSearch(View v, String cp)
    {
        boolean launched = true;
        Log.d(LOG_TAG, "launchCPSearch");

        // Only the length is checked, so any five characters pass; for example "75001" launches a
        // search, while "7500" shows a toast and returns false.
        if (cp != null && cp.length() == 5)
        {
            Tools.hideKeyboard(OpticiansActivity.this, v);
            // Get items from Webservice
            new SendOpticiansTask(cp).execute();
            // After a search starts, the field, the layout's list header and the footer layout are
            // hidden, and the GPS header text is added at the top of the list.
            v.setVisibility(View.GONE);
            TextView listHeader = (TextView) findViewById(R.id.list_header);
            listHeader.setVisibility(View.GONE);
            mFooterLayout.setVisibility(View.GONE);
            // Add header
            addHeader();
        } else
        {
            // A null postcode is rejected without a toast; a non-null one of the wrong length gets
            // the postcode hint.
            if (cp != null)
                Toast.makeText(this, getString(R.string.am_geoloc_cp), Toast.LENGTH_LONG).show();
            launched = false;
        }
        return launched;
    }

    /**
     * Fetches one optician by the id given as the task's single argument and opens it on a map.
     * Errors follow the same three-way split as SendOpticiansTask.
     */
    class GetOpticiansDetailTask extends AsyncTask<String, Void, Boolean>
    {
        private boolean mNetworkAvailable;
        private boolean alternateMessage = false;
        private ProgressDialog mProgressDialog;
        private WSResponse response;

        public GetOpticiansDetailTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(OpticiansActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            // A missing connection returns early with mNetworkAvailable false, and onPostExecute
            // then shows only the no-network toast.
            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (!mNetworkAvailable)
            {
                return false;
            }

            try
            {
                // The optician id is formatted into the detail URL; args[0] is the only argument
                // the task reads.
                MyHttpConnectionManager.MyHttpConnection request = MyHttpConnectionManager.getConnectionForEmptyRequest(String.format(Constant.WS_URL_OPTICIANS_DETAIL, (args[0])));

                if (request != null)
                {
                    response = new WSResponse(request.execute());
                }
            } catch (Exception e)
            {
                // Any exception during the request sets this flag, which picks the generic error
                // text over the no-network text in onPostExecute.
                alternateMessage = true;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            // No network connection
            if (!mNetworkAvailable)
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                return;
            }

            if (result)
            {
                // The reply counts as good when it reports success or carries an empty error
                // message; otherwise that error message is shown.
                if (response.isSuccess() || response.getErrorMessage().equals(""))
                {
                    NodeList items = response.getNodes("ITEM");

                    // Only the first ITEM is used. An empty reply opens nothing and shows no
                    // message.
                    if (items != null && items.getLength() > 0)
                    {
                        Node node = items.item(0);
                        Optician optician;
                        optician = new Optician();
                        optician.fromXml(node);

                        // The optician is handed to DisplayMapActivity through a static field set
                        // just before the activity starts, not through the intent.
                        DisplayMapActivity.locationItem = optician;

                        Intent intent = new Intent(OpticiansActivity.this, DisplayMapActivity.class);
                        startActivity(intent);
                    }
                } else
                {
                    Toast.makeText(getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString((alternateMessage) ? R.string.error_generic : R.string.error_no_network),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Runs the opticians query either around a Location or for a postcode, depending on which
     * constructor built it. The other source is set to null, so the request branch picks exactly
     * one URL.
     */
    class SendOpticiansTask extends AsyncTask<Void, Void, Boolean>
    {
        private boolean mNetworkAvailable;
        private boolean alternateMessage = false;
        private ProgressDialog mProgressDialog;
        private WSResponse response;
        private Location mLocation;
        private String mCp;

        /**
         * GPS mode: the query is built from this fix's latitude and longitude.
         */
        public SendOpticiansTask(Location location)
        {
            mLocation = location;
            mCp = null;
        }

        /**
         * Postcode mode: the query is built from the postcode string.
         */
        public SendOpticiansTask(String cp)
        {
            mCp = cp;
            mLocation = null;
        }

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(OpticiansActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... args)
        {
            // Same flow as the detail task: no connection returns false with no request sent, and
            // an exception sets alternateMessage and returns false.
            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (!mNetworkAvailable)
            {
                return false;
            }

            try
            {
                MyHttpConnectionManager.MyHttpConnection request = null;
                // Send request
                if (mLocation != null)
                    request = MyHttpConnectionManager.getConnectionForEmptyRequest(String.format(Constant.WS_URL_OPTICIANS_GPS, mLocation.getLatitude(), mLocation.getLongitude()));
                else if (mCp != null)
                    request = MyHttpConnectionManager.getConnectionForEmptyRequest(String.format(Constant.WS_URL_OPTICIANS_CP, mCp));

                if (request != null)
                {
                    response = new WSResponse(request.execute());
                }
            } catch (Exception e)
            {
                alternateMessage = true;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            // No network connection
            if (!mNetworkAvailable)
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
                return;
            }

            if (result)
            {
                if (response.isSuccess() || response.getErrorMessage().equals(""))
                {

                    // Every ITEM node returned replaces the current list through displayResult.
                    displayResult(response.getNodes("ITEM"));

                } else
                {
                    Toast.makeText(getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString((alternateMessage) ? R.string.error_generic : R.string.error_no_network),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView distance;
        TextView name;
        TextView address;
    }

    /**
     * Row adapter over mList. Distance is shown only when the activity holds a location fix, and
     * each row's background depends on its place in the list.
     */
    class LocationListAdapter extends ArrayAdapter<Optician>
    {

        public LocationListAdapter(ArrayList<Optician> list)
        {
            super(OpticiansActivity.this, R.layout.location_result_line, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise its cached
            // holder is reused.
            if (convertView == null)
            {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(OpticiansActivity.this).inflate(R.layout.location_result_line, parent, false);

                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.address = (TextView) convertView.findViewById(R.id.address);

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            Optician item = getItem(position);
            if (item != null)
            {
                // Reads the activity's mLocation, not the task's, so after a postcode search from
                // a located screen, distances stay visible.
                if (mLocation != null)
                {
                    holder.distance.setText(item.getFormattedDistance());
                    holder.distance.setTypeface(Constant.APP_FONT);
                    holder.distance.setVisibility(View.VISIBLE);
                } else
                {
                    holder.distance.setVisibility(View.GONE);
                }

                holder.name.setText(item.mName);
                holder.name.setTypeface(Constant.APP_FONT);

                holder.address.setText(item.mAdress1);
                holder.address.setTypeface(Constant.APP_FONT);

                // Backgrounds form a rounded table. For example, three items get top, cell and
                // bottom, while a single item gets the full cell.
                if (position == 0)
                {
                    if (mList.size() == 1)
                        convertView.setBackgroundResource(R.drawable.table_cell_full);
                    else
                        convertView.setBackgroundResource(R.drawable.table_top);
                } else if (position == mList.size() - 1)
                {
                    convertView.setBackgroundResource(R.drawable.table_bottom);
                } else
                {
                    convertView.setBackgroundResource(R.drawable.table_cell);
                }
                // The padding is set after the background because setting a background resource
                // can replace the view's padding with the drawable's.
                convertView.setPadding(10, 10, 10, 10);
            }
            return convertView;
        }

    }
}
