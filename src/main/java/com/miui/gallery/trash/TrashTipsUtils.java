/*
 * Decides whether trash tips may be shown, and maintains the trash-size flag those tips depend on.
 * Each tip type keeps a last-shown timestamp and a show count, stored under the type's enum name.
 * doShowTimeIncrease writes both values after a display, and isAllowShow reads them.
 * refreshTrashSize recomputes the size flag on a background pool.
 */
package com.miui.gallery.trash;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrashTipsUtils {

    /**
     * Lets at most one size refresh be queued or running at a time.
     */
    public static AtomicBoolean sRefreshing = new AtomicBoolean();

    public enum TrashTipsType {
        TRASH_TIP_BANNER,
        TRASH_TIP_TOAST,
        TRASH_TIP_PURGE_DIALOG,
    }

    public static boolean isAllowShow(TrashTipsType type) {
        switch (type) {
            case TRASH_TIP_BANNER:
            case TRASH_TIP_TOAST:
                // Banner and toast tips need the size-high flag, more than 24 hours since they
                // were last shown, and fewer than 3 showings; the purge dialog skips the size
                // check.
                return GalleryPreferences.Trash.getIsSizeHigh().booleanValue()
                      && System.currentTimeMillis() - GalleryPreferences.ShowTimeControl.getShowTimeTimestamp(type
                     .name()).longValue() > 24 * 60 * 60 * 1000
                      && GalleryPreferences.ShowTimeControl.getShowTimeCount(type.name()).intValue() < 3;
            case TRASH_TIP_PURGE_DIALOG:
                return System.currentTimeMillis() - GalleryPreferences.ShowTimeControl.getShowTimeTimestamp(type
                     .name()).longValue() > 24 * 60 * 60 * 1000
                      && GalleryPreferences.ShowTimeControl.getShowTimeCount(type.name()).intValue() < 3;
            default:
                return false;
        }
    }

    public static void doShowTimeIncrease(TrashTipsType type) {
        // Call this after each display, or the 24-hour spacing and the three-showing cap never
        // apply.
        GalleryPreferences.ShowTimeControl.setShowTimeTimestamp(type.name(), System.currentTimeMillis());
        GalleryPreferences.ShowTimeControl.setShowTimeCount(type.name(), GalleryPreferences.ShowTimeControl
                .getShowTimeCount(type.name()).intValue() + 1);
    }

    public static void refreshTrashSize() {
        if (sRefreshing.compareAndSet(false, true)) {
            ThreadManager.getMiscPool().submit(
                    context -> {
                        try {
                            long size = TrashUtils.getTrashBinSize();
                            // The threshold is 30 GiB; the trailing long literal makes the last
                            // multiplication use long arithmetic.
                            boolean isHigh = size >= 30 * 1024 * 1024 * 1024L;
                            if (isHigh != GalleryPreferences.Trash.getIsSizeHigh().booleanValue()) {
                                GalleryPreferences.Trash.setIsSizeHigh(isHigh);
                            }
                        } finally {
                            // Clearing the flag in finally means a failed size query cannot block
                            // later refreshes.
                            sRefreshing.set(false);
                        }
                        return null;
                    }
            );
        }
    }

}
