/*
 * Builds the picker's tabs in order: a camera album tab unless the page data sets "get-album", a
 * cloud album set tab when cloud sync is possible, and always a local album set tab. Each tab
 * takes a running index, so the indices stay contiguous from 0 whichever tabs are left out.
 */
package com.miui.gallery.app;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.cloud.CloudAlbumSetViewController;
import com.miui.gallery.cloud.GalleryCloudUtils;

import java.util.ArrayList;

public class PickerPageViewController extends TabViewController {
    protected AlbumViewController mCameraViewController;
    private boolean mGetAlbum;

    public PickerPageViewController(ViewController.PageProvider pageProvider) {
        super(pageProvider);
        int i;
        this.mGetAlbum = pageProvider.providerGetData().getBoolean("get-album", false);
        int index = 0;
        ArrayList<ViewControllerInfo> controllerInfos = new ArrayList<>();
        if (!this.mGetAlbum) {
            this.mCameraViewController = new AlbumViewController(pageProvider);
            this.mCameraViewController.setGestureHandler(this);
            // i counts the tabs added so far and becomes the next tab's index; for example, with
            // "get-album" true and cloud sync possible, the cloud tab gets 0 and the album set tab
            // gets 1.
            i = 0 + 1;
            controllerInfos.add(new ViewControllerInfo(this.mCameraViewController, 0, 2131558548, 2131624437));
        } else {
            i = 0;
        }
        if (GalleryCloudUtils.isGalleryCloudSyncable((Context) this.mPageProvider.providerGetActivity())) {
            CloudAlbumSetViewController cloudAlbumSetViewController = new CloudAlbumSetViewController(pageProvider);
            cloudAlbumSetViewController.setGestureHandler(this);
            index = i + 1;
            controllerInfos.add(new ViewControllerInfo(cloudAlbumSetViewController, i, 2131558456, 2131624069));
            i = index;
        }
        AlbumSetViewController albumSetViewController = new AlbumSetViewController(pageProvider);
        albumSetViewController.setGestureHandler(this);
        controllerInfos.add(new ViewControllerInfo(albumSetViewController, i, 2131558550, 2131624068));
        initViewControllerInfo(controllerInfos, 0);
    }

    public void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        // The camera controller is null when "get-album" is set, because that tab is then never
        // built.
        if (this.mCameraViewController != null) {
            this.mCameraViewController.setLargeHeaderLayoutStrategy();
        }
    }
}
