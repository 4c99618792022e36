/*
 * Identifies one cell by PLMN, cell identity, band, frequency and PCI, and moves those five values
 * through a Parcel. The Parcel constructor and writeToParcel use the same order, and pci crosses
 * the Parcel as a 32-bit int.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class UniqueCellInfoS implements Parcelable{
    public PlmnIdS plmn;
    public long cell_identity;
    public int band;
    public int freq;
    public short pci;

    /**
     * Creates a PlmnIdS so the nested writeParcelable has an object to write.
     */
    public UniqueCellInfoS() {
        plmn = new PlmnIdS();
        cell_identity = 0;
        band = 0;
        freq = 0;
        pci = 0;
    }

    /**
     * The read order plmn, cell_identity, band, freq, pci must match writeToParcel.
     */
    public UniqueCellInfoS(Parcel in) {
        plmn = in.readParcelable(PlmnIdS.class.getClassLoader());
        cell_identity = in.readLong();
        band = in.readInt();
        freq = in.readInt();
        // pci is written with writeInt, so it is read back as an int and narrowed. A pci of 503
        // goes out as 503 and returns as (short)503, which is 503; any value in short range comes
        // back unchanged.
        pci = (short)in.readInt();
    }

    /**
     * Sets plmn, cell_identity, freq and pci from the arguments. band has no parameter, so it
     * keeps its field default of 0.
     */
    public UniqueCellInfoS(PlmnIdS plmnId, long celId, int fr, short p) {
        plmn = plmnId;
        cell_identity = celId;
        freq = fr;
        pci = p;
    }

    public static final Creator<UniqueCellInfoS> CREATOR = new Creator<UniqueCellInfoS>() {
        @Override
        public UniqueCellInfoS createFromParcel(Parcel in) {
            return new UniqueCellInfoS(in);
        }

        @Override
        public UniqueCellInfoS[] newArray(int size) {
            return new UniqueCellInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(plmn, flags);
        out.writeLong(cell_identity);
        out.writeInt(band);
        out.writeInt(freq);
        out.writeInt(pci);
    }
}
