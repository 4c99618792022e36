/*
 * Chooses at most 10 images by IAA scores. filter is overridden to skip the base count gate, so
 * every input reaches doFilter, even a tiny one. Screenshots and unsupported MIME types are
 * removed first. Then score and crop boxes are fetched per file path, using each image's sha1, and
 * copied onto the matching images. When very few images remain, removed ones are added back,
 * unsupported ones first, then screenshots. Finally the list is ordered with
 * PreferImageInfoComparator, and the callback gets null below 3 images or the first 10.
 */
package com.miui.gallery.card.ui.imageprefer;

import android.text.TextUtils;

import com.miui.gallery.biz.prefer.data.db.PreferMember;
import com.miui.gallery.biz.prefer.util.PreferUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * IAA预测分数选图策略
 */
public class IaaScorePreferStrategy extends BaseImagePreferStrategy {

    private static final String TAG = "IaaScorePreferStrategy";

    public IaaScorePreferStrategy(IPreferredCallback callback) {
        super(callback);
    }

    @Override
    public void filter(List<ImagePreferInfo> images) {
        mImages = new ArrayList<>(images);
        for (ImagePreferInfo imagePreferInfo : mImages) {
            DefaultLogger.w(TAG,"filter imagePreferInfo:"+imagePreferInfo.toString());
        }
        doFilter();
    }

    @Override
    public void doFilter() {
        DefaultLogger.i(TAG, "doFilter");

        List<ImagePreferInfo> screenShots = filterScreenShot();
        List<ImagePreferInfo> notSupport = filterIaaSupport();

        if (BaseMiscUtil.isValid(mImages)) {
            // Only images with both a path and a sha1 are looked up; for a duplicate path, the
            // first sha1 is kept.
            Map<String, String> imageMapWithFilePath = mImages.stream()
                    .filter(info -> !TextUtils.isEmpty(info.getFilePath()) && !TextUtils.isEmpty(info.getSha1()))
                    .collect(Collectors.toMap(ImagePreferInfo::getFilePath, ImagePreferInfo::getSha1, (existing, replacement) -> existing));
            // Both flags are false only when mPreferType is 1.
            Map<String, PreferMember> imageIaaCrop = PreferUtil.Companion.getImageIaaCrop(imageMapWithFilePath, mPreferType != 1, mPreferType != 1);
            if (BaseMiscUtil.isValid(imageIaaCrop)) {
                for (ImagePreferInfo info : mImages) {
                    // Images missing from the lookup keep whatever score and crops they already
                    // had.
                    if (imageIaaCrop.containsKey(info.getFilePath())) {
                        PreferMember member = imageIaaCrop.get(info.getFilePath());
                        if (member != null) {
                            info.setIaaScore(member.getIaaScore())
                                    .setCrop11(member.getCropBbox_1_1())
                                    .setCrop21(member.getCropBbox_2_1())
                                    .setCrop23(member.getCropBbox_2_3())
                                    .setCrop43(member.getCropBbox_4_3());
                        }
                    }
                }
                // The top-up only adds images when fewer than 3 remain. For example, with 1 image
                // left and 4 unsupported, up to 9 are wanted and all 4 are added, giving 5. That
                // returns false, and then no screenshots are added, because 5 is no longer below
                // 3.
                if (mImages.size() < getLimitMax() && !doFinalCheckAndCallback(notSupport)) {
                    doFinalCheckAndCallback(screenShots);
                }
                sortAndCallback();
            } else {
                if (!doFinalCheckAndCallback(notSupport)) {
                    doFinalCheckAndCallback(screenShots);
                }
                sortAndCallback();
            }
        } else {
            if (!doFinalCheckAndCallback(notSupport)) {
                doFinalCheckAndCallback(screenShots);
            }
            sortAndCallback();
        }

    }

    private boolean doFinalCheckAndCallback(List<ImagePreferInfo> finalFilterImages) {
        if (!BaseMiscUtil.isValid(finalFilterImages)) {
            return false;
        }
        //sort based on mixed time, newest first
        finalFilterImages.sort((o1, o2) -> Long.compare(o2.getMixedTime(), o1.getMixedTime()));

        if (lowerLimit()) {
            // Fills toward the maximum of 10, not toward the minimum.
            int needMinImages = getLimitMax();
            int supplementNum = needMinImages - mImages.size();
            // select the most recent images
            if (finalFilterImages.size() >= supplementNum) {
                for (int i = 0; i < supplementNum; i++) {
                    mImages.add(finalFilterImages.get(i));
                }
            } else {
                mImages.addAll(finalFilterImages);
            }
        }
        // True only once at least 10 images are held.
        return mImages.size() >= getLimitMax();
    }

    private void sortAndCallback() {
        Collections.sort(mImages,new PreferImageInfoComparator());

        // With the limits of 3 and 10, fewer than 3 gives null, 3 to 10 are sent as they are, and
        // more than 10 are cut to the first 10 in comparator order.
        if (lowerLimit()) {
            callbackPreferInfoEmpty();
        } else if (countValidCheck()) {
            callbackPreferInfo();
        } else if (upperLimit()) {
            mImages.subList(getLimitMax(), mImages.size()).clear();
            callbackPreferInfo();
        }
    }

    /**
     * Also narrows upperLimit and countValidCheck to the range 3 to 10.
     */
    @Override
    public int getLimitMax() {
        return 10;
    }
}
