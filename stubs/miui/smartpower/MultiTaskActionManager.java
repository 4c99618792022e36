package miui.smartpower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor's multi-task action manager (vendor framework, which can't be had): only its
 * ActionInfo parcel, which the smart power client hands to the service when a multi-task action starts or
 * ends. The callers read none of its contents, so it carries none.
 */
public class MultiTaskActionManager {

    public static class ActionInfo implements Parcelable {
        public ActionInfo() {
        }

        protected ActionInfo(Parcel in) {
        }

        public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
            @Override
            public ActionInfo createFromParcel(Parcel in) {
                return new ActionInfo(in);
            }

            @Override
            public ActionInfo[] newArray(int size) {
                return new ActionInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
