package com.miui.gallery.gallerywidget.db;

/**
 * A recommend widget as its store keeps it (smallest version: the widget part owns the full entity): its widget
 * id or maml id, the picture that it shows, the cards and pictures that it has shown (JSON array text) and when it
 * last changed.
 */
public class RecommendWidgetDBEntity {
    private int mWidgetId;
    private String mMamlId;
    private long mPicId;
    private String mUsedCardIdList;
    private String mUsedPicIdList;
    private String mUsedPicSha1List;
    private long mUpdateTime;

    public int getWidgetId() {
        return mWidgetId;
    }

    public String getMamlId() {
        return mMamlId;
    }

    public long getPicId() {
        return mPicId;
    }

    public String getUsedCardIdList() {
        return mUsedCardIdList;
    }

    public String getUsedPicIdList() {
        return mUsedPicIdList;
    }

    public String getUsedPicSha1List() {
        return mUsedPicSha1List;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }
}
