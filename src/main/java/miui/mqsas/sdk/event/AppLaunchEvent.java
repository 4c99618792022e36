/*
 * Carries an app-launch record (version code, version name and launch time, all as strings) on top
 * of the event fields inherited from ExceptionEvent, and flattens it to and from an Android
 * Parcel. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and CREATOR sends unmarshalling through that constructor.
 */
package miui.mqsas.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

public class AppLaunchEvent extends ExceptionEvent implements Parcelable {

    private String mVersionCode;
    private String mVersionName;
    private String mLaunchTime;

    /**
     * Starts the three launch fields as empty strings, so a default-built event returns no null
     * from their getters.
     */
    public AppLaunchEvent() {
        this.mVersionCode = "";
        this.mVersionName = "";
        this.mLaunchTime = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; if only one side changes, every
     * later field reads shifted data.
     */
    private AppLaunchEvent(Parcel in) {
        mType = in.readInt();
        mProcessName = in.readString();
        mPackageName = in.readString();
        // The flag travels as an int: 1 gives true, any other value false.
        mIsMainProcess = in.readInt() == 1;
        mVersionCode = in.readString();
        mVersionName = in.readString();
        mLaunchTime = in.readString();
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    public String getLaunchTime() {
        return mLaunchTime;
    }

    public void setLaunchTime(String mLaunchTime) {
        this.mLaunchTime = mLaunchTime;
    }

    @Override
    public int describeContents() {
        // Zero: no special contents such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mProcessName);
        dest.writeString(mPackageName);
        dest.writeInt(mIsMainProcess ? 1: 0);
        dest.writeString(mVersionCode);
        dest.writeString(mVersionName);
        dest.writeString(mLaunchTime);
    }

    @Override
    public String toString() {
        return "AppLaunchEvent{" +
                "mType='" + mType + '\'' +
                ", mProcessName='" + mProcessName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mIsMainProcess='" + mIsMainProcess + '\'' +
                ", mVersionCode='" + mVersionCode + '\'' +
                ", mVersionName='" + mVersionName + '\'' +
                ", mLaunchTime='" + mLaunchTime + '\'' +
                '}';
    }

    /**
     * Android uses this to rebuild events from a Parcel; newArray only allocates an array of null
     * slots.
     */
    public static final Creator<AppLaunchEvent> CREATOR = new Creator<AppLaunchEvent>() {
        @Override
        public AppLaunchEvent createFromParcel(Parcel in) {
            return new AppLaunchEvent(in);
        }

        @Override
        public AppLaunchEvent[] newArray(int size) {
            return new AppLaunchEvent[size];
        }
    };
}
