/*
 * Describes one listed cell: its identity, neighbor cluster, anchor value, cause bitmask, expiry
 * timer and nested property categories, and moves it across a Parcel. writeToParcel and the Parcel
 * constructor walk the six fields in the same order. The two nested objects go through
 * writeParcelable, so their own writeToParcel and CREATOR handle their contents. CellListS carries
 * lists of these.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class CellListInfoS implements Parcelable{
    public UniqueCellInfoS cell_info;
    public int neighbor_cluster_id;
    public int anchor_cell;
    public int cause_bitmask;
    public int expiry_timer;
    public CellPropertyCategoryS property;

    /**
     * Builds non-null nested objects so a fresh instance parcels real objects rather than null
     * markers.
     */
    public CellListInfoS() {
        cell_info = new UniqueCellInfoS();
        neighbor_cluster_id = 0;
        anchor_cell = 0;
        cause_bitmask = 0;
        expiry_timer = 0;
        property = new CellPropertyCategoryS();
    }

    /**
     * Keeps the given objects by reference; nothing is copied or checked.
     */
    public CellListInfoS(UniqueCellInfoS cellInfo, int cluster, int anchor, int caseBitmask, int timer, CellPropertyCategoryS pro) {
        cell_info = cellInfo;
        neighbor_cluster_id = cluster;
        anchor_cell = anchor;
        cause_bitmask = caseBitmask;
        expiry_timer = timer;
        property = pro;
    }

    public CellListInfoS(Parcel in) {
        // readParcelable uses the class loader to find the nested CREATOR, and the read order must
        // match writeToParcel.
        cell_info = in.readParcelable(UniqueCellInfoS.class.getClassLoader());
        neighbor_cluster_id = in.readInt();
        anchor_cell = in.readInt();
        cause_bitmask = in.readInt();
        expiry_timer = in.readInt();
        property = in.readParcelable(CellPropertyCategoryS.class.getClassLoader());
    }

    public static final Creator<CellListInfoS> CREATOR = new Creator<CellListInfoS>() {
        @Override
        public CellListInfoS createFromParcel(Parcel in) {
            return new CellListInfoS(in);
        }

        @Override
        public CellListInfoS[] newArray(int size) {
            return new CellListInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(cell_info, flags);
        out.writeInt(neighbor_cluster_id);
        out.writeInt(anchor_cell);
        out.writeInt(cause_bitmask);
        out.writeInt(expiry_timer);
        out.writeParcelable(property, flags);
    }
}
