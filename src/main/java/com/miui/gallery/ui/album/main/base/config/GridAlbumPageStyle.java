package com.miui.gallery.ui.album.main.base.config;

import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The look of the album pages that lay their albums out in a grid. Its floating add button comes and goes with a
 * fade: {@link #startAppearAnim} shows the view and fades it in, {@link #startDisappearAnim} fades it out and
 * hides it (the caller's tag names who asked, for the log).
 */
public class GridAlbumPageStyle extends BaseAlbumPageStyle {
    private static final String TAG = "GridAlbumPageStyle";
    private static final long ANIM_DURATION = 200L;

    public GridAlbumPageStyle() {
        initResource();
    }

    public void startAppearAnim(View view, String from) {
        if (view == null) {
            return;
        }
        DefaultLogger.d(TAG, "appear from %s", from);
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(ANIM_DURATION).start();
    }

    public void startDisappearAnim(View view, String from) {
        if (view == null) {
            return;
        }
        DefaultLogger.d(TAG, "disappear from %s", from);
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
