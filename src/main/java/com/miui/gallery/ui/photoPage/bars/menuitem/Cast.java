package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.text.TextUtils;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.BaseFileMimeUtil;

/**
 * The photo page's cast item (showing the photo or video on a screen nearby). Written from its callers (the
 * image and video menu filters), which ask whether an item can be cast.
 */
public class Cast {
    private Cast() {
    }

    /** A photo or a video with a file of its own that is not in the secret album can be cast. */
    public static boolean isSupportCast(BaseDataItem item) {
        if (item == null || item.isSecret() || TextUtils.isEmpty(item.getOriginalPath())) {
            return false;
        }
        String mimeType = item.getMimeType();
        return BaseFileMimeUtil.isImageFromMimeType(mimeType) || BaseFileMimeUtil.isVideoFromMimeType(mimeType);
    }

    /**
     * The photo page's connection to a screen nearby (a cast or MiPlay mirroring): whether one is connected, and
     * its stop and resume. Written from its callers (VideoPlayManager).
     */
    public interface ProjectionManager {
        boolean isConnected();

        boolean isMiPlayConnected();

        void stopMiPlay();

        void stopPhotoShow();

        /** The mirroring came back: the screen shows the photo at path again. */
        void onMirrorResume(String path);
    }
}
