/*
 * Holds one entry of a creation list: an index, an icon given as a drawable resource or a Uri, a
 * name given as a string resource or as plain text, a count and a feature name. The shorter
 * constructors delegate to the full one and fill in -1 for missing resources, null for the Uri and
 * name, and 0 for the count.
 */
package com.miui.gallery.ui.featured.data;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class CreationData {
    public int mIndex;
    /**
     * Drawable resource id, or -1 when the object is built with the two-argument constructor.
     */
    public int mIconDrawable;
    public Uri mIconResUri;
    public int mNameRes;
    public String mName;
    /**
     * Set only through the full constructor; no getter or setter here reads or changes it.
     */
    public int mNum;
    public String mFeatureName;

    public CreationData(int index, String featureName) {
        this(index, -1, null, -1, null, 0, featureName);
    }

    public CreationData(int index,@DrawableRes int iconRes,@StringRes int nameRes, String featureName) {
        this(index, iconRes, null, nameRes, null, 0,featureName);
    }

    public CreationData(int index,@DrawableRes int iconRes, Uri iconResUri,@StringRes int nameRes, String name, int num, String featureName) {
        this.mIndex = index;
        this.mIconDrawable = iconRes;
        this.mIconResUri = iconResUri;
        this.mNameRes = nameRes;
        this.mName = name;
        this.mNum = num;
        this.mFeatureName = featureName;
    }

    public int getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(int iconRes) {
        this.mIconDrawable = iconRes;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public void setNameRes(int nameRes) {
        this.mNameRes = nameRes;
    }

    public String getFeatureName() {
        return mFeatureName;
    }

    public void setIconResUri(Uri iconResUri) {
        mIconResUri = iconResUri;
    }

    @Override
    public String toString() {
        // Labels the output CreationAndMoreData rather than the class name, and appends the Uri
        // last.
        return "CreationAndMoreData{" +
                "mIndex=" + mIndex +
                ", mIconDrawable=" + mIconDrawable +
                ", mNameRes=" + mNameRes +
                ", mName='" + mName + '\'' +
                ", mNum=" + mNum +
                ", mFeatureName='" + mFeatureName + '\'' +
                ", mIconResUri=" + mIconResUri +
                '}';
    }
}
