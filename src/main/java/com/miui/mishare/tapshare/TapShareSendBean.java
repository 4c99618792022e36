/*
 * Immutable send description carried as a Parcelable: a preview URI, title, subtitle, receive
 * action, two pass-through strings and a list of preview entries. The only constructor takes a
 * Parcel, so the Builder writes its fields into a temporary Parcel and reads them back through
 * CREATOR.
 */
package com.miui.mishare.tapshare;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TapShareSendBean implements Parcelable {

    public final Uri mPreviewUri;
    public final String mTitle;
    public final String mSubTitle;
    public final String mReceiveAction;
    public final String mExtendParam; //接收端透传字段
    public final String mInternalParam; //SDK内部透传字段
    public final List<TapSharePreviewBean> mTapSharePreviewBeanList;

    public TapShareSendBean(Parcel parcel) {
        mPreviewUri = parcel.readParcelable(Uri.class.getClassLoader());
        mTitle = parcel.readString();
        mSubTitle = parcel.readString();
        mReceiveAction = parcel.readString();
        mExtendParam = parcel.readString();
        mInternalParam = parcel.readString();
        // createTypedArrayList returns null when a null list was written, so getPreviewInfoList
        // may return null.
        mTapSharePreviewBeanList = parcel.createTypedArrayList(TapSharePreviewBean.CREATOR);
    }

    public static final Creator<TapShareSendBean> CREATOR = new Creator<TapShareSendBean>() {
        @Override
        public TapShareSendBean createFromParcel(Parcel in) {
            return new TapShareSendBean(in);
        }

        @Override
        public TapShareSendBean[] newArray(int size) {
            return new TapShareSendBean[size];
        }
    };

    public Uri getPreviewUri() {
        return mPreviewUri;
    }

    public List<TapSharePreviewBean> getPreviewInfoList() {
        return mTapSharePreviewBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor and Builder.build exactly; adding a field
        // means changing all three.
        parcel.writeParcelable(mPreviewUri, flags);
        parcel.writeString(mTitle);
        parcel.writeString(mSubTitle);
        parcel.writeString(mReceiveAction);
        parcel.writeString(mExtendParam);
        parcel.writeString(mInternalParam);
        parcel.writeTypedList(mTapSharePreviewBeanList);
    }

    @Override
    public String toString() {
        return "TapShareSendBean{" +
                "mPreviewUri='" + mPreviewUri + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSubTitle='" + mSubTitle + '\'' +
                ", mReceiveAction='" + mReceiveAction + '\'' +
                ", mExtendParam='" + mExtendParam + '\'' +
                ", mInternalParam='" + mInternalParam + '\'' +
                ", mPreviewInfoList='" + mTapSharePreviewBeanList + '\'' +
                '}';
    }

    /**
     * Only the receive action and extend param have setters; the other fields are public and
     * default to null, and build carries nulls through unchanged.
     */
    public static class Builder {
        public Uri mPreviewUri;
        public String mTitle;
        public String mSubTitle;
        public String mReceiveAction;
        public String mExtendParam;
        public String mInternalParam;
        public List<TapSharePreviewBean> mTapSharePreviewBeanList; //预览信息列表

        public Builder setReceiveAction(String action) {
            this.mReceiveAction = action;
            return this;
        }

        public Builder setReceiveExtendParam(String param) {
            this.mExtendParam = param;
            return this;
        }

        /**
         * Serialises the builder fields in the same order as writeToParcel, then rewinds to
         * position 0 so createFromParcel reads from the start. Without the rewind it would read
         * past the written data. The finally block recycles the Parcel even if reading throws. The
         * built bean gets a new list from createTypedArrayList, not the builder's own list.
         */
        public TapShareSendBean build() {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable(mPreviewUri, 0);
                parcel.writeString(mTitle);
                parcel.writeString(mSubTitle);
                parcel.writeString(mReceiveAction);
                parcel.writeString(mExtendParam);
                parcel.writeString(mInternalParam);
                parcel.writeTypedList(mTapSharePreviewBeanList);
                parcel.setDataPosition(0);
                return CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        }
    }
}
