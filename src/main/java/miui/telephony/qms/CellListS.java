/*
 * Holds a cell list command made of a mitigation type, a reset flag, and separate LTE and NR lists
 * of CellListInfoS entries, each list preceded by a byte count. The layout matches
 * CellListInfoIndS except for a boolean inserted after the type, so the two cannot be read in
 * place of each other. Both writing and reading go in the order type, reset flag, LTE count, LTE
 * list, NR count, NR list.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CellListS implements Parcelable{
    public int mitigation_type;
    public boolean reset_flag;
    /**
     * Byte count carried alongside the list. It is not derived from lte_cell_list.size(), so
     * callers set both.
     */
    public byte lte_cell_list_len;
    public ArrayList<CellListInfoS> lte_cell_list;
    public byte nr_cell_list_len;
    public ArrayList<CellListInfoS> nr_cell_list;

    public CellListS() {
        reset_flag = false;
        lte_cell_list_len = 0;
        lte_cell_list = new ArrayList<CellListInfoS>();
        nr_cell_list_len = 0;
        nr_cell_list = new ArrayList<CellListInfoS>();
    }

    /**
     * Stores the list references directly, so later changes to the passed lists show up here.
     */
    public CellListS(int type, boolean flag, byte lTLLen, ArrayList<CellListInfoS> lTEList, byte nRLen, ArrayList<CellListInfoS> nRList) {
        mitigation_type = type;
        reset_flag = flag;
        lte_cell_list_len = lTLLen;
        lte_cell_list = lTEList;
        nr_cell_list_len = nRLen;
        nr_cell_list = nRList;
    }

    public CellListS(Parcel in) {
        mitigation_type = in.readInt();
        // readBoolean pairs with writeBoolean in writeToParcel; reading a byte or int here instead
        // would shift every later field.
        reset_flag = in.readBoolean();
        lte_cell_list_len = in.readByte();
        lte_cell_list = new ArrayList<CellListInfoS>();
        in.readParcelableList(lte_cell_list, CellListInfoS.class.getClassLoader(), CellListInfoS.class);
        nr_cell_list_len = in.readByte();
        nr_cell_list = new ArrayList<CellListInfoS>();
        in.readParcelableList(nr_cell_list, CellListInfoS.class.getClassLoader(), CellListInfoS.class);
    }

    public static final Creator<CellListS> CREATOR = new Creator<CellListS>() {
        @Override
        public CellListS createFromParcel(Parcel in) {
            return new CellListS(in);
        }

        @Override
        public CellListS[] newArray(int size) {
            return new CellListS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mitigation_type);
        out.writeBoolean(reset_flag);
        out.writeByte(lte_cell_list_len);
        out.writeParcelableList(lte_cell_list, flags);
        out.writeByte(nr_cell_list_len);
        out.writeParcelableList(nr_cell_list, flags);
    }
}
