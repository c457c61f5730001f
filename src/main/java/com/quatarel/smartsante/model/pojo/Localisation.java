/*
 * Holds a position as latitude and longitude text and builds search requests from it. Each
 * getRequest overload fills a new WSRequest with one of four parameter sets: the position, CODEPS
 * plus the position, CP alone, or CODEPS plus CP.
 */
package com.quatarel.smartsante.model.pojo;

import com.quatarel.smartsante.model.service.pojo.WSRequest;

public class Localisation {

    String mLatitude;
    String mLongitude;


    public String getLatitude() {
        return mLatitude;
    }

    /**
     * Parses on each call; a null or non-numeric latitude throws rather than defaulting to 0 the
     * way the location results do.
     */
    public double getLat() {
        return Double.parseDouble(mLatitude);
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public double getLon() {
        return Double.parseDouble(mLongitude);
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    /**
     * Create a WSRequest
     * @return WSRequest
     */
    public WSRequest getRequest() {
        WSRequest r = new WSRequest();
        r.add("LATITUDE", mLatitude);
        r.add("LONGITUDE", mLongitude);
        // PERIMETRE is sent as 3 here and in the next two overloads, but as 1 when both CODEPS and
        // CP are given.
        r.add("PERIMETRE", "3");
        return r;
    }

    /**
     * Create a WSRequest
     * @return WSRequest
     */
    public WSRequest getRequest(int codePS) {
        WSRequest r = new WSRequest();
        r.add("CODEPS", String.valueOf(codePS));
        r.add("LATITUDE", mLatitude);
        r.add("LONGITUDE", mLongitude);
        r.add("PERIMETRE", "3");
        return r;
    }

    /**
     * Create a WSRequest
     * @return WSRequest
     */
    public WSRequest getRequest(String zipcode) {
        WSRequest r = new WSRequest();
        r.add("CP", zipcode);
        r.add("PERIMETRE", "3");
        return r;
    }

    /**
     * Create a WSRequest
     * @return WSRequest
     */
    public WSRequest getRequest(int codePS, String zipcode) {
        WSRequest r = new WSRequest();
        r.add("CODEPS", String.valueOf(codePS));
        r.add("CP", zipcode);
        r.add("PERIMETRE", "1");
        return r;
    }

}
