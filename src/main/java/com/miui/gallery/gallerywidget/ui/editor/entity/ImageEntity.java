/*
 * Describes one photo placed in the gallery widget editor: its id, path, size, orientation, crop
 * values and hash, a private cache copy and a fit score. It also holds the text settings in an
 * EditorParam and the album it came from in an AlbumParam. Most members are plain accessors over
 * public fields. setDefaultEditorParam replaces the edit settings with a fresh EditorParam that
 * has empty text, blur off and each enum's default. createAlbumParam replaces the album reference
 * with a new one built from a type and an id.
 */
package com.miui.gallery.gallerywidget.ui.editor.entity;

import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;

public class ImageEntity {

    /**
     * 图片对应的id
     */
    public String mId;

    /**
     * 地址
     */
    public String mPicPath;

    /**
     * 图片信息
     */
    public int mPicWidth;

    public int mPicHeight;

    public int mPicOrientation;

    /**
     * 裁切参数
     */
    public float[] mCropInfo;

    /**
     * Defaults to true. setDefaultEditorParam() leaves it unchanged, and only its boolean overload
     * overwrites it.
     */
    public boolean titleEnable = true;

    /**
     * 当前Sha1
     */
    public String mSha1;

    /**
     * 图片编辑参数（验证参数合法性 {@link EditorParam#isValidate()}）
     */
    public EditorParam mEditParam;

    /**
     * 相册参数
     */
    public AlbumParam mAlbumParam;

    /** The editor's private copy of the photo (null until one is made). */
    public String mCacheFilePath;

    /** How well the photo fits the widget's frame (null: not measured). */
    public Float mMatchRate;

    public String getCacheFilePath() {
        return mCacheFilePath;
    }

    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    public Float getMatchRate() {
        return mMatchRate;
    }

    public void setMatchRate(Float matchRate) {
        mMatchRate = matchRate;
    }

    /**
     * Stays null until setEditorParam or setDefaultEditorParam assigns a value.
     */
    public EditorParam getEditParam() {
        return mEditParam;
    }

    public void setEditorParam(EditorParam editParam) {
        mEditParam = editParam;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public void setPicPath(String picPath) {
        mPicPath = picPath;
    }

    /**
     * Returns and stores the array itself, not a copy, so a caller's later changes to the array
     * show up here.
     */
    public float[] getCropInfo() {
        return mCropInfo;
    }

    public void setCropInfo(float[] cropInfo) {
        mCropInfo = cropInfo;
    }

    public boolean isTitleEnable() {
        return titleEnable;
    }

    public void setTitleEnable(boolean titleEnable) {
        this.titleEnable = titleEnable;
    }

    public AlbumParam getAlbumParam() {
        return mAlbumParam;
    }

    public String getSha1() {
        return mSha1;
    }

    public void setSha1(String sha1) {
        this.mSha1 = sha1;
    }

    public int getPicWidth() {
        return mPicWidth;
    }

    public void setPicWidth(int picWidth) {
        this.mPicWidth = picWidth;
    }

    public int getPicHeight() {
        return mPicHeight;
    }

    public void setPicHeight(int picHeight) {
        this.mPicHeight = picHeight;
    }

    public int getPicOrientation() {
        return mPicOrientation;
    }

    public void setPicOrientation(int picOrientation) {
        this.mPicOrientation = picOrientation;
    }

    /**
     * Builds a new object instead of resetting the current one, so any caller still holding the
     * old EditorParam keeps its old values.
     */
    public void setDefaultEditorParam() {
        EditorParam editorParam = new EditorParam();
        editorParam.setText("");
        editorParam.setDofEnable(false);
        // The enum setters are used so that each int field is written to match its enum.
        editorParam.setWidgetFontColorEnum(IWidgetEditorContract.WidgetFontColorEnum.getDefault());
        editorParam.setWidgetFontTypeEnum(IWidgetEditorContract.WidgetFontTypeEnum.getDefault());
        editorParam.setWidgetTextPositionEnum(IWidgetEditorContract.WidgetTextPositionEnum.getDefault());
        setEditorParam(editorParam);
    }

    public void setDefaultEditorParam(boolean titleEnable) {
        setDefaultEditorParam();
        this.setTitleEnable(titleEnable);
    }

    /**
     * Replaces any existing album reference, and getAlbumParam then returns this new object.
     */
    public void createAlbumParam(String albumType, String albumId) {
        AlbumParam albumParam = new AlbumParam();
        albumParam.setAlbumType(albumType);
        albumParam.setAlbumId(albumId);
        mAlbumParam = albumParam;
    }
}
