/*
 * Holds three int cell properties, service type, load and expiry timer, and copies them to and
 * from a Parcel as three consecutive ints in that order. There are no nested objects, so the
 * parcel form is a fixed twelve bytes.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class CellPropertyCategoryHdrS implements Parcelable{
    public int service_type;
    public int load;
    public int expiry_timer;

    public CellPropertyCategoryHdrS() {
        service_type = 0;
        load =  0;
        expiry_timer = 0;
    }

    /**
     * Takes the values as given, with no range check.
     */
    public CellPropertyCategoryHdrS(int serT, int lo, int exT) {
        service_type = serT;
        load = lo;
        expiry_timer = exT;
    }

    public CellPropertyCategoryHdrS(Parcel in) {
        service_type = in.readInt();
        load = in.readInt();
        expiry_timer = in.readInt();
    }

    public static final Creator<CellPropertyCategoryHdrS> CREATOR = new Creator<CellPropertyCategoryHdrS>() {
        @Override
        public CellPropertyCategoryHdrS createFromParcel(Parcel in) {
            return new CellPropertyCategoryHdrS(in);
        }

        @Override
        public CellPropertyCategoryHdrS[] newArray(int size) {
            return new CellPropertyCategoryHdrS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(service_type);
        out.writeInt(load);
        out.writeInt(expiry_timer);
    }
}
