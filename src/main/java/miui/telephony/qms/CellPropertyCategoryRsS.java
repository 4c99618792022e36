/*
 * Holds a list of shared PLMN ids plus a separate int count. It parcels the count first and then
 * the list through writeParcelableList. readParcelableList rebuilds each PlmnIdS element using the
 * PlmnIdS class loader.
 */
package miui.telephony.qms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CellPropertyCategoryRsS implements Parcelable{
      /**
       * Kept apart from the list, so readers should not assume it equals shared_plmn.size().
       */
      public int shared_plmn_len;
      public ArrayList<PlmnIdS> shared_plmn;

      public CellPropertyCategoryRsS() {
          shared_plmn_len = 0;
          shared_plmn = new ArrayList<PlmnIdS>();
      }

    /**
     * Keeps the caller's list object rather than copying it.
     */
    public CellPropertyCategoryRsS(int len, ArrayList<PlmnIdS> ids) {
        this.shared_plmn_len = len;
        this.shared_plmn = ids;
    }

    public CellPropertyCategoryRsS(Parcel in) {
        shared_plmn_len = in.readInt();
        shared_plmn = new ArrayList<PlmnIdS>();
        in.readParcelableList(shared_plmn, PlmnIdS.class.getClassLoader(), PlmnIdS.class);
    }

    public static final Creator<CellPropertyCategoryRsS> CREATOR = new Creator<CellPropertyCategoryRsS>() {
        @Override
        public CellPropertyCategoryRsS createFromParcel(Parcel in) {
            return new CellPropertyCategoryRsS(in);
        }

        @Override
        public CellPropertyCategoryRsS[] newArray(int size) {
            return new CellPropertyCategoryRsS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(shared_plmn_len);
        out.writeParcelableList(shared_plmn, flags);
    }
}
