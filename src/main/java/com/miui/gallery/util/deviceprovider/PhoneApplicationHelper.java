/*
 * Phone factory behind ApplicationHelper: each Internal method returns the phone implementation of
 * one device hook. Most create a new object on every call, so callers that need shared state must
 * keep the instance themselves. Only the folder-owner provider is cached in a static field and
 * shared. The timeline and big-layout flags are both fixed to false.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.View;

import com.miui.gallery.app.ActivityState;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.PageBase;
import com.miui.gallery.app.PhoneConfigStrategy;
import com.miui.gallery.app.PhotoPage;
import com.miui.gallery.app.StorageExplorerPage;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.cloud.CloudAlbumSetViewController;
import com.miui.gallery.cloud.CloudPhotoPage;
import com.miui.gallery.cloud.PhoneCloudSetViewMenuBar;
import com.miui.gallery.ui.AlbumViewBase;

import miui.widget.ImageTextView;

public class PhoneApplicationHelper extends ApplicationHelper {
    /**
     * Created lazily by getFolderOwnerProviderInternal and shared by all helper instances.
     */
    private static PhoneFolderOwnerProvider sPhoneFolderOwnerProvider = null;

    protected UtilsProviderInterface getUtilsProviderInternal() {
        return new PhoneUtilsProvider();
    }

    /**
     * Returns a new arrow strategy on each call, and each one loads its own four arrow textures
     * from the activity.
     */
    protected final ArrowStrategyInterface getArrowStrategyInternal(GalleryActivity activity) {
        return new PhoneArrowStrategy(activity);
    }

    protected final FolderOwnerProviderInterface getFolderOwnerProviderInternal() {
        // The first call creates the provider; later calls return the same one.
        if (sPhoneFolderOwnerProvider == null) {
            sPhoneFolderOwnerProvider = new PhoneFolderOwnerProvider();
        }
        return sPhoneFolderOwnerProvider;
    }

    protected final boolean isTimeLineFeatureOpenInternal() {
        return false;
    }

    protected final ImageTextView getPhotoCountViewOfTitleViewInHomePageInternal(GalleryActivity activity) {
        // findViewById returns null when the current layout lacks this view, so callers may get
        // null.
        return (ImageTextView) activity.getAndroidActivity().findViewById(2131558508);
    }

    protected final IntentProviderInterface getIntentProviderInternal() {
        return new PhoneIntentProvider();
    }

    protected final GifAnimationDrawableProviderInterface getGifAnimationDrawableProviderInternal() {
        return new PhoneGifAnimationDrawableProvider();
    }

    protected ActionModeProviderInterface getActionModeProviderInternal() {
        return new PhoneActionModeProvider();
    }

    protected MiCloudProviderInterface getMiCloudProviderInternal() {
        return new PhoneMiCloudProvider();
    }

    protected MenuBarProviderInterface getMenuBarProviderInternal() {
        return new PhoneMenuBarProvider();
    }

    /**
     * The first matching instanceof wins, so the order decides which strategy a page that passes
     * several checks receives. CloudPhotoPage is tested before PhotoPage, and both before
     * PageBase. Pages that match none get the generic PhoneActivityStateStrategy.
     */
    public ActivityState.ActivityStateStrategy createActivityStateStrategyInternal(ActivityState activityState) {
        if (activityState instanceof CloudPhotoPage) {
            return new PhoneCloudPhotoPageStrategy((CloudPhotoPage) activityState);
        }
        if (activityState instanceof PhotoPage) {
            return new PhonePhotoPageStrategy((PhotoPage) activityState);
        }
        if (activityState instanceof PageBase) {
            return new PhonePageBaseStrategy((PageBase) activityState);
        }
        if (activityState instanceof StorageExplorerPage) {
            return new PhoneStorageExplorerPageStrategy((StorageExplorerPage) activityState);
        }
        return new PhoneActivityStateStrategy(activityState);
    }

    protected Config.ConfigStrategy getConfigStrategyInternal() {
        return new PhoneConfigStrategy();
    }

    protected AlbumViewBase.PhotosCountFooterbar getPhotosCountFooterbarInternal() {
        return new PhoneAlbumFooterbarProvider();
    }

    /**
     * Passes both click listeners straight to the phone cloud-set menu bar.
     */
    protected CloudAlbumSetViewController.CloudSetViewBarInterface createCloudSetViewBarInternal(ViewController.PageProvider pageProvider, View.OnClickListener createAlbumListener, View.OnClickListener qrClickListener) {
        return new PhoneCloudSetViewMenuBar(pageProvider, createAlbumListener, qrClickListener);
    }

    protected BitmapProviderInterface getBitmapProviderInternal() {
        return new PhoneBitmapProvider();
    }

    /**
     * Fixed to false on phones, like the timeline flag.
     */
    protected boolean isBigInternal() {
        return false;
    }

    protected ShareAlbumProviderInterface getShareAlbumProviderInternal() {
        return new PhoneShareAlbumProvider();
    }
}
