/*
 * Gets one device location through the Google Play services fused location API and hands it to a
 * single listener. A caller takes the shared instance and calls localizedMe with a listener; once
 * the client connects, onConnected calls getLocation, which requests high-accuracy updates and
 * arms a one-second fallback on a Handler. Whichever comes first, a real update in
 * onLocationChanged or the fallback reading the last known location, stops the updates and reports
 * to the listener. A failed connection reports null, and the latest delivered result also stays
 * readable in mLocation.
 */
package com.quatarel.smartsante.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    public static final String LOG_TAG = LocationManager.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private static LocationManager mInstance = null;
    private LocationListener mLocationListener;
    private Context mContext;
    /**
     * Last location given to the listener, possibly null when the fallback finds no known
     * location.
     */
    public Location mLocation;

    public interface LocationListener {
        void onNewLocation(Location location);
    }

    public LocationManager(Activity context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Lazy singleton with no locking. Only the application of the first call's Activity is kept,
     * so no screen is held once closed, and later arguments are ignored.
     */
    public static LocationManager getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new LocationManager(context);
        }
        return mInstance;
    }

    /**
     * Each call disconnects the previous client, then builds and connects a new one, replacing the
     * previous client and listener. The request starts from onConnected.
     */
    public void localizedMe(LocationListener locationListener) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mLocationListener = locationListener;
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Checks only the coarse location permission; getLocation does not call it, so callers must
     * check it themselves before localizedMe.
     */
    public boolean isPermissionGranted() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs the client built by localizedMe; onConnected calls this once the connection is up, and
     * a call made while not connected requests nothing and sends no result.
     */
    public void getLocation() {
        if (mGoogleApiClient.isConnected()) {
            LocationRequest mLocationRequest = new LocationRequest();
            // Asks for updates every 10000 ms, accepting them as often as every 5000 ms, though
            // the first update or the 1000 ms fallback ends the request.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // If no update arrives within 1000 ms, mLocationRunnable stops the request and reports
            // instead.
            mLocationHandler.postDelayed(mLocationRunnable, 1000);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the instance
     * must be created on a thread that has one, such as the main thread.
     */
    private Handler mLocationHandler = new Handler();
    // Falls back to the last known location if no update arrived in time
    private Runnable mLocationRunnable = new Runnable() {
        @Override
        public void run() {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, LocationManager.this);
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d(LOG_TAG, "mLocationRunnable location: "+ mLocation);
            if (mLocationListener != null) {
                mLocationListener.onNewLocation(mLocation);
            }
        }
    };

    public void setLocationListener(LocationListener mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LOG_TAG, "onConnected");
        getLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancels the pending fallback so the listener gets one result for this request instead of
        // two.
        mLocationHandler.removeCallbacks(mLocationRunnable);
        mLocation = location;
        Log.d(LOG_TAG, "onLocationChanged: "+ location);
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        if (mLocationListener != null) {
            mLocationListener.onNewLocation(mLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(LOG_TAG, "onConnectionSuspended: "+ i);
        // Only logs the cause; CAUSE_NETWORK_LOST and CAUSE_SERVICE_DISCONNECTED come from the
        // ConnectionCallbacks interface, and nothing is reported to the listener on suspension.
        if (i == CAUSE_NETWORK_LOST) {
            Log.d(LOG_TAG, "network lost");
        }
        if (i == CAUSE_SERVICE_DISCONNECTED) {
            Log.d(LOG_TAG, "service disconnected");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(LOG_TAG, "onConnectionFailed connectionResult: "+ connectionResult.toString());

        // Reports null so the caller stops waiting; listeners must therefore accept a null
        // location.
        if (mLocationListener != null) {
            mLocationListener.onNewLocation(null);
        }
    }
}
