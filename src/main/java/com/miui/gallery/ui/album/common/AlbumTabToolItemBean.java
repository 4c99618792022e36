package com.miui.gallery.ui.album.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.GalleryApp;

/**
 * A tool entry of the albums page and the "more" list (the recently deleted page ...), as the cloud-controlled
 * {@code AlbumTabToolsStrategy} lists it: its id, title (a string resource's name, else the default title), icon
 * (a resource URI, or an image in base64), sort order, the link that it opens, its tracking tip and a subtitle
 * (e.g. the count).
 */
public class AlbumTabToolItemBean {
    private static final String BASE64_PREFIX = "data:image";

    @SerializedName("id")
    private long mId;
    @SerializedName("defaultTitle")
    private String mDefaultTitle;
    @SerializedName("titleRes")
    private String mTitleRes;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("sort")
    private int mSort;
    @SerializedName("gotoLink")
    private String mGotoLink;
    @SerializedName("eventTip")
    private String mEventTip;
    @SerializedName("subTitle")
    private String mSubTitle;

    public AlbumTabToolItemBean(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getDefaultTitle() {
        return mDefaultTitle;
    }

    public AlbumTabToolItemBean setDefaultTitle(String defaultTitle) {
        mDefaultTitle = defaultTitle;
        return this;
    }

    public String getTitleRes() {
        return mTitleRes;
    }

    public AlbumTabToolItemBean setTitleRes(String titleRes) {
        mTitleRes = titleRes;
        return this;
    }

    public String getIcon() {
        return mIcon;
    }

    public AlbumTabToolItemBean setIcon(String icon) {
        mIcon = icon;
        return this;
    }

    public int getSort() {
        return mSort;
    }

    public AlbumTabToolItemBean setSort(int sort) {
        mSort = sort;
        return this;
    }

    public String getGotoLink() {
        return mGotoLink;
    }

    public AlbumTabToolItemBean setGotoLink(String gotoLink) {
        mGotoLink = gotoLink;
        return this;
    }

    public String getEventTip() {
        return mEventTip;
    }

    public AlbumTabToolItemBean setEventTip(String eventTip) {
        mEventTip = eventTip;
        return this;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public AlbumTabToolItemBean setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        return this;
    }

    /** The title: the string resource that {@link #getTitleRes()} names, else the default title. */
    public String getTitle() {
        if (!TextUtils.isEmpty(mTitleRes)) {
            Context context = GalleryApp.sGetAndroidContext();
            int res = context.getResources().getIdentifier(mTitleRes, "string", context.getPackageName());
            if (res != 0) {
                return context.getString(res);
            }
        }
        return mDefaultTitle;
    }

    /** The icon to bind; null when the entry has none. */
    public IconBean getIconBean() {
        return TextUtils.isEmpty(mIcon) ? null : new IconBean(mIcon);
    }

    /** An entry's icon: an image in base64 ("data:image/png;base64,...") or a URI that the image loader reads. */
    public static class IconBean {
        private final String mData;

        IconBean(String data) {
            mData = data;
        }

        public boolean isNeedUseBase64DecoderIcon() {
            return mData.startsWith(BASE64_PREFIX);
        }

        public String getData() {
            return mData;
        }
    }
}
