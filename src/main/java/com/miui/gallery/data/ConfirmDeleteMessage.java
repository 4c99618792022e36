/*
 * Builds the confirmation text for deleting selected media. It picks one of nine formatted
 * messages by whether the selection holds cloud or local items and images or videos. getMessage
 * sets the flags according to the kind of MediaSet, then picks the first matching combination and
 * formats it as HTML with the count. The flags are only ever set, never cleared, so they carry
 * over between calls on one instance.
 */
package com.miui.gallery.data;

import android.app.Activity;
import android.text.Html;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.CloudMediaSet;
import com.miui.gallery.ui.SpecialMenuAction;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfirmDeleteMessage {
    private final SpecialMenuAction.SpecialMenuActionCallbackInterface mCallback;
    private boolean mHasCloud;
    private boolean mHasImage;
    private boolean mHasLocal;
    private boolean mHasVideo;

    public ConfirmDeleteMessage(SpecialMenuAction.SpecialMenuActionCallbackInterface callback) {
        this.mCallback = callback;
    }

    /**
     * Cloud sets are flagged cloud, a MergeMediaSet is inspected item by item, and any other set
     * is treated as local.
     */
    public CharSequence getMessage(MediaSet dataSet, Activity activity, int num, boolean onlySelectOnePicture) {
        if (dataSet instanceof CloudMediaSet) {
            computeTypeInCloud(activity, num, onlySelectOnePicture);
        } else if (dataSet instanceof MergeMediaSet) {
            computeTypeInMergeMediaSet((MergeMediaSet) dataSet, activity, num, onlySelectOnePicture);
        } else {
            computeTypeInLocal(activity, num, onlySelectOnePicture);
        }
        return getMessage(activity, num);
    }

    private CharSequence getMessage(Activity activity, int num) {
        // Most specific combinations are checked first: cloud, local and image without video fails
        // this test and matches the next one.
        if (this.mHasCloud && this.mHasLocal && this.mHasImage && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362269, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasCloud && this.mHasLocal && this.mHasImage) {
            return Html.fromHtml(activity.getString(2131362270, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasCloud && this.mHasLocal && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362271, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasCloud && this.mHasImage && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362272, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasCloud && this.mHasImage) {
            return Html.fromHtml(activity.getString(2131362273, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasCloud && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362274, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasLocal && this.mHasImage && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362275, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasLocal && this.mHasImage) {
            return Html.fromHtml(activity.getString(2131362276, new Object[]{Integer.valueOf(num)}));
        }
        if (this.mHasLocal && this.mHasVideo) {
            return Html.fromHtml(activity.getString(2131362277, new Object[]{Integer.valueOf(num)}));
        }
        // Null when no combination applies, for example cloud or local alone with no image or
        // video found.
        return null;
    }

    // Large selections are not inspected; they are assumed to hold both images and videos.
    private void getMediaType(int num) {
        if (num <= 100) {
            Iterator<Path> iterator = this.mCallback.getSelectedPathList().iterator();
            while (iterator.hasNext()) {
                // Each selected path is resolved through the data manager. Paths with no object
                // are skipped, and anything that is not an image counts as video.
                MediaItem item = (MediaItem) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(iterator.next());
                if (item != null) {
                    if (item.isImage()) {
                        this.mHasImage = true;
                    } else {
                        this.mHasVideo = true;
                    }
                }
                // Stops early once both kinds are seen.
                if (this.mHasImage && this.mHasVideo) {
                    return;
                }
            }
            return;
        }
        this.mHasImage = true;
        this.mHasVideo = true;
    }

    /**
     * The cloud flag is set up front; only the media kinds are computed.
     */
    private void computeTypeInCloud(Activity activity, int num, boolean onlySelectOnePicture) {
        this.mHasCloud = true;
        getMediaType(num);
    }

    private void computeTypeInMergeMediaSet(MergeMediaSet dataSet, Activity activity, int num, boolean onlySelectOnePicture) {
        // Same 100-item limit as getMediaType; larger selections set all four flags.
        if (num <= 100) {
            ArrayList<MergeItemData> datas = MergeItemLoader.getInstance().getAllMergeItems(this.mCallback.getSelectedPathList());
            Iterator<MergeItemData> iterator = datas.iterator();
            while (iterator.hasNext()) {
                MergeItemData data = iterator.next();
                // Table id 2 marks a cloud row; any other id counts as local.
                if (data.getTableId() == 2) {
                    this.mHasCloud = true;
                } else {
                    this.mHasLocal = true;
                }
                if (data.isImage()) {
                    this.mHasImage = true;
                } else {
                    this.mHasVideo = true;
                }
                // Stops early once all four flags are set, since no later item can change the
                // message.
                if ((this.mHasCloud && this.mHasLocal && this.mHasImage) && this.mHasVideo) {
                    return;
                }
            }
            return;
        }
        this.mHasCloud = true;
        this.mHasLocal = true;
        this.mHasImage = true;
        this.mHasVideo = true;
    }

    /**
     * The local flag is set up front; only the media kinds are computed.
     */
    private void computeTypeInLocal(Activity activity, int num, boolean onlySelectOnePicture) {
        this.mHasLocal = true;
        getMediaType(num);
    }
}
