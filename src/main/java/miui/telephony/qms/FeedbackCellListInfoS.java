/*
 * Describes one cell in a feedback indication: its unique identity, a cause bitmask, a feedback
 * cause, and a feedback property holding only the rs category. It is the element type of both
 * lists in CellListInfoIndS. Its four fields are parcelled in the order identity, bitmask, cause,
 * property, and the Parcel constructor reads them back in turn.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackCellListInfoS implements Parcelable{
    public UniqueCellInfoS cell_info;
    public int cause_bitmask;
    public int feedback_cause;
    public FeedbackCellPropertyCategoryS property;

    /**
     * Every field gets an object or zero, but the FeedbackCellPropertyCategoryS created here still
     * holds a null rs.
     */
    public FeedbackCellListInfoS() {
        cell_info = new UniqueCellInfoS();
        cause_bitmask = 0;
        feedback_cause = 0;
        property = new FeedbackCellPropertyCategoryS();
    }

    /**
     * References are stored directly and nothing is validated.
     */
    public FeedbackCellListInfoS(UniqueCellInfoS cellInfo, int bitmask, int feedbackCause, FeedbackCellPropertyCategoryS pro) {
        cell_info = cellInfo;
        cause_bitmask = bitmask;
        feedback_cause = feedbackCause;
        property = pro;
    }

    public FeedbackCellListInfoS(Parcel in) {
        cell_info = in.readParcelable(UniqueCellInfoS.class.getClassLoader());
        cause_bitmask = in.readInt();
        feedback_cause = in.readInt();
        property = in.readParcelable(FeedbackCellPropertyCategoryS.class.getClassLoader());
    }

    public static final Creator<FeedbackCellListInfoS> CREATOR = new Creator<FeedbackCellListInfoS>() {
        @Override
        public FeedbackCellListInfoS createFromParcel(Parcel in) {
            return new FeedbackCellListInfoS(in);
        }

        @Override
        public FeedbackCellListInfoS[] newArray(int size) {
            return new FeedbackCellListInfoS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(cell_info, flags);
        out.writeInt(cause_bitmask);
        out.writeInt(feedback_cause);
        out.writeParcelable(property, flags);
    }
}
