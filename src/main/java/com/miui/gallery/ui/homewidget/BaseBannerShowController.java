/*
 * Decides, per banner type, whether a banner may show again by keeping a show count, a last show
 * time and a last storage-usage percent in preferences. Each key is a subclass-supplied prefix
 * plus "_" plus the type. Tags "3" and "4" share the UPGRADE keys, and every other tag shares the
 * BACKUP keys. Callers check isInShowTime before showing and call updateShowConfig afterwards,
 * which bumps the count and stamps the time. isInShowTime first resets both values whenever cloud
 * storage usage has moved into a different 10% band.
 */
package com.miui.gallery.ui.homewidget;

import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public abstract class BaseBannerShowController {
    public final IGlobalSyncState mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();
    /**
     * updateShowConfig sets this back to -1 each time a show is recorded.
     */
    public int mLastShowConditionTag = -1;

    public abstract String getTag();

    public abstract String getBannerShowTimesTag();

    /**
     * Prefix of the key that holds the usage percent stored at the last reset.
     */
    public abstract String getBannerLastShowStorage();

    public abstract String getBannerShowTimeTag();

    /**
     * 判断banner是否还在可显示时间内
     * 显示次数超过5次后不再显示；显示过1次后间隔1天，之后间隔7天
     *
     * @return true 需要显示，else 不需要显示
     */
    public boolean isInShowTime(String tag) {
        String type = getBannerType(tag);
        // Must run before the count is read, because it may zero the count and restart the timer.
        IsNeedResetShowConfig(tag, type);
        int showTimes = getShowTimes(tag);
        // Counts 0 through 5 pass this check, so the banner can show six times before the limit
        // stops it.
        if (showTimes > 5) {
            DefaultLogger.fd(getTag(), "type:" + type + " exceeded banner display times");
            return false;
        }
        // Despite its name, this is the current time; the stored value read on the next line is
        // the time of the most recent show.
        long lastShowTime = System.currentTimeMillis();
        long earlierShowTime = PreferenceHelper.getLong(getBannerShowTimeTag() + "_" + type, 0);
        // Count 0 shows at once, count 1 needs 86400000 ms (one day) since the stamp, and counts 2
        // to 5 need 604800000 ms (seven days). For example, count 2 with the last show 3 days ago
        // returns false.
        return showTimes == 0
                || (showTimes == 1
                    ? lastShowTime - earlierShowTime >= 86400000L
                    : lastShowTime - earlierShowTime >= 604800000L);
    }

    // 读取对应BannerType的显示次数
    public int getShowTimes(String tag) {
        return PreferenceHelper.getInt(getBannerShowTimesTag() + "_" + getBannerType(tag), 0);
    }

    public int getLastShowStorage(String tag) {
        return PreferenceHelper.getInt(getBannerLastShowStorage() + "_" + getBannerType(tag), 0);
    }

    /**
     * 将tag转换为存储显示次数和显示时间所用的banner类型后缀
     * @param tag banner对应的tag
     * @return 对应的banner类型
     */
    public String getBannerType(String tag) {
        String type;
        // The tag must not be null, because a switch on a String throws NullPointerException for
        // null.
        switch (tag) {
            case "3":
            case "4":
                type = "UPGRADE";
                break;
            default:
                type = "BACKUP";
                break;
        }
        return type;
    }

    public void updateShowConfig(String tag) {
        int times;
        String type;

        // 恢复拦截变量
        mLastShowConditionTag = -1;

        type = getBannerType(tag);
        // The count is read and written under the same type key, so tags "3" and "4" advance one
        // shared counter.
        times = getShowTimes(tag) + 1;
        // 保存显示次数
        PreferenceHelper.putInt(getBannerShowTimesTag() + "_" + type, times);
        // 更新最晚的显示时间
        PreferenceHelper.putLong(getBannerShowTimeTag() + "_" + type,
                System.currentTimeMillis());
    }

    /**
     * 判断是否需要重置显示条件
     * 存储空间使用百分比跨过10%档位时，重置该类型banner的显示次数和显示时间
     *
     * @param tag 同{@link BaseBannerShowController#getBannerType(String)}
     */
    public final void IsNeedResetShowConfig(String tag, String type) {
        // oneDrive优先显示时不重置
        if (GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()) {
            return;
        }

        // With nothing stored, this defaults to 0, so the first reading of 10% or more counts as a
        // band change.
        int lastShowStorage = getLastShowStorage(tag);
        Long usage = mSyncState.getStorageQuotaUsagePercent();
        // Bands are compared by integer division. For example, 38 then 41 gives 3 against 4 and
        // resets, while 41 then 49 both give 4 and keep the count. A null usage skips the reset.
        if (usage != null && (usage / 10) != (lastShowStorage / 10)) {
            // Storing the new percent makes the next check compare against this band.
            PreferenceHelper.putInt(getBannerLastShowStorage() + "_" + type, usage.intValue());

            // 上次存储空间和这次存储空间不在同一个10%档位时，将显示次数和显示时间重置
            PreferenceHelper.putInt(getBannerShowTimesTag() + "_" + type, 0);
            // The time is set to now rather than cleared; with the count back at 0, isInShowTime
            // still allows an immediate show.
            PreferenceHelper.putLong(getBannerShowTimeTag() + "_" + type, System.currentTimeMillis());


            DefaultLogger.d("BaseBannerShowController", "Reset times");
        }
    }

    /**
     * 判断banner是否满足显示条件
     * 首次显示时只记录状态，不显示
     *
     * @return true 满足，else 不满足
     */
    public boolean isBannerMeetShowCondition() {
        // A logged-in user whose clean-thumbnail text line is due skips the first-show gate.
        if (GoogleSyncUtils.isMiUserLogin() && GoogleSyncSPHelper.isNeedShowCleanThumbnailTextLine()
                && GoogleSyncSPHelper.isCleanThumbnailTextLineInShowTime()) {
            return true;
        }
        // The first call only records that it happened and returns false, so the banner can appear
        // on a later call.
        if (GoogleSyncSPHelper.isFirstShowBanner()) {
            GoogleSyncSPHelper.setNotFirstShowBanner();
            return false;
        }
        return true;
    }
}
