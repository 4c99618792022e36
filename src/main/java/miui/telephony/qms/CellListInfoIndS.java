/*
 * Carries one indication of LTE and NR cell lists, built from FeedbackCellListInfoS entries, along
 * with a mitigation type, across a Parcel. writeToParcel emits the type, the LTE byte count, the
 * LTE list, the NR byte count and the NR list, in that order. The Parcel constructor reads them
 * back in the same order, so a new field must be added at the same position in both. CREATOR sends
 * unparcelling to that constructor.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CellListInfoIndS implements Parcelable{
    public int mitigation_type;
    /**
     * Count kept as a signed byte, separate from the list. Nothing here keeps it equal to
     * lte_cell_list.size(), and a value above 127 wraps to a negative number.
     */
    public byte  lte_cell_list_len;
    public ArrayList<FeedbackCellListInfoS> lte_cell_list;
    public byte nr_cell_list_len;
    public ArrayList<FeedbackCellListInfoS> nr_cell_list;

    /**
     * Leaves mitigation_type at 0 and both lists empty but non-null, so writeToParcel can be
     * called right away.
     */
    public CellListInfoIndS() {
        lte_cell_list_len = 0;
        lte_cell_list = new ArrayList<FeedbackCellListInfoS>();
        nr_cell_list_len = 0;
        nr_cell_list = new ArrayList<FeedbackCellListInfoS>();
    }

    /**
     * Stores the given lists by reference, so later changes to them show through this object.
     */
    public CellListInfoIndS(int type, byte lteLen, ArrayList<FeedbackCellListInfoS> lteList, byte nrLen, ArrayList<FeedbackCellListInfoS> nrList) {
        mitigation_type = type;
        lte_cell_list_len = lteLen;
        lte_cell_list = lteList;
        nr_cell_list_len = nrLen;
        nr_cell_list = nrList;
    }

    public CellListInfoIndS(Parcel in) {
        mitigation_type = in.readInt();
        lte_cell_list_len = in.readByte();
        lte_cell_list = new ArrayList<FeedbackCellListInfoS>();
        in.readParcelableList(lte_cell_list, FeedbackCellListInfoS.class.getClassLoader(), FeedbackCellListInfoS.class);
        nr_cell_list_len = in.readByte();
        nr_cell_list = new ArrayList<FeedbackCellListInfoS>();
        in.readParcelableList(nr_cell_list, FeedbackCellListInfoS.class.getClassLoader(), FeedbackCellListInfoS.class);
    }

    public static final Creator<CellListInfoIndS> CREATOR = new Creator<CellListInfoIndS>() {
        @Override
        public CellListInfoIndS createFromParcel(Parcel in) {
            return new CellListInfoIndS(in);
        }

        @Override
        public CellListInfoIndS[] newArray(int size) {
            return new CellListInfoIndS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order defines the layout that the Parcel constructor reads; each byte count
        // goes out as a single byte ahead of its list.
        out.writeInt(mitigation_type);
        out.writeByte(lte_cell_list_len);
        out.writeParcelableList(lte_cell_list, flags);
        out.writeByte(nr_cell_list_len);
        out.writeParcelableList(nr_cell_list, flags);
    }
}
