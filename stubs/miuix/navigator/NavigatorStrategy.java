package miuix.navigator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor UI SDK's navigator strategy: the navigation modes a navigator takes on a regular
 * window (the first in landscape, the second in portrait) and on a large screen. The navigation activity reads it
 * from its init arguments ("miuix:navigatorStrategy").
 */
public class NavigatorStrategy implements Parcelable {
    private Navigator.Mode mRegularLandscape = Navigator.Mode.C;
    private Navigator.Mode mRegularPortrait = Navigator.Mode.C;
    private Navigator.Mode mLarge = Navigator.Mode.NC;

    public NavigatorStrategy() {
    }

    protected NavigatorStrategy(Parcel in) {
        mRegularLandscape = Navigator.Mode.values()[in.readInt()];
        mRegularPortrait = Navigator.Mode.values()[in.readInt()];
        mLarge = Navigator.Mode.values()[in.readInt()];
    }

    public void setRegularMode(Navigator.Mode landscape, Navigator.Mode portrait) {
        mRegularLandscape = landscape;
        mRegularPortrait = portrait;
    }

    public void setLargeMode(Navigator.Mode mode) {
        mLarge = mode;
    }

    /**
     * The mode for a window: large when its smallest width is 600 dp or more.
     */
    public Navigator.Mode getMode(boolean large, boolean landscape) {
        if (large) {
            return mLarge;
        }
        return landscape ? mRegularLandscape : mRegularPortrait;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRegularLandscape.ordinal());
        dest.writeInt(mRegularPortrait.ordinal());
        dest.writeInt(mLarge.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigatorStrategy> CREATOR = new Creator<NavigatorStrategy>() {
        @Override
        public NavigatorStrategy createFromParcel(Parcel in) {
            return new NavigatorStrategy(in);
        }

        @Override
        public NavigatorStrategy[] newArray(int size) {
            return new NavigatorStrategy[size];
        }
    };
}
