/*
 * Handles inputs above the upper limit without features. It removes screenshots, then sends a
 * date-sorted list if the count fits, keeps the newest 30 if there are too many, or sends null if
 * too few remain.
 */
package com.miui.gallery.card.ui.imageprefer;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * 默认精选图片策略, 按时间排序后取前30个返回
 */
public class DefaultPreferStrategy extends BaseImagePreferStrategy {

    private static final String TAG = "DefaultPreferStrategy";

    public DefaultPreferStrategy(IPreferredCallback callback) {
        super(callback);
    }

    @Override
    public void doFilter() {
        DefaultLogger.i(TAG, "use default.");

        //过滤截图
        filterScreenShot();
        //验证数量:按时间排序,如果数量太多则选取最新的IMAGE_UPPER_LIMIT_NUMBER张
        if (countValidCheck()) {
            sortByDate();
            callback();
        } else if (upperLimit()) {
            randomChoose();
            callback();
        } else {
            callbackEmpty();
        }
    }

    /**
     * 选择图片，目前选择按时间排序最新的IMAGE_UPPER_LIMIT_NUMBER张
     */
    public final void randomChoose() {
        //先按时间排序，取最近的IMAGE_UPPER_LIMIT_NUMBER张
        sortByDate();
        // Uses the constant rather than getLimitMax(), so an override of the limit does not change
        // this cut.
        mImages.subList(IMAGE_UPPER_LIMIT_NUMBER, mImages.size()).clear();
    }
}
