/*
 * Gets one position from the platform LocationManager and reports it as a Localisation holding
 * latitude and longitude as strings. The shared instance tracks progress in mState:
 * startLocalisation moves it to PENDING, or to UNAVAILABLE when neither the network nor the GPS
 * provider is enabled. The first fix removes the updates, stores the result and sets DONE, so each
 * start gives at most one success; a disabled provider sets UNAVAILABLE, while status drops only
 * notify. Failures reach the listener as a string resource id.
 */
package com.quatarel.smartsante.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.Localisation;

public class Locator implements LocationListener{

	static private final String LOG_TAG=Locator.class.getSimpleName();
	static private Locator _instance=null;
	
	public enum LocatorState {NOT_STARTED, PENDING, UNAVAILABLE, DONE}
	
	/**
	 * Callers read this through getState; it changes only in startLocalisation, onLocationChanged
	 * and onProviderDisabled.
	 */
	LocatorState mState=LocatorState.NOT_STARTED;
	Localisation mLocalisation;
	LocatorListener mListener;
	
	LocationManager lManager;
	String currentProvider=LocationManager.NETWORK_PROVIDER;
	
	private Locator(){
		// Do nothing
	}
	
	/**
	 * Lazy singleton without locking; after destroy the next call builds a fresh instance starting
	 * in NOT_STARTED.
	 */
	public static Locator getInstance(){
		if (_instance==null){
			_instance=new Locator();
		}
		return _instance;
	}
	
	/**
	 * Removes the updates the instance still waits for, then clears the static reference.
	 */
	public static void destroy(){
		Log.d(LOG_TAG,"destroy");
		if (_instance!=null && _instance.lManager!=null){
			_instance.lManager.removeUpdates(_instance);
		}
		_instance=null;
	}
	
	public void startLocalisation(Context context, LocatorListener listener){
		Log.d(LOG_TAG,"startLocalisation");
		
		mListener=listener;

		// The network provider is tried first; GPS is used only when the network provider is off.
		lManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if (!lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			Log.d(LOG_TAG,"  NETWORK_PROVIDER NOT AVAILABLE");
			// If network not available use GPS
			if (!lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Log.d(LOG_TAG,"  GPS_PROVIDER NOT AVAILABLE");
				mState=LocatorState.UNAVAILABLE;
				if (mListener!=null){
					mListener.onLocatorFail(R.string.am_geoloc_oos);
				}
				return;
			}else{
				Log.d(LOG_TAG,"  Switching to GPS_PROVIDER");
				currentProvider=LocationManager.GPS_PROVIDER;
			}	
		}
		// A minimum time of 0 and a minimum distance of 0 ask for the first fix as soon as
		// possible; onLocationChanged then removes the updates.
		lManager.requestLocationUpdates(currentProvider, 0, 0, this);
		mState=LocatorState.PENDING;
	}
	
	public LocatorState getState(){
		return mState;
	}
	
	public Localisation getLocalisation(){
		return mLocalisation;
	}
	
	public void setListerner(LocatorListener listerner){
		this.mListener = listerner;
	}
	
	//*****************************************************************************************//
    //    LOCATION LISTENER                                                                    //
    //*****************************************************************************************//
	@Override
	public void onLocationChanged(Location location) {
		Log.d(LOG_TAG,"onLocationChanged");
		lManager.removeUpdates(this);
		// A new Localisation is built for each fix, so an object handed out earlier is not
		// changed; for example latitude 48.85 is stored as the string "48.85".
		mLocalisation=new Localisation();
		mLocalisation.setLatitude(String.valueOf(location.getLatitude()));
		mLocalisation.setLongitude(String.valueOf(location.getLongitude()));
		mState = LocatorState.DONE;
		if (mListener!=null){
			mListener.onLocatorSuccess(mLocalisation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(LOG_TAG,"onProviderDisabled");
		// The listener is told before mState becomes UNAVAILABLE, so a getState call from inside
		// the callback still sees the previous state.
		if (mListener!=null){
			mListener.onLocatorFail(R.string.am_geoloc_oos);
		}
		mState=LocatorState.UNAVAILABLE;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(LOG_TAG,"onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(LOG_TAG,"onStatusChanged status = "+String.valueOf(status));
		// Both unavailable statuses send the same message but leave mState and the pending updates
		// untouched; any other status is only logged.
		switch (status){
		case LocationProvider.OUT_OF_SERVICE: 
			if (mListener!=null){
				mListener.onLocatorFail(R.string.am_geoloc_oos);
			}
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE: 
			if (mListener!=null){
				mListener.onLocatorFail(R.string.am_geoloc_oos);
			}
			break;
		}
	}
	
	//*****************************************************************************************//
    //    INTERFACE                                                                            //
    //*****************************************************************************************//
	public interface LocatorListener{
		public void onLocatorSuccess(Localisation localisation);
		public void onLocatorFail(int errorMsgId);
	}
}
