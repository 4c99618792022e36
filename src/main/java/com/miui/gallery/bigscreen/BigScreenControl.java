/*
 * Connects the gallery photo viewer to a shared ConnectControl that shows photos on an external
 * screen. The constructor opens the connection. setUIListener must run before most other methods,
 * because its initBigScreen call sets up the device bar controller, loads the slide-show
 * animations and starts a device query. Each photo change goes through updateCurrentPhoto, which
 * updates the project menu button and sends the file path and index to ConnectControl. Slide shows
 * start and stop through showType and show or hide a view that the UIListener supplies, and both
 * disconnect paths leave any running slide show first.
 */
package com.miui.gallery.bigscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.ui.MenuBarOrderManager;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * ConnectControl calls back into this object through the InnerUIListener methods below, such as
 * showBigScreenButton, setControlActive, toggleActive and refreshHidingMessage.
 */
public class BigScreenControl implements ConnectControl.InnerUIListener {

    private GalleryActivity mActivity;
    private UIListener mListener;
    /**
     * Static, so all instances share one reference; the constructor and initBigScreen both
     * reassign it from ConnectControl.getInstance().
     */
    private static ConnectControl mConnectControl = null;

    /**
     * Whether the project button is selected; updateCurrentPhoto applies it again on every photo
     * change.
     */
    private boolean mControlActive = false;
    private boolean mInSlideShow;
    /**
     * Stores the last device flag from ConnectControl so updateCurrentPhoto can recompute the
     * button's visibility without waiting for a new callback.
     */
    private boolean mHasAirkanDevice;
    private MediaItem mCurrentPhoto;
    private MediaSet mCurMediaSet;
    private int mCurrentIndex;
    private DeviceBarControl mDeviceBarCon;

    private Animation mSlideShowFadeIn;
    private Animation mSlideShowFadeOut;
    /**
     * showType results are compared against this; any other value is treated as an error code.
     */
    private final int AIRKAN_RETURN_SUCCESS = 0;

    public BigScreenControl(GalleryActivity activity) {
        mActivity = activity;
        mConnectControl = ConnectControl.getInstance();
        if (!mConnectControl.isOpen()){
            mConnectControl.open();
        }
    }

    public void setUIListener(UIListener listener) {
        mListener = listener;
        initBigScreen();
    }

    /**
     * A photo counts as supported only when it is non-null and its file exists on disk, so a null
     * current photo hides the button.
     */
    private boolean isBigScreenSupported(MediaItem photo) {
        boolean isSupport = false;
        if (null != photo) {
            String path = photo.getFilePath();
            File imagePath = new File(path);
            isSupport = imagePath.exists() ;
        }
        return isSupport;
    }

    // Show/Hide Menu BigScreen Button
    @Override
    public void showBigScreenButton(boolean hasAirkanDevice) {
        mHasAirkanDevice = hasAirkanDevice;
        Menu menu = mActivity.getMenuBar();
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_bigscreen_project);

