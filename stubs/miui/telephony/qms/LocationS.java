package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor telephony SDK's location parcel of the cell quality (QMS) reports, which the
 * framework on this machine does not have: the latitude and longitude of a cell, written and read in that
 * order.
 */
public class LocationS implements Parcelable {
    public double latitude;
    public double longitude;

    public LocationS() {
    }

    public LocationS(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<LocationS> CREATOR = new Creator<LocationS>() {
        @Override
        public LocationS createFromParcel(Parcel in) {
            return new LocationS(in);
        }

        @Override
        public LocationS[] newArray(int size) {
            return new LocationS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }
}
