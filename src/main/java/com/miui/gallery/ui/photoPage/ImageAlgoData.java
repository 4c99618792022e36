/*
 * Holds per-image analysis results: an error code, every scene tag passed in, and a bit mask that
 * summarises them. setTag and setCanSegment only OR bits into mTagType, so a bit stays set until a
 * new object is built. isDoc, isPrivacyProtectTag and isCatDogCarTag read bits 1, 2 and 4. Tag
 * lookups go through the SceneTagQuery sets and its certificate list.
 */
package com.miui.gallery.ui.photoPage;

import com.miui.gallery.card.scenario.SceneTagQuery;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAlgoData implements Serializable {
    private int mErrorCode;

    //默认为0，第一位是图片是不是证件类型，第二位表示图片是不是敏感图片
    private int mTagType = 0;

    /**
     * Keeps every tag in call order, duplicates included; within this class it is only read by
     * toString.
     */
    private List<Integer> mTags = new ArrayList<>();
    public ImageAlgoData() {
        mErrorCode = 0;
        mTagType = 0;
        mTags.clear();
    }

    public int getTagType() {
        return mTagType;
    }

    public boolean isDoc(){
        return (mTagType & 1) == 1;
    }

    public boolean isPrivacyProtectTag(){
        return  ((mTagType & 2) == 2);
    }

    // 分割识别标记
    public boolean isCatDogCarTag() {
        return (mTagType & 4) == 4;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.mErrorCode = ErrorCode;
    }

    /**
     * Privacy takes precedence over document: a tag found in both sets on a fresh object gives
     * mTagType 2, not 3. If bit 2 is already set, the same tag goes on to the document check
     * instead.
     */
    public void setTag(int sceneTag) {
        mTags.add(sceneTag);
        DefaultLogger.i("ImageAlgoData","setTag sceneTag = "+sceneTag);
        if(isPrivacyProtectTag(sceneTag) && (mTagType & 2) != 2){
            mTagType |= 2;
        } else if(isDoc(sceneTag)){
            if((mTagType & 1) != 1) {
                mTagType |= 1;
            }
        }

        DefaultLogger.i("ImageAlgoData","setTag tagType final = "+mTagType);
    }
    //设置其是否可以进行分割
    public void setCanSegment(boolean canSegment) {

        DefaultLogger.i("ImageAlgoData","setCanSegment isCanSegment = "+canSegment);

        // Passing false never clears bit 4; for example, mTagType 1 with canSegment true becomes
        // 5.
        if (canSegment && ((mTagType & 4) != 4)) {

            mTagType |= 4;

        }

        DefaultLogger.i("ImageAlgoData","setCanSegment tagType final = "+mTagType);

    }

    /**
     * Fetches the certificate list on each call and answers false when BaseMiscUtil.isValid
     * rejects it.
     */
    public final boolean isDoc(int sceneTag) {
        List<Integer> certificates = SceneTagQuery.getInstance().getCertificateTags();
        if (BaseMiscUtil.isValid(certificates)) {
            return certificates.contains(sceneTag);
        }
        return false;
    }

    public final boolean isPrivacyProtectTag(int sceneTag) {
        return SceneTagQuery.TAG_PROTECT.contains(sceneTag);
    }

    public final boolean isCatTag(int sceneTag) {
        return SceneTagQuery.TAG_CAT.contains(sceneTag);
    }

    public final boolean isDogTag(int sceneTag) {
        return SceneTagQuery.TAG_DOG.contains(sceneTag);
    }

    public final boolean isCarTag(int sceneTag) {
        return SceneTagQuery.TAG_CAR.contains(sceneTag);
    }

    public final boolean isPeopleTag(int sceneTag) {
        return SceneTagQuery.TAG_PEOPLE.contains(sceneTag);
    }

    /**
     * True when the tag is in any of the car, cat, dog or people sets; it does not read or change
     * mTagType.
     */
    public boolean isImageSceneCanSegment(int sceneTag) {
        return isCarTag(sceneTag) || isCatTag(sceneTag) || isDogTag(sceneTag) || isPeopleTag(sceneTag);
    }

    @Override
    public String toString() {
        return "ImageAlgoData{" +
                "mErrorCode=" + mErrorCode +
                ", mTagType=" + mTagType +
                ", mTags=" + mTags +
                '}';
    }
}
