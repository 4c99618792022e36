/*
 * Groups three property blocks, common, hdr and rs, each paired with a validity flag. Every flag
 * and every block is always written, so the parcel layout is fixed: a flag, then its block, three
 * times in the order common, hdr, rs. The Parcel constructor mirrors that sequence, and
 * CellListInfoS embeds this type for each listed cell.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class CellPropertyCategoryS implements Parcelable{
    public boolean common_valid;
    public CellPropertyCategoryCommonS common;
    public boolean hdr_valid;
    public CellPropertyCategoryHdrS hdr;
    public boolean rs_valid;
    public CellPropertyCategoryRsS rs;

    public static final Creator<CellPropertyCategoryS> CREATOR = new Creator<CellPropertyCategoryS>() {
        @Override
        public CellPropertyCategoryS createFromParcel(Parcel in) {
            return new CellPropertyCategoryS(in);
        }

        @Override
        public CellPropertyCategoryS[] newArray(int size) {
            return new CellPropertyCategoryS[size];
        }
    };

    /**
     * All three flags start false, but each block is still allocated so writeToParcel has a
     * non-null object for each.
     */
    public CellPropertyCategoryS() {
        common_valid = false;
        common = new CellPropertyCategoryCommonS();
        hdr_valid = false;
        hdr = new CellPropertyCategoryHdrS();
        rs_valid = false;
        rs = new CellPropertyCategoryRsS();
    }

    public CellPropertyCategoryS(Parcel in) {
        common_valid = in.readBoolean();
        common = in.readParcelable(CellPropertyCategoryS.class.getClassLoader());
        hdr_valid = in.readBoolean();
        hdr = in.readParcelable(CellPropertyCategoryHdrS.class.getClassLoader());
        rs_valid = in.readBoolean();
        rs = in.readParcelable(CellPropertyCategoryRsS.class.getClassLoader());
    }

    /**
     * Stores the flags and blocks as passed; nothing checks that a flag agrees with its block.
     */
    public CellPropertyCategoryS(boolean cVa, CellPropertyCategoryCommonS cCo, boolean hVa, CellPropertyCategoryHdrS hdr, boolean rVa, CellPropertyCategoryRsS rs) {
        common_valid = cVa;
        common = cCo;
        hdr_valid = hVa;
        this.hdr = hdr;
        rs_valid = rVa;
        this.rs = rs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must stay in step with the Parcel constructor, which reads a flag and then
        // its block for each category.
        out.writeBoolean(common_valid);
        out.writeParcelable(common, flags);
        out.writeBoolean(hdr_valid);
        out.writeParcelable(hdr, flags);
        out.writeBoolean(rs_valid);
        out.writeParcelable(rs, flags);
    }

}
