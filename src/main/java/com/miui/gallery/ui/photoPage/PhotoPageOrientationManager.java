package com.miui.gallery.ui.photoPage;

import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;

/**
 * The photo page's orientation: what the page and its video player ask of the manager that sets the screen's
 * orientation. Written from its callers (PhotoPageOrientationManagerWhenPicker, VideoPlayManager).
 */
public class PhotoPageOrientationManager {

    public interface IPhotoPageOrientationManagerController extends IPhotoPageManager.IPhotoPageManagerController {
        int getRequestedOrientation();

        boolean isOrientationLocked();

        boolean checkSensorAvailable();

        boolean setRequestedOrientation(int requestedOrientation, String gesture);

        boolean isOrientationChanged();

        int getEnterRequestedOrientation();

        int getSensorOrientation();

        boolean isScreenOrientationLocked();

        boolean isLandscapeConfiguration();

        boolean isPortraitConfiguration();

        void setDataProvider(IDataProvider provider);

        void setOrientationLocked(boolean locked);

        void noteRestoreOrientation();

        void tryRestoreOrientation();

        void onRotateClick();

        void onLockClick();

        void onAccelerometerRotationChanged();

        void setSensorEnable(boolean enable);
    }
}
