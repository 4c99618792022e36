/*
 * Parcelable value that describes a widget to pin and travels through ISubScreen.pin.
 * writeToParcel and the Parcel constructor share a fixed field order: id, type, changed flag as a
 * boolean, extra bundle, nfc, path, config path, component name, options bundle. The two methods
 * must change together. Only the low bit of mChangedFlag survives a round trip, so 3 comes back as
 * 1 and 2 comes back as 0. mCmfInfo, mDisablePopup and mShowTimeTip are not written, so a received
 * widget always has null and false for them. createPinImageWidget builds a type-5 widget that
 * carries an image Uri in its extra bundle.
 */
package com.xiaomi.subscreencenter.service;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Widget implements Parcelable {
    /**
     * Parcel readers such as readParcelable or typed-object readers use this Creator to rebuild
     * widgets.
     */
    public static final Parcelable.Creator<Widget> CREATOR = new Parcelable.Creator<Widget>() {
        @Override // android.os.Parcelable.Creator
        public Widget createFromParcel(Parcel parcel) {
            return new Widget(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };
    public final ComponentName mComponentName;
    public final String mConfigPath;
    public final Bundle mExtra;
    public final int mId;
    public final String mPath;
    public final int mType;
    public final int mChangedFlag;
    public final boolean mNfc;
    public final Bundle mOptions;
    public final Bundle mCmfInfo;
    public final boolean mDisablePopup;
    public final boolean mShowTimeTip;

    public Widget(int id, int type, int changedFlag, Bundle extra, boolean nfc, String path, String configPath, ComponentName componentName, Bundle options, Bundle cmfInfo, boolean disablePopup, boolean showTimeTip) {
        this.mId = id;
        this.mType = type;
        this.mChangedFlag = changedFlag;
        this.mExtra = extra;
        this.mNfc = nfc;
        this.mPath = path;
        this.mConfigPath = configPath;
        this.mComponentName = componentName;
        this.mOptions = options;
        this.mCmfInfo = cmfInfo;
        this.mDisablePopup = disablePopup;
        this.mShowTimeTip = showTimeTip;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * every later field.
     */
    public Widget(Parcel parcel) {
        this.mId = parcel.readInt();
        this.mType = parcel.readInt();
        // The flag crosses the parcel as one boolean, so it is always 0 or 1 here.
        this.mChangedFlag = parcel.readBoolean() ? 1 : 0;
        // Widget's own class loader lets the bundle unmarshal Parcelable values it contains, such
        // as the Uri put in by createPinImageWidget.
        this.mExtra = parcel.readBundle(getClass().getClassLoader());
        this.mNfc = parcel.readBoolean();
        this.mPath = parcel.readString();
        this.mConfigPath = parcel.readString();
        this.mComponentName = parcel.readParcelable(null, ComponentName.class);
        this.mOptions = parcel.readBundle(getClass().getClassLoader());
        // These fields are not part of the parcel format.
        this.mCmfInfo = null;
        this.mDisablePopup = false;
        this.mShowTimeTip = false;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Throws IllegalArgumentException on a null Uri. A non-null caller bundle is modified in
     * place: it gets the Uri under the pin-image key and becomes the widget's extra.
     */
    public static Widget createPinImageWidget(int id, Uri uri, Bundle bundle) {
        if (uri != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("__PIN_CONTENT_IMAGE__", uri);
            return new Widget(id, 5, 1, bundle, false, null, null, null, null, null, false, false);
        }
        throw new IllegalArgumentException("Uri should not be null");
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mId);
        parcel.writeInt(this.mType);
        // Only bit 0 is written, so for example a flag of 6 is sent as false.
        parcel.writeBoolean((this.mChangedFlag & 1) != 0);
        parcel.writeBundle(this.mExtra);
        parcel.writeBoolean(this.mNfc);
        parcel.writeString(this.mPath);
        parcel.writeString(this.mConfigPath);
        parcel.writeParcelable(this.mComponentName, flags);
        parcel.writeBundle(this.mOptions);
    }

    @Override
    public String toString() {
        // Also prints the three fields the parcel format leaves out, so a received widget shows
        // them as null or false.
        return "Widget{mId=" + this.mId + ", mType=" + this.mType + ", mChangedFlag=" + this.mChangedFlag + ", mExtra=" + this.mExtra + ", mNfc=" + this.mNfc + ", mPath='" + this.mPath + "', mConfigPath='" + this.mConfigPath + "', mComponentName=" + this.mComponentName + ", mOptions=" + this.mOptions + ", mCmfInfo=" + this.mCmfInfo + ", mDisablePopup=" + this.mDisablePopup + ", mShowTimeTip=" + this.mShowTimeTip + '}';
    }
}
