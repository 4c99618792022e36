/*
 * Computes how many milliseconds a trashed item has left before it expires. It works either from
 * the item's delete time plus a retention period, or from the item's stored expiry date. It also
 * supplies the global retention period, which falls back to 30 days.
 */
package com.miui.gallery.trash;

import android.text.TextUtils;

import com.miui.gallery.preference.PreferenceHelper;

public class TrashTimeUtils {

    /**
     * 计算图片的剩余保留时间
     * @param currentTime 当前时间
     * @param userInfo 用户信息
     * @param item 数据存储实体
     * @return >0 时,返回本地剩余保留时间 <=0 则不显示
     */
    public static long getRetentionTime(long currentTime, TrashUtils.UserInfo userInfo, TrashBinItem item) {
        if (item == null) {
            return 0L;
        }
        long cloudTime = 0L;
        if (item.getDeleteTime() > 0) {
            long expired = 0;
            // Items with a cloud server id use the stored policy day count, or 30 days when that
            // count is not positive; other items get a fixed 30 days.
            if (!TextUtils.isEmpty(item.getCloudServerId())) {
                int days = PreferenceHelper.getInt("TRASH_RETENTION_POLICY_DAYS", 30);
                if (days <= 0) {
                    days = 30;
                }
                expired = days * 86400 * 1000L;
            } else {
                expired = 2592000000L;
            }
            // Example: an item deleted 10 days ago under 30-day retention has 20 days in ms left,
            // and anything past expiry clamps to 0.
            cloudTime = Math.max(0L, item.getDeleteTime() + expired - System.currentTimeMillis());
        } else if (item.getDateExpires() > 0) {
            // This branch is not clamped, so it may return a negative value.
            cloudTime = item.getDateExpires() - System.currentTimeMillis();
        }
        return cloudTime;
    }

    public static long getGlobalCloudRemainTime() {
        int expired = PreferenceHelper.getInt("TRASH_RETENTION_POLICY_DAYS", 0);
        if (expired <= 0) {
            return 2592000000L;
        }
        return expired * 86400 * 1000L;
    }

}
