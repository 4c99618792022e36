/*
 * Holds a uid and a session number and carries them across Binder as a Parcelable of two ints.
 */
package com.miui.whetstone;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveSessionInfo implements Parcelable {
    public int uid;
    public int session;

    public ActiveSessionInfo(int uid, int session) {
        this.uid = uid;
        this.session = session;
    }

    /**
     * Reads uid then session, the order writeToParcel writes them, so changing either side alone
     * swaps the two values on arrival.
     */
    protected ActiveSessionInfo(Parcel in) {
        uid = in.readInt();
        session = in.readInt();
    }

    public static final Creator<ActiveSessionInfo> CREATOR = new Creator<ActiveSessionInfo>() {
        @Override
        public ActiveSessionInfo createFromParcel(Parcel in) {
            return new ActiveSessionInfo(in);
        }

        @Override
        public ActiveSessionInfo[] newArray(int size) {
            return new ActiveSessionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(session);
    }

}
