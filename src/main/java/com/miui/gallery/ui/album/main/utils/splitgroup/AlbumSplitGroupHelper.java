package com.miui.gallery.ui.album.main.utils.splitgroup;

import android.text.TextUtils;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.ExtraSourceProvider;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.ui.album.main.utils.splitgroup.version2.AlbumSplitModeImpl;

/**
 * The album pages' grouping mode and the packed sort info of an album: its sort position and the group it was
 * sorted in, written as "position:group". A plain number (the older form) is a position alone.
 */
public class AlbumSplitGroupHelper {
    private static final String SEPARATOR = ":";
    private static final ISplitGroupMode MODE = new AlbumSplitModeImpl();

    private AlbumSplitGroupHelper() {
    }

    public static ISplitGroupMode getSplitGroupMode() {
        return MODE;
    }

    /** The album that a list bean stands for: its source album, or the album that it provides. */
    public static Album getAlbumSource(BaseViewBean data) {
        if (data == null) {
            return null;
        }
        if (data.getSource() instanceof Album) {
            return (Album) data.getSource();
        }
        if (data instanceof ExtraSourceProvider && ((ExtraSourceProvider<?>) data).provider() instanceof Album) {
            return (Album) ((ExtraSourceProvider<?>) data).provider();
        }
        return null;
    }

    public static String packSortInfo(double sortPosition, String category) {
        return TextUtils.isEmpty(category) ? String.valueOf(sortPosition) : sortPosition + SEPARATOR + category;
    }

    /** The sort position of packed sort info; 0 without one. */
    public static double getSortPosition(String sortInfo) {
        if (TextUtils.isEmpty(sortInfo)) {
            return 0;
        }
        int separator = sortInfo.indexOf(SEPARATOR);
        String position = separator < 0 ? sortInfo : sortInfo.substring(0, separator);
        try {
            return Double.parseDouble(position);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
