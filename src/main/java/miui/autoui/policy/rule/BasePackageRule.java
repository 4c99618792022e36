/*
 * Holds per-package switches: a package name and two flags kept as strings, one for enabling and
 * one for WebView optimization. The boolean accessors parse these strings on each call, with false
 * as the default. The three strings travel through a Parcel in a fixed order that the Parcel
 * constructor reads back.
 */
package miui.autoui.policy.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.ParseUtils;

public class BasePackageRule implements Parcelable {
    public String mPackageName;
    public String mEnable;
    public String mOptimizeWebView;

    public BasePackageRule(String packageName, String enable, String optimizeWebView) {
        mPackageName = packageName;
        mEnable = enable;
        mOptimizeWebView = optimizeWebView;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getEnable() {
        return mEnable;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public boolean isEnable() {
        return ParseUtils.parseBoolean(mEnable, false);
    }

    /**
     * Stores the boolean as its string form, replacing whatever text was there.
     */
    public void setEnable(boolean mEnable) {
        this.mEnable = String.valueOf(mEnable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: name, enable flag, then WebView flag.
        dest.writeString(this.mPackageName);
        dest.writeString(this.mEnable);
        dest.writeString(this.mOptimizeWebView);
    }

    public BasePackageRule() {
    }

    protected BasePackageRule(Parcel in) {
        this.mPackageName = in.readString();
        this.mEnable = in.readString();
        this.mOptimizeWebView = in.readString();
    }

    public String getOptimizeWebView() {
        return mOptimizeWebView;
    }

    public boolean needOptimizeWebView() {
        return ParseUtils.parseBoolean(mOptimizeWebView, false);
    }
}
