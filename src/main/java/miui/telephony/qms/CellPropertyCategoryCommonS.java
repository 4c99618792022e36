/*
 * Holds the common cell property: a priority, a flag saying whether the location is valid, and a
 * LocationS, all parcelled in that order. The flag travels next to the location rather than
 * replacing it, so a location object is written even when location_valid is false.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class CellPropertyCategoryCommonS implements Parcelable{
    public int priority;
    public boolean location_valid;
    public LocationS location;

    /**
     * A default LocationS is created so writeParcelable has an object to write here.
     */
    public CellPropertyCategoryCommonS() {
        priority = 0;
        location_valid = false;
        location = new LocationS();
    }

    public CellPropertyCategoryCommonS(int pri, boolean loVa, LocationS loca) {
        priority = pri;
        location_valid = loVa;
        location = loca;
    }

    public CellPropertyCategoryCommonS(Parcel in) {
        priority = in.readInt();
        location_valid = in.readBoolean();
        location = in.readParcelable(LocationS.class.getClassLoader());
    }

    public static final Creator<CellPropertyCategoryCommonS> CREATOR = new Creator<CellPropertyCategoryCommonS>() {
        @Override
        public CellPropertyCategoryCommonS createFromParcel(Parcel in) {
            return new CellPropertyCategoryCommonS(in);
        }

        @Override
        public CellPropertyCategoryCommonS[] newArray(int size) {
            return new CellPropertyCategoryCommonS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority);
        out.writeBoolean(location_valid);
        out.writeParcelable(location, flags);
    }
}
