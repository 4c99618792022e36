/*
 * Keeps a one-hop send callback registered with the gallery connectivity only while four
 * conditions hold together: the service is bound, the view is visible, the window is not in a
 * special mode, and files are selected. Each input method changes its AtomicBoolean only when the
 * value really changes, then calls updateRegisterOneHopState. That method registers or unregisters
 * once per transition, guarded by mIsRegistered. Separately, prepareOneHopFile sends the chosen
 * files as a task with no device and saves its id. findOneHopDevice later stamps that id onto the
 * found device and clears it, so each saved id is used once.
 */
package com.miui.mishare.app.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.mishare.IOneHopSendCallback;
import com.miui.mishare.MiShareTask;
import com.miui.mishare.app.connect.MiShareGalleryConnectivity;
import com.miui.mishare.app.model2.MiShareDevice;
import com.miui.mishare.app.util.MiShareFileUtil;
import com.miui.mishare.app.util.WindowUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OneHopManager {

    private static final String TAG = "OneHopManager";
    public final Context mContext;
    public final MiShareGalleryConnectivity mConnectivity;
    /**
     * Tracks whether the callback is currently registered, so register and unregister calls
     * strictly alternate and neither is repeated.
     */
    public final AtomicBoolean mIsRegistered = new AtomicBoolean(false);
    public final AtomicBoolean mIsServiceBound = new AtomicBoolean(false);
    /**
     * Starts true, like mHasSelectedFiles, while mIsSpecialWindow starts false, so a service-bound
     * event alone can trigger the first registration.
     */
    public final AtomicBoolean mVisibility = new AtomicBoolean(true);
    public final AtomicBoolean mIsSpecialWindow = new AtomicBoolean(false);
    public final AtomicBoolean mHasSelectedFiles = new AtomicBoolean(true);
    public final IOneHopSendCallback.Stub mOneHopSendCallback;
    public String mOneHopTaskId;

    public OneHopManager(Context context, MiShareGalleryConnectivity connectivity, MiShareGalleryTransferView view) {
        mContext = context;
        mConnectivity = connectivity;
        mOneHopSendCallback = new MiShareCallback$MiShareOneHopSendCallback(view);
    }

    /**
     * Stores the window state without re-evaluating registration, so a value set here takes effect
     * at the next input event, such as onMiShareServiceBound.
     */
    public void initSpecialWindowState() {
        boolean isSpecialWindow = WindowUtil.isSpecialWindowMode(mContext);
        mIsSpecialWindow.set(isSpecialWindow);
        Log.i(TAG, "start bind service, init windows state: " + isSpecialWindow);
    }

    public void handleConfigurationChanged() {
        boolean isSpecialWindow = WindowUtil.isSpecialWindowMode(mContext);
        Log.i(TAG, "configuration changed, handle windows state, new: " + isSpecialWindow + " old: " + mIsSpecialWindow.get());
        // compareAndSet(!new, new) succeeds only when the stored value differs. For example, old
        // false and new true swaps and re-evaluates, while old true and new true fails and does
        // nothing.
        if (mIsSpecialWindow.compareAndSet(!isSpecialWindow, isSpecialWindow)) {
            updateRegisterOneHopState();
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        Log.i(TAG, "onVisibilityChanged new: " + visibility + " old: " + mVisibility.get());
        if (mVisibility.compareAndSet(!visibility, visibility)) {
            updateRegisterOneHopState();
        }
    }

    public void notifyHasSendFiles(boolean hasSendFiles) {
        Log.i(TAG, "notifyHasSendFiles new: " + hasSendFiles + " old: " + mHasSelectedFiles.get());
        if (mHasSelectedFiles.compareAndSet(!hasSendFiles, hasSendFiles)) {
            updateRegisterOneHopState();
        }
    }

    public void notifyCancelSendByGallery() {
        mConnectivity.notifyCancelSendByGallery();
    }

    /**
     * Duplicate bound notifications fail the compare-and-set and are ignored, as are duplicate
     * unbound notifications below.
     */
    public void onMiShareServiceBound() {
        if (mIsServiceBound.compareAndSet(false, true)) {
            updateRegisterOneHopState();
        }
    }

    public void onMiShareServiceUnbound() {
        if (mIsServiceBound.compareAndSet(true, false)) {
            updateRegisterOneHopState();
        }
    }

    public void sendPreviewFiles(List<Uri> fileList) {
        mConnectivity.sendPreviewFiles(fileList);
    }

    /**
     * A null or empty list returns early and leaves any earlier mOneHopTaskId in place.
     */
    public void prepareOneHopFile(List<Uri> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            Log.i(TAG, "prepare one hop files but files null, return!");
            return;
        }
        MiShareTask task = new MiShareTask();
        // No target device is set yet; findOneHopDevice later copies this task's id onto the
        // device that is found.
        task.device = null;
        task.clipData = MiShareFileUtil.getClipData(fileList);
        task.taskId = MiShareDevice.generateTaskId(false);
        mOneHopTaskId = task.taskId;
        task.count = fileList.size();
        mConnectivity.sendData(task, true);
        Log.i(TAG, "prepare one hop files, taskId: " + mOneHopTaskId);
    }

    public void findOneHopDevice(MiShareDevice device) {
        // The saved id is consumed. After it is copied the field is emptied, so a second device
        // found without a new prepareOneHopFile keeps its own taskId.
        if (!TextUtils.isEmpty(mOneHopTaskId)) {
            Log.i(TAG, "update one hop taskId to saved taskId: " + mOneHopTaskId);
            device.taskId = mOneHopTaskId;
            mOneHopTaskId = "";
        } else {
            Log.w(TAG, "ready to update taskId, but saved taskId is null!");
        }
    }

    public final void updateRegisterOneHopState() {
        Log.i(TAG, "mIsServiceBound: " + mIsServiceBound.get() + " mVisibility: " + mVisibility.get() +
                " mIsSpecialWindow: " + mIsSpecialWindow.get() + " mHasSelectedFiles: " + mHasSelectedFiles.get() +
                " mIsRegistered: " + mIsRegistered.get());
        // All four inputs must hold. For example, bound, visible, not special and files selected
        // gives true, and flipping any one of them gives false.
        boolean needRegister = mIsServiceBound.get() && mVisibility.get() && !mIsSpecialWindow.get()
                && mHasSelectedFiles.get();
        // The compare-and-set lets registration run only on a false-to-true change, and the else
        // branch unregisters only on true-to-false, so repeated calls with the same outcome do
        // nothing.
        if (needRegister && mIsRegistered.compareAndSet(false, true)) {
            mConnectivity.registerOneHopSendCallback(mOneHopSendCallback);
        } else if (!needRegister && mIsRegistered.compareAndSet(true, false)) {
            mConnectivity.unregisterOneHopSendCallback(mOneHopSendCallback);
        }
    }
}
