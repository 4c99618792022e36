package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor telephony SDK's PLMN id parcel of the cell quality (QMS) reports, which the
 * framework on this machine does not have: the mobile country and network codes of a cell, written and
 * read in that order.
 */
public class PlmnIdS implements Parcelable {
    public String mcc;
    public String mnc;

    public PlmnIdS() {
        mcc = "";
        mnc = "";
    }

    public PlmnIdS(Parcel in) {
        mcc = in.readString();
        mnc = in.readString();
    }

    public static final Creator<PlmnIdS> CREATOR = new Creator<PlmnIdS>() {
        @Override
        public PlmnIdS createFromParcel(Parcel in) {
            return new PlmnIdS(in);
        }

        @Override
        public PlmnIdS[] newArray(int size) {
            return new PlmnIdS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mcc);
        out.writeString(mnc);
    }
}
