package com.quatarel.smartsante.activity.autourDeMoi;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.utils.LocationManager;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

/**
 * This class represents a view displaying a map.
 */
public class DisplayMapActivity extends BaseActivity implements OnMapReadyCallback{

    public static final String LOG_TAG = DisplayMapActivity.class.getSimpleName();
    private static final int ZOOM_LEVEL = 16;
    /**
     * Static state read throughout this activity and by LocationDetailActivity without null
     * checks. It must hold an item before either screen is created. It lives as long as the
     * process, not the activity.
     */
    public static ILocationResult locationItem;
    /**
     * The map view, which gets the activity's life cycle forwarded: without onResume it draws no
     * map.
     */
    private MapView mapView;

    /**
     * Overrides the creation of the activity.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_map);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        LayoutInflater.from(this).inflate(R.layout.location_footer, footer);

        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's saved state passed on creation, before the map is
        // requested.
        mapView.onCreate(savedInstanceState);
        // The GoogleMap arrives asynchronously in onMapReady. Nothing here may use the map before
        // that callback.
        mapView.getMapAsync(this);

        // Open the route when the route button is clicked.
        findViewById(R.id.am_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoute();
            }
        });
        findViewById(R.id.am_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String section = "";
                // Only AGENCY and OPTICIAN get their own label; every other type is counted as a
                // health professional.
                if (locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
                    section = "Carte Agence";
                } else if (locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
                    section = "Carte Opticien";
                } else {
                    section = "Carte PS";
                }
                StatManager.sendStat("Autour de moi", "Ajout contact", section, section);
                StatManager.sendXiti(getApplicationContext(), "autour_de_moi", "AddContact");
                // The database write comes first, so that the link it sets on the contact is in
                // the saved factory entry. Only the result of copyToDb decides which message is shown.
                HealthContact contact = locationItem.toContact(DisplayMapActivity.this);
                // Add the contact to the database
                boolean contactCreated = contact.copyToDb(DisplayMapActivity.this);
                // Add the contact to HealthItemFactory
                HealthItemFactory.getInstance().addItem(DisplayMapActivity.this, contact);
                // If everything went fine, show a confirm message to the user
                if (contactCreated) {
                    Toast.makeText(getApplicationContext(), locationItem.getType() == ILocationResult.LocSearchType.AGENCY ? "Cette agence quatarel a bien été ajoutée à vos contacts" : locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN ? "Cet opticien a bien été ajouté à vos contacts" :"Ce professionnel santé a bien été ajouté à vos contacts", Toast.LENGTH_SHORT).show();
                }
                // Otherwise, show an error message
                else {
                    Toast.makeText(getApplicationContext(), "Une erreur est survenu. Veuillez réessayer ultérieurement.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only HEALTHCARE items with a null or empty phone hide the call button. Agencies and
        // opticians keep it even without a number. The listener below is still attached while the
        // button is GONE.
        if(this.locationItem.getType() == ILocationResult.LocSearchType.HEALTHCARE &&
                (this.locationItem.getTelephone() == null || this.locationItem.getTelephone().equals(""))) {
            findViewById(R.id.am_call).setVisibility(View.GONE);
        }

        findViewById(R.id.am_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        // Label for the screen-view statistic, sent once per creation of this activity.
        String section = "";
        if (locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
            section = "Carte Agence";
        } else if (locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
            section = "Carte Opticien";
        } else {
            section = "Carte PS";
        }
        StatManager.sendStat("Autour de moi", null, section, section);
        StatManager.sendXiti(DisplayMapActivity.this, "autour_de_moi", section);
    }

    @Override
    protected void onStart(){
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause(){
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop(){
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy(){
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Open the route from your location to the selected item.
     */
    private void  openRoute() {
        String section = "";
        if (locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
            section = "Carte Agence";
        } else if (locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
            section = "Carte Opticien";
        } else {
            section = "Carte PS";
        }
        StatManager.sendStat("Autour de moi", "Itinéraire", section, section);
        StatManager.sendXiti(this, "autour_de_moi", "Route");
        // Origin is the user's last fix, NaN without one. Destination is the E6 fixed-point pair
        // scaled back to degrees, e.g. 48856613 / 1E6 = 48.856613.
        Location me = LocationManager.getInstance(this).mLocation;
        String url = getUrl(me != null ? me.getLatitude() : Double.NaN, me != null ? me.getLongitude() : Double.NaN, locationItem.getLatitudeE6() / 1E6, locationItem.getLongitudeE6() / 1E6);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Converts 2 locations in a google URL.
     * @param fromLat  latitude of the first location, NaN when unknown.
     * @param fromLon  longitude of the first location, NaN when unknown.
     * @param toLat   latitude of the second location.
     * @param toLon   longitude of the second location.
     * @return the URL.
     */
    public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
        // Formatted Url
        StringBuffer urlString = new StringBuffer();
        // Builds a directions URL with saddr as start and daddr as end, each written as "lat,lon".
        // For example, getUrl(48.85, 2.35, 45.76, 4.83) yields
        // ...&saddr=48.85,2.35&daddr=45.76,4.83&ie=UTF8&0&om=0. Double.toString always uses '.'
        // whatever the locale, but values under 0.001 in magnitude come out in E notation, e.g.
        // 1.0E-4. An unknown start is left empty, for the maps app to start from the device's
        // position.
        urlString.append("http://maps.google.com/maps?f=d&hl=en");
        urlString.append("&saddr=");// from
        if (!Double.isNaN(fromLat)) {
            urlString.append(Double.toString(fromLat));
            urlString.append(",");
            urlString.append(Double.toString(fromLon));
        }
        urlString.append("&daddr=");// to
        urlString.append(Double.toString(toLat));
        urlString.append(",");
        urlString.append(Double.toString(toLon));
        urlString.append("&ie=UTF8&0&om=0");
        return urlString.toString();
    }

