/*
 * Carries one media collection between Android components as a Parcelable: its type, id, name,
 * subtitle, the list of MediaCollectionInfo items and the media list used for slideshow playback.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR lets
 * Android rebuild instances through that constructor.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.os.Parcel;
import android.os.Parcelable;

import com.miui.gallery.card.model.BaseMedia;

import java.util.ArrayList;
import java.util.List;

public class MediaCollectionBean implements Parcelable {
    public String albumType;
    public String collectionId;
    public String name;
    public String subTitle;
    public List<MediaCollectionInfo> mediaList;

    public List<BaseMedia> sliderDatas; // 幻灯片播放

    public String getAlbumType() {
        return albumType;
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<MediaCollectionInfo> getMediaList() {
        return mediaList;
    }

    public List<BaseMedia> getSliderDatas() {
        return sliderDatas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumType);
        dest.writeString(this.collectionId);
        dest.writeString(this.name);
        dest.writeString(this.subTitle);
        dest.writeTypedList(this.mediaList);
        // writeList writes each element together with its runtime type, so every object in
        // sliderDatas must be a type Parcel can write; reading it back uses BaseMedia's class
        // loader to find those classes.
        dest.writeList(this.sliderDatas);
    }

    public MediaCollectionBean() {
    }

    public MediaCollectionBean(Parcel in) {
        this.albumType = in.readString();
        this.collectionId = in.readString();
        this.name = in.readString();
        this.subTitle = in.readString();
        this.mediaList = in.createTypedArrayList(MediaCollectionInfo.CREATOR);

        // readList appends into an existing list, so a fresh ArrayList is created first.
        this.sliderDatas = new ArrayList<>();
        in.readList(this.sliderDatas, BaseMedia.class.getClassLoader());
    }

    public static final Creator<MediaCollectionBean> CREATOR = new Creator<MediaCollectionBean>() {
        @Override
        public MediaCollectionBean createFromParcel(Parcel source) {
            return new MediaCollectionBean(source);
        }

        @Override
        public MediaCollectionBean[] newArray(int size) {
            return new MediaCollectionBean[size];
        }
    };

}
