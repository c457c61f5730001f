/*
 * Common view of a place found by a location search, implemented by Professional and Optician.
 * METER and KILOMETER are unit suffixes for distance text, and LocSearchType tags and parcels the
 * kind of result.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quatarel.smartsante.model.pojo.cs.HealthContact;

public interface ILocationResult {

    String METER = " m";
    String KILOMETER = " km";

    /**
     * Parcels as its ordinal and is rebuilt through values(), so the order of the constants is the
     * encoding; an out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    public enum LocSearchType implements Parcelable {
        AGENCY, HEALTHCARE, OPTICIAN;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<LocSearchType> CREATOR = new Parcelable.Creator<LocSearchType>() {
            @Override
            public LocSearchType createFromParcel(Parcel source) {
                return LocSearchType.values()[source.readInt()];
            }

            @Override
            public LocSearchType[] newArray(int size) {
                return new LocSearchType[size];
            }
        };
    }

    double getLatitude();

    int getLatitudeE6();

    double getLongitude();

    int getLongitudeE6();

    String getDistance();

    String getName();

    String getAddress();

    String getTelephone();

    LocSearchType getType();

    HealthContact toContact(Context c);
}
