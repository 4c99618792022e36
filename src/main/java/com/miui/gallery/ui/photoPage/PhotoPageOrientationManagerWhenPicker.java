/*
 * Holds the photo page at a fixed requested orientation while it runs as a picker. On create and
 * on every configuration change it requests portrait on phones, or the orientation of the activity
 * behind on fold inner screens and pads. At start it records the orientation that matches the
 * current display rotation. An inner controller, returned by getManagerController, exposes this
 * state: it reports the orientation as locked, refuses orientation requests, ignores rotate, lock
 * and restore actions, and counts the orientation as changed whenever the current request differs
 * from the value captured at start.
 */
package com.miui.gallery.ui.photoPage;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.OrientationSensor;
import com.miui.gallery.util.SystemUiUtil;

import java.util.Map;

/**
 * 选择器水平翻转
 */
public class PhotoPageOrientationManagerWhenPicker extends PhotoPageBaseManager {

    /**
     * Stays UNSPECIFIED until onStart runs, so isOrientationChanged compares against UNSPECIFIED
     * before then.
     */
    public int mEnterRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Last value passed to SystemUiUtil.setRequestedOrientation by changeScreenOrientation; after
     * onCreate it is only PORTRAIT or BEHIND.
     */
    public int mCurrentRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Only read by getSensorOrientation; setSensorEnable is empty, so nothing here turns it on or
     * off.
     */
    public OrientationSensor mOrientationSensor = new OrientationSensor(mActivity);

    public PhotoPageOrientationManagerWhenPicker(PhotoPageFragment fragment, Map<String, Object> manager, IPhotoPageManager.IPhotoPageManagerCallback callback) {
        super(fragment, manager, callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Maps the current display rotation to an orientation constant, e.g. ROTATION_90 becomes
        // LANDSCAPE.
        mEnterRequestedOrientation = getScreenOrientation(manager.getDefaultDisplay().getRotation());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the request after every configuration change, so the fixed orientation is
        // asserted again whatever the change was.
        changeScreenOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeScreenOrientation();
    }

    @Override
    public IPhotoPageManagerController getManagerController() {
        // Builds a new controller on each call; every instance reads the same outer fields, so
        // they all report the same state.
        return new PhotoPageOrientationManagerController();
    }

    public void changeScreenOrientation() {
        /*
         * 1.折叠屏
         * 2.平板
         * */
        if (BaseBuildUtil.isFoldInternalScreen() || BaseBuildUtil.isPad()) {
            mCurrentRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            mCurrentRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        SystemUiUtil.setRequestedOrientation(mCurrentRequestOrientation, mActivity);
    }

    /**
     * Unknown rotation values fall back to USER instead of throwing.
     */
    private int getScreenOrientation(int rotation) {
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
        }
        return orientation;
    }

    public class PhotoPageOrientationManagerController implements PhotoPageOrientationManager.IPhotoPageOrientationManagerController {

        @Override
        public int getRequestedOrientation() {
            return mCurrentRequestOrientation;
        }

        @Override
        public boolean isOrientationLocked() {
            // Always true; together with setRequestedOrientation returning false, callers cannot
            // rotate the picker page.
            return true;
        }

        @Override
        public boolean checkSensorAvailable() {
            return false;
        }

        @Override
        public boolean setRequestedOrientation(int requestedOrientation, String gesture) {
            // Refuses every request, leaving mCurrentRequestOrientation as changeScreenOrientation
            // set it.
            return false;
        }

        @Override
        public boolean isOrientationChanged() {
            // Example: a phone entered at ROTATION_90 gives LANDSCAPE against the current
            // PORTRAIT, so true; at ROTATION_0 both are PORTRAIT, so false. On a pad, BEHIND never
            // equals a rotation-derived value, so this is true once onCreate has run.
            return mCurrentRequestOrientation != mEnterRequestedOrientation;
        }

        @Override
        public int getEnterRequestedOrientation() {
            return mEnterRequestedOrientation;
        }

        @Override
        public int getSensorOrientation() {
            return mOrientationSensor.getOrientation();
        }

        @Override
        public boolean isScreenOrientationLocked() {
            // Reads the system auto-rotate setting; 0, or a missing setting through the default of
            // 0, counts as locked. This differs from isOrientationLocked, which is fixed at true.
            return Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
        }

        @Override
        public boolean isLandscapeConfiguration() {
            return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @Override
        public boolean isPortraitConfiguration() {
            return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        @Override
        public void setDataProvider(IDataProvider provider) {
        }

        @Override
        public void setOrientationLocked(boolean locked) {
        }

        @Override
        public void noteRestoreOrientation() {
        }

        @Override
        public void tryRestoreOrientation() {
        }

        @Override
        public void onRotateClick() {
        }

        @Override
        public void onLockClick() {
        }

        @Override
        public void onAccelerometerRotationChanged() {
        }

        @Override
        public void setSensorEnable(boolean enable) {
        }
    }
}