        if (item != null) {
            // For example, a device is present but the photo's file was deleted: visible is false
            // and the button is hidden.
            boolean visible = hasAirkanDevice && isBigScreenSupported(mCurrentPhoto);
            item.setVisible(visible);
            if (visible) {
                item.setIcon(ApplicationHelper.getMenuBarProvider().getProjectIconId(mControlActive));
            }
            refreshHidingMessage();
            // The menu is reordered only while the edit action is visible. With no current photo,
            // isPhotoPage stays true; a non-image item makes it false.
            if (mActivity.getMenuBar().findItem(R.id.action_edit).isVisible()) {
                boolean isPhotoPage = true;
                if (mCurrentPhoto != null) {
                    isPhotoPage = mCurrentPhoto.isImage();
                }

                MenuBarOrderManager.setOrder(mActivity.getMenuBar(), visible, isPhotoPage);
            }
        }
    }

    // Tap the button on menubar
    @Override
    public void toggleActive() {
        // Goes through setControlActive so the icon, the listener and the slide-show exit all
        // follow the new state.
        if (mControlActive) {
            setControlActive(false);
        } else {
            setControlActive(true);
        }
    }

    public boolean isInSlideShow() {
        return mInSlideShow;
    }

    @Override
    public void showToast(String content) {
    }

    public boolean connectedToDevice() {
        String name = mConnectControl.getCurConnectedDevice();
        return !TextUtils.isEmpty(name);
    }

    @Override
    public void setControlActive(boolean active) {
        // The flag is stored before the menu check, so the state survives even while no menu bar
        // exists yet.
        mControlActive = active;
        Menu menu = mActivity.getMenuBar();
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_bigscreen_project);
        if (item != null) {
            // For an unsupported photo the button is only hidden: the listener is not notified and
            // no slide show is exited.
            if (!isBigScreenSupported(mCurrentPhoto)) {
                item.setVisible(false);
            }else {
                // This branch can only show the button; it never hides it when the device
                // disappears.
                if (mDeviceBarCon.hasAirkanDevice()) {
                    item.setVisible(true);
                }
                if (active) {
                    item.setIcon(ApplicationHelper.getMenuBarProvider().getProjectIconId(active));
                } else {
                    item.setIcon(ApplicationHelper.getMenuBarProvider().getProjectIconId(active));
                    // Exit slide show when menubar BigScreen button was not selected.
                    exitSlideShow(true, mCurrentIndex);
                }
                if (mListener != null) {
                    mListener.onBigScreenActive(active);
                }
                refreshHidingMessage();
            }
        }
    }


    public void syncRemoteView(float left, float top, float right, float bottom, float picLeft, float picTop, float scale) {
        mConnectControl.syncRemoteView(left, top, right, bottom, picLeft, picTop, scale);
    }

    /**
     * The device list is read before the DeviceWidget is built. reuse registers this object before
     * the bar controller is fetched and cast. The device query starts last, after the controller
     * and animations are ready.
     */
    private void initBigScreen() {        
        mConnectControl = ConnectControl.getInstance();  
        mConnectControl.open();
        ArrayList<String> dateList = new ArrayList<String>();
        dateList = mConnectControl.getDeviceList();

        DeviceWidget widget = new DeviceWidget(mActivity, dateList);
        mConnectControl.reuse(mActivity, widget, this);     
        mDeviceBarCon = (DeviceBarControl) mConnectControl.getBarControl(this);
        mSlideShowFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.bigscreen_slideshow_fadein);
        mSlideShowFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.bigscreen_slideshow_fadeout);
        mConnectControl.queryDevices(true);
    }

    @Override
    public void refreshHidingMessage() {
        if (mListener != null) {
            mListener.refreshHidingMessage();
        }
    }

    /**
     * Needs initBigScreen to have set mDeviceBarCon.
     */
    public boolean hasAirkanDevice() {
        return mDeviceBarCon.hasAirkanDevice();
    }

    public DeviceBarControl getDeviceBarControl() {
        return mDeviceBarCon;
    }

    public void updateCurrentFolder(MediaSet curSet) {
        mCurMediaSet = curSet;
        mConnectControl.updateCurrentFolder(curSet);
    }

    /**
     * The photo is stored before the button checks that read it. mCurrentIndex is updated only
     * after setControlActive, so any slide-show exit that call triggers uses the previous index.
     */
    public void updateCurrentPhoto(MediaItem curPhoto, int index) {
        mCurrentPhoto = curPhoto;
        showBigScreenButton(mHasAirkanDevice);
        setControlActive(mControlActive);
        mCurrentIndex = index;
        mConnectControl.updateCurrentPhoto(curPhoto.getFilePath(), index);
    }

    public boolean refreshDevices() {
        return mConnectControl.refreshDevices();
    }

    public int showType(boolean selected, int type, int index) {
        return mConnectControl.showType(selected, type, index);
    }

    /**
     * The slide show is stopped locally without animation before the delayed disconnect is
     * requested.
     */
    public void disconWithDelay() {
        Log.v("BigScreenControl", "disconWithDelay");
        exitSlideShow(false, mCurrentIndex);
        mConnectControl.disconWithDelay(this);
    }

    /**
     * Same order as disconWithDelay, but ConnectControl.disconnect is called at once with true.
     */
    public void disConnect() {
        Log.v("BigScreenControl", "disconWithDelay");
        exitSlideShow(false, mCurrentIndex);
        mConnectControl.disconnect(this, true);
    }

    public void enterSlideShow(int slideShowType, int index) {
        // Prevents a second start while a slide show is already running.
        if (mInSlideShow) {
            return;
        }
        int ret = showType(true, slideShowType, index);
        // On failure a toast is shown, and the view and mInSlideShow stay unchanged.
        if (ret != AIRKAN_RETURN_SUCCESS) {
            Log.d("BigScreenControl",
                    "failed to start slide show. showType() returned error code: " + ret);
            Toast toast = Toast.makeText(mActivity, mActivity.getAndroidContext().getText(
                    R.string.bigscreen_play_failed), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // The listener must return a non-null view for this id.
            View slidingView = mListener.findViewForBigScreen(R.id.bigscreen_slide_show);
            slidingView.setVisibility(View.VISIBLE);
            slidingView.startAnimation(mSlideShowFadeIn);
            mInSlideShow = true;
        }
    }

    public void exitSlideShow(boolean performAnimation, MediaItem currentPhoto, int index) {
        if (!mInSlideShow) {
            return;
        }
        int ret = showType(false, 0, 0);
        // A failed stop request is only logged; the local exit still goes ahead.
        if (ret != AIRKAN_RETURN_SUCCESS) {
            Log.d("BigScreenControl",
                    "showType() return error code. ignore and continue to exist slide show. error code: "
                            + ret);
        }

        View slidingView = mListener.findViewForBigScreen(R.id.bigscreen_slide_show);
        slidingView.setVisibility(View.GONE);
        // The flag is cleared before updateCurrentPhoto. That call can reach
        // setControlActive(false) and call exitSlideShow again, and the cleared flag makes the
        // nested call return at once.
        mInSlideShow = false;
        updateCurrentPhoto(currentPhoto, index);
        if (performAnimation) {
            // The fade-out animation starts on a view that has already been set to GONE.
            slidingView.startAnimation(mSlideShowFadeOut);
        }
    }

    public void exitSlideShow(boolean performAnimation, int index) {
        // Uses the stored current photo.
        exitSlideShow(performAnimation, mCurrentPhoto, index);
    }

    // Toggle the device bar; a connected device is switched back to local
    public void bigScreenClicked(){
        if (!mDeviceBarCon.isShow()) {
            mDeviceBarCon.setVisibility(View.VISIBLE, true);
        } else {
            mDeviceBarCon.setVisibility(View.GONE, true);
        }
        // The bar is toggled whatever the connection state; this check runs after the toggle.
        if (mDeviceBarCon.getConnectState() == 2) {
            mDeviceBarCon.switch2Local(1);
        }
    }

    public void dismissControls() {
        // The null check lets this run even before setUIListener has set up the bar controller.
        if (mDeviceBarCon != null) {
            mDeviceBarCon.setVisibility(View.GONE, false);
        }
    }

    /**
     * The host page implements this; enter and exit of a slide show call findViewForBigScreen and
     * use its result without a null check.
     */
    public interface UIListener {
        void onBigScreenActive(boolean active);
        void refreshHidingMessage();
        View findViewForBigScreen(int resid);
    }
}