    /**
     * Launch the call to an healthcare professional or an agency.
     */
    private void call() {
        String section = "";
        // Only AGENCY is split out here, so opticians are counted under "Carte PS" for this
        // statistic.
        if (locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
            section = "Carte Agence";
        } else {
            section = "Carte PS";
        }
        StatManager.sendStat("Autour de moi", "Appeler", section,section);
        StatManager.sendXiti(this, "autour_de_moi", "Call");
        if (locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
            // The cast holds only while AGENCY items are Agencies.Agency instances. Labels go in
            // member, non-member order and pair by index with the returned numbers.
            String [] tels = ((Agencies.Agency)locationItem).getTelephones();
            String [] labels = new String[]{getString(R.string.am_member), getString(R.string.am_notmember)};
            Tools.launchCall(this, labels, tels);
        } else {
            // Opticians and health professionals take the single-number path, even when that
            // number is empty.
            Tools.launchCall(this, locationItem.getTelephone(), null);
        }
    }

    /**
     * Overrides the onMapReady to display the map centered on the selected item,
     * and add a marker on it.
     *
     * @param map a map.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // Called before the CameraUpdateFactory and BitmapDescriptorFactory calls below, which
        // need the Maps library initialized.
        MapsInitializer.initialize(this);

        LatLng pos = new LatLng(locationItem.getLatitude(), locationItem.getLongitude());
        // Fixed zoom of 10, animated from the map's initial view to the item.
        CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(pos, 10);
        map.animateCamera(cameraPosition);

        // Anchor values are fractions of the icon size from its top-left corner. At 0.3, 0.0 the
        // position sits 30% across the top edge, so the pin hangs below the point.
        map.addMarker(new MarkerOptions()
                .position(pos).title(locationItem.getName())
                .snippet(locationItem.getAddress())
                .anchor(0.3f, 0.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.am_pin)));

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // No extras are passed; the detail screen reads DisplayMapActivity.locationItem
                // directly.
                Intent intent = new Intent(DisplayMapActivity.this, LocationDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}
