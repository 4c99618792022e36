package android.app;

import android.os.Parcel;

/**
 * Stand-in for the vendor framework's interface of the window state that travels with a window configuration
 * (vendor framework, which can't be had): the members that its implementation MiuiWindowConfiguration has.
 */
public interface IMiuiWindowConfiguration extends Comparable<IMiuiWindowConfiguration> {
    void setToDefaults();

    void setTo(IMiuiWindowConfiguration o);

    int updateFrom(IMiuiWindowConfiguration delta);

    int diff(IMiuiWindowConfiguration delta);

    void readFromParcel(Parcel source);

    void writeToParcel(Parcel dest, int flags);

    String toMiuiString();

    boolean isLetterBoxed();

    boolean isFoScaled();
}
