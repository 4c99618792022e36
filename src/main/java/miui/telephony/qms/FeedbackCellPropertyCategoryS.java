/*
 * Wraps a single CellPropertyCategoryRsS for feedback and parcels it as one nested Parcelable.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackCellPropertyCategoryS implements Parcelable{
    public CellPropertyCategoryRsS rs;

    /**
     * Leaves rs null. writeParcelable then writes a null marker and readParcelable returns null,
     * so the null survives a round trip.
     */
    public FeedbackCellPropertyCategoryS() {
    }

    public FeedbackCellPropertyCategoryS(CellPropertyCategoryRsS rsS) {
        rs = rsS;
    }

    public FeedbackCellPropertyCategoryS(Parcel in) {
        rs = in.readParcelable(CellPropertyCategoryRsS.class.getClassLoader());
    }

    public static final Creator<FeedbackCellPropertyCategoryS> CREATOR = new Creator<FeedbackCellPropertyCategoryS>() {
        @Override
        public FeedbackCellPropertyCategoryS createFromParcel(Parcel in) {
            return new FeedbackCellPropertyCategoryS(in);
        }

        @Override
        public FeedbackCellPropertyCategoryS[] newArray(int size) {
            return new FeedbackCellPropertyCategoryS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(rs,flags);
    }
}
