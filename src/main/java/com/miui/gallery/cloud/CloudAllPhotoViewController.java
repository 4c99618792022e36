/*
 * Configures a cloud album view controller to show every cloud item. onCreate writes the all-items
 * media path into the incoming bundle before the parent reads it. The controller also reports a
 * secondary tab and supplies an all-items action-mode handler bound to its selection manager.
 */
package com.miui.gallery.cloud;

import android.os.Bundle;

import com.miui.gallery.app.ViewController;
import com.miui.gallery.ui.ActionModeHandler;

public class CloudAllPhotoViewController extends CloudAlbumViewController {
    public CloudAllPhotoViewController(ViewController.PageProvider pageProvider) {
        super(pageProvider);
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        data.putString("media-path", "/com.miui.gallery.cloud.provider/all_cloud_items/*");
        super.onCreate(data, restoreState);
    }

    @Override
    protected boolean hasSecondaryTab() {
        return true;
    }

    @Override
    protected ActionModeHandler createActionModeHandler() {
        return new CloudAllItemsAlbumViewActionModeHandler(mPageProvider.providerGetActivity(),
                mSelectionManager);
    }
}
