/*
 * Holds the working state and the count rules shared by every image-choosing strategy. filter
 * copies the input, then sends null when there are too few images, or a date-sorted list when the
 * count is within [min, max]. It hands only larger inputs to the subclass's doFilter. The removal
 * helpers return what they drop, so subclasses can add those images back. Results go through a
 * weak reference to the callback, so nothing is delivered once the receiver has been collected.
 */
package com.miui.gallery.card.ui.imageprefer;

import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * PreferStrategy一般遵循以下流程
 * 1，图片数量合法性校验，不合法则直接返回（可在子类中重写上下限）
 * 2，局部数量合法性校验（例如过滤截图后），合法则排序返回
 * 3，根据不同的需求套用不同的属性来处理图片，例如使用算法或者选择默认按时间排序
 * 4，结合先前的校验和回调结果，经最终处理后回调结果列表
 */
public abstract class BaseImagePreferStrategy {

    protected static final String TAG = "BaseImagePreferStrategy";

    protected static final int IMAGE_LOWER_LIMIT_NUMBER = 3;
    protected static final int IMAGE_UPPER_LIMIT_NUMBER = 30;

    /**
     * The working list, which the filters and trims change in place; results are passed out as
     * this same list.
     */
    public List<ImagePreferInfo> mImages;
    public WeakReference<IPreferredCallback> mReference;
    /**
     * matches() must fit the whole string, so only paths whose file name begins with "Screenshot_"
     * and the digit groups match.
     */
    public String regex = "^(.*/)?Screenshot_\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2,3}.*";
    /**
     * Set by setPreferType before filter runs; IaaScorePreferStrategy checks whether it equals 1.
     */
    public int mPreferType;

    public BaseImagePreferStrategy(IPreferredCallback callback) {
        mReference = new WeakReference<>(callback);
    }

    public void filter(List<ImagePreferInfo> images) {
        // A copy, so removals and sorts here leave the caller's list untouched.
        mImages = new ArrayList<>(images);

        //数量太少不处理, 返回空
        if (lowerLimit()) {
            DefaultLogger.d(TAG, "filter lowerLimit, callback empty.");
            callbackEmpty();
            return;
        }
        //数量刚好直接返回
        if (countValidCheck()) {
            DefaultLogger.d(TAG, "countValidCheck, sort and callback.");
            sortByDate();
            callback();
            return;
        }

        // Reached only when the size exceeds getLimitMax(), since both smaller cases have already
        // returned.
        if (upperLimit()) {
            DefaultLogger.d(TAG, "filter real.");
            doFilter();
        }
    }

    public abstract void doFilter();

    /**
     * callbackPreferInfo does the same thing but also logs each entry first.
     */
    public void callback() {
        if (mReference != null && mReference.get() != null) {
            mReference.get().onResultPreferInfo(mImages);
        }
    }

    /**
     * The empty result is delivered as null, not as an empty list.
     */
    public void callbackEmpty() {
        if (mReference != null && mReference.get() != null) {
            mReference.get().onResultPreferInfo(null);
        }
    }

    public void callbackPreferInfo() {
        if (mReference != null && mReference.get() != null) {
            for (ImagePreferInfo imagePreferInfo : mImages) {
                DefaultLogger.d(TAG, "callbackPreferInfo imagePreferInfo:" + imagePreferInfo.toString());
            }
            mReference.get().onResultPreferInfo(mImages);
        }
    }

    public void callbackPreferInfoEmpty() {
        if (mReference != null && mReference.get() != null) {
            mReference.get().onResultPreferInfo(null);
        }
    }

    /**
     * 按匹配规则过滤截图（路径为空的图片也一并过滤）
     *
     * @return 被过滤掉的图片的集合
     */
    public List<ImagePreferInfo> filterScreenShot() {
        List<ImagePreferInfo> screenShots = new ArrayList<>();
        mImages.removeIf(imagePreferInfo -> {
            // Images with an empty path are removed as well.
            if (TextUtils.isEmpty(imagePreferInfo.getFilePath()) || imagePreferInfo.getFilePath().matches(regex)) {
                screenShots.add(imagePreferInfo);
                return true;
            }
            return false;
        });
        return screenShots;
    }

    /**
     * 过滤掉mimeType不支持IaaScore的图片
     *
     * @return 被过滤掉的图片的集合
     */
    public List<ImagePreferInfo> filterIaaSupport() {
        List<ImagePreferInfo> notSupport = new ArrayList<>();
        mImages.removeIf(imagePreferInfo -> {
            // An image with an empty MIME type stays in the list; only a non-empty, unsupported
            // type is removed.
            if (!TextUtils.isEmpty(imagePreferInfo.getMimeType()) && !isIaaScoreSupported(imagePreferInfo.getMimeType())) {
                notSupport.add(imagePreferInfo);
                return true;
            }
            return false;
        });

        return notSupport;
    }

    public final boolean isIaaScoreSupported(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // The comparison ignores case, so "IMAGE/JPEG" is accepted.
        String lowerCase = mimeType.toLowerCase();
        return lowerCase.equals("image/jpeg") ||
                lowerCase.equals("image/png") ||
                lowerCase.equals("image/x-ms-bmp") ||
                lowerCase.equals("image/webp") ||
                lowerCase.equals("image/vnd.wap.wbmp") ||
                lowerCase.equals("image/heif") ||
                lowerCase.equals("image/heic");
    }

    /**
     * 按照时间戳进行倒序
     */
    public void sortByDate() {
        // Newest first by mixed time.
        mImages.sort((o1, o2) -> Long.compare(o2.getMixedTime(), o1.getMixedTime()));
    }

    public int getLimitMax() {
        return IMAGE_UPPER_LIMIT_NUMBER;
    }

    public int getLimitMin() {
        return IMAGE_LOWER_LIMIT_NUMBER;
    }

    public boolean upperLimit() {
        return mImages.size() > getLimitMax();
    }

    public boolean lowerLimit() {
        return mImages.size() < getLimitMin();
    }

    /**
     * Inclusive at both ends: with the defaults, sizes 3 to 30 pass.
     */
    public boolean countValidCheck() {
        return !upperLimit() && !lowerLimit();
    }

    public void setPreferType(int preferType) {
        this.mPreferType = preferType;
    }
}
