/*
 * Connects a share view to a share service and sends files to a device the user picks. The
 * presenter binds the service through the connectivity object, registers listeners and a
 * task-state broadcast receiver, and starts or stops device discovery as the reported service
 * state changes. Files are asked for only when needed: a list click, a one-hop event or the nearby
 * choice records a send mode (and usually a device id), then calls the files listener, and the
 * view later passes the files to sendFiles. On an international build, when the view is exactly
 * the gallery view class, most service-facing steps are skipped.
 */
package com.miui.mishare.app.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.miui.mishare.IMiShareDiscoverCallback;
import com.miui.mishare.IMiShareStateListener;
import com.miui.mishare.IMiShareTaskStateListener;
import com.miui.mishare.MiShareTask;
import com.miui.mishare.R;
import com.miui.mishare.app.adapter.cache.MiShareGalleryDeviceCacheAdapter;
import com.miui.mishare.app.connect.MiShareGalleryConnectivity;
import com.miui.mishare.app.model2.MiShareDevice;
import com.miui.mishare.app.util.MiShareFileUtil;
import com.miui.mishare.app.util.NearbyUtils;
import com.miui.mishare.app.util.SDKCompatUtils;
import com.miui.mishare.app.view.gallery.VisibilityChangeManager;

import java.util.List;

import miui.os.Build;

/**
 * Implements the bind callback so the connectivity object reports service bind and unbind back
 * here; mState keeps the last service state number seen, which refreshView compares against.
 */
public class MiShareGalleryPresenter implements MiShareGalleryConnectivity.ServiceBindCallBack {
    private static final String TAG = "MiShareGalleryPresenter";

    /**
     * Set by the method that asked the listener for files; sendFiles reads it to pick the nearby
     * path, the one-hop path or a normal send.
     */
    public enum SendMode {
        ONE_HOP,
        NORMAL,
        NEARBY
    }

    public final Context mContext;
    public SendMode mCurrentSendMode;
    public List<Uri> mFiles;
    public boolean mIsFromGallery;
    public MiShareGalleryTransferView.FilesNotYetSetListener mHasNoFilesListener;
    public String mDeviceId;
    public final MiShareGalleryConnectivity mConnectivity;
    public final OneHopManager mOneHopManager;
    public final VisibilityChangeManager mVisibilityChangeManager;
    public final MiShareGalleryTransferView mMiShareGalleryTransferView;
    public int mState;
    public Intent mIntent;
    public boolean mDiscovering;
    public IMiShareStateListener mStateListener;
    public IMiShareDiscoverCallback.Stub mDiscoverCallback;
    public IMiShareTaskStateListener.Stub mTaskStateListener;
    public MiShareCallback$MiShareTaskStateReceiver mShareTaskStateReceiver;

    public MiShareGalleryPresenter(Context context, MiShareGalleryTransferView callbacks) {
        Log.i(TAG, "SOURCE: " + callbacks.getClass());
        this.mContext = context;
        // Exact class comparison, so a subclass of the transfer view gives false and
        // needHideMiShareView then never hides for it.
        mIsFromGallery = (callbacks.getClass() == MiShareGalleryTransferView.class);
        mMiShareGalleryTransferView = callbacks;
        mConnectivity = new MiShareGalleryConnectivity(context);
        mOneHopManager = new OneHopManager(context, mConnectivity, callbacks);
        mVisibilityChangeManager = new VisibilityChangeManager(context);
        initListener(callbacks);
    }

    public final void initListener(MiShareGalleryTransferView callbacks) {
        mStateListener = new MiShareCallback$MiShareStateListener(callbacks);
        mDiscoverCallback = new MiShareCallback$MiShareDiscoverCallback(callbacks);
        mTaskStateListener = new MiShareCallback$MiShareTaskStateListener(callbacks);
    }

    /**
     * The receiver is registered here before the service is bound; the null check in
     * registerStateReceiver turns the second call from handleAfterServiceBound into a no-op.
     */
    public void bind() {
        Log.i(TAG, "start bind service!");
        mConnectivity.bind(this);
        registerStateReceiver();
        mOneHopManager.initSpecialWindowState();
    }

    public void unbind() {
        Log.i(TAG, "start unbind service!");
        // The state listener and discovery are only removed when the service is bound and the view
        // is not hidden, matching the case where handleAfterServiceBound registered the listener.
        if (mConnectivity.checkServiceBound()) {
            if (!needHideMiShareView()) {
                mConnectivity.unregisterStateListener(this.mStateListener);
                mConnectivity.stopDiscover(this.mDiscoverCallback);
            }
            mState = 0;
        }
        // Runs whether or not the service was bound, and before the connectivity object unbinds,
        // so local cleanup always happens.
        handleAfterUnbound();
        mConnectivity.unbind();
    }

    public void setFileIfNotYet(MiShareGalleryTransferView.FilesNotYetSetListener listener) {
        this.mHasNoFilesListener = listener;
        Log.i(TAG, "set get files listener!");
    }

    public void getOneHopData(String deviceId) {
        Log.i(TAG, "get files from one hop!");
        // Device id and mode are stored before the listener is called because sendFiles later
        // reads both to find the target and choose the path.
        if (mHasNoFilesListener != null) {
            this.mDeviceId = deviceId;
            mCurrentSendMode = SendMode.ONE_HOP;
            mHasNoFilesListener.fileNotYetSet(mCurrentSendMode);
        } else {
            Log.e(TAG, "files request listener is null!");
        }
    }

    public void cancelSendByMiShare() {
        Log.i(TAG, "notify cancel send by mishare!");
        if (mHasNoFilesListener != null) {
            mHasNoFilesListener.cancelSendByMiShare();
        } else {
            Log.e(TAG, "listener is null!");
        }
    }

    public void getFilesByClick(MiShareDevice device) {
        Log.i(TAG, "get files from list click!");
        if (mHasNoFilesListener != null) {
            mCurrentSendMode = SendMode.NORMAL;
            mDeviceId = device.deviceId;
            mHasNoFilesListener.fileNotYetSet(mCurrentSendMode);
        } else {
            Log.e(TAG, "files request listener is null!");
        }
    }

    public void shareByGoogleNearby() {
        Log.i(TAG, "get files from google nearby!");
        // No device id is stored here; sendFiles skips the device lookup for NEARBY.
        if (mHasNoFilesListener != null) {
            mCurrentSendMode = SendMode.NEARBY;
            mHasNoFilesListener.fileNotYetSet(mCurrentSendMode);
        } else {
            Log.e(TAG, "files request listener is null!");
        }
    }

    public boolean isDiscovering() {
        return mDiscovering;
    }

    public void sendFiles(List<Uri> files, MiShareGalleryDeviceCacheAdapter adapter) {
        Log.i(TAG, "send files");
        // A null list returns without touching mFiles; an empty list is stored and passed on.
        if (files == null) {
            Log.e(TAG, "get files is null!");
            return;
        }
        mFiles = files;
        if (mCurrentSendMode == SendMode.NEARBY) {
            handleNearbySend();
        } else {
            // If no request method has set the mode, it is null, which handleFileSend treats like
            // NORMAL and shows the offline toast when no device is found.
            MiShareDevice device = adapter.getDeviceById(mDeviceId);
            handleFileSend(device, mCurrentSendMode);
        }
    }

    public final void handleNearbySend() {
        Log.i(TAG, "share to nearby!");
        // Any failure to build or start the share intent is only logged, so the view stays open.
        try {
            Intent nearbyIntent = NearbyUtils.getShareIntent(mContext, mFiles);
            mContext.startActivity(nearbyIntent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to share to nearby", e);
        }
    }

    public final void handleFileSend(MiShareDevice device, SendMode sendMode) {
        if (device == null) {
            // A one-hop request without a matching device hands the files to the one-hop manager
            // instead of sending a task.
            if (sendMode == SendMode.ONE_HOP) {
                Log.i(TAG, "send file by one hop, but no device info!");
                mOneHopManager.prepareOneHopFile(mFiles);
                mMiShareGalleryTransferView.notifyDataSetChanged();
            } else {
                Log.w(TAG, "send files but not find target device");
                // The toast uses the application context while the text comes from mContext.
                Context appContext = mContext.getApplicationContext();
                Toast.makeText(appContext, mContext.getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        sendToDevice(device, sendMode);
        mMiShareGalleryTransferView.notifyDataSetChanged();
    }

    public final void sendToDevice(MiShareDevice device, SendMode sendMode) {
        if (device == null) {
            return;
        }
        // No files yet while a files listener is set: only mark the device status
        if (mFiles == null || mFiles.isEmpty()) {
            if (mHasNoFilesListener != null) {
                device.deviceStatus = 1;
                return;
            }
        }
        boolean trySend;
        device.files = mFiles;
        MiShareTask task = new MiShareTask();
        task.device = device.remoteDevice;
        // The clip data and count come from the same list, so a two-file list gives count 2 with
        // two clip items from MiShareFileUtil.
        task.clipData = MiShareFileUtil.getClipData(device.files);
        task.taskId = device.taskId;
        task.count = device.files.size();
        // Only ONE_HOP passes true, which reaches the connectivity object as the one-hop flag.
        trySend = (sendMode == SendMode.ONE_HOP);

        sendData(task, trySend);
        // The device is marked with status 5 once sendData returns, without checking the result.
        device.deviceStatus = 5;
        Log.i(TAG, "send files, taskId: " + task.taskId + " mode: " + sendMode);
    }

    public void sendPreviewFiles(List<Uri> uris) {
        mOneHopManager.sendPreviewFiles(uris);
    }

    public void findOneHopDevice(MiShareDevice device) {
        mOneHopManager.findOneHopDevice(device);
    }

    public List<Uri> getFiles() {
        return this.mFiles;
    }

    public void handleConfigurationChanged() {
        mOneHopManager.handleConfigurationChanged();
    }

    public void visibilityChanged(boolean foreground) {
        mVisibilityChangeManager.onVisibilityChanged(foreground);
        mOneHopManager.onVisibilityChanged(foreground);
    }

    public final void registerStateReceiver() {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported registerStateReceiver");
            return;
        }
        // The null check keeps one receiver at a time; unregisterStateReceiver clears the field so
        // a later call can register a fresh one.
        if (mShareTaskStateReceiver == null) {
            mShareTaskStateReceiver = new MiShareCallback$MiShareTaskStateReceiver(mMiShareGalleryTransferView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.miui.mishare.connectivity.TASK_STATE");
            // Broadcasts for the task-state action are accepted only from senders holding the
            // given permission and are handled on the view's handler.
            Intent stickyIntent = SDKCompatUtils.registerReceiver(mContext, mShareTaskStateReceiver,
                            filter, "miui.permission.USE_INTERNAL_GENERAL_API",
                            mMiShareGalleryTransferView.getMiShareHandler(), 2);
            // The sticky intent returned by the registration is fed to onReceive at once, so the
            // view shows the current task state without waiting for the next broadcast.
            mShareTaskStateReceiver.onReceive(mContext, stickyIntent);
        }
    }

    public final void unregisterStateReceiver() {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported unregisterStateReceiver");
            return;
        }
        if (mShareTaskStateReceiver != null) {
            mContext.unregisterReceiver(mShareTaskStateReceiver);
            mShareTaskStateReceiver = null;
        }
    }

    public final boolean startDiscoverWithIntent(Intent i) {
        return mConnectivity.startDiscoverWithIntent(mDiscoverCallback, i);
    }

    public void sendData(MiShareTask miShareTask, boolean isOneHop) {
        mConnectivity.sendData(miShareTask, isOneHop);
    }

    public void notifyHasSendFiles(boolean isHasSend) {
        mOneHopManager.notifyHasSendFiles(isHasSend);
    }

    public void notifyCancelSendByGallery() {
        mOneHopManager.notifyCancelSendByGallery();
    }

    public void cancel(MiShareDevice device) {
       mConnectivity.cancel(device);
    }

    public final int getServiceState() {
        return mConnectivity.getServiceState();
    }

    public final void onStartDiscover() {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported onStartDiscover");
            return;
        }
        Log.i(TAG, "onStartDiscover!");
        // The view is updated before discovery starts, and the task-state listener is registered
        // after it.
        mMiShareGalleryTransferView.updateView();
        startDiscoverIfNeeded();
        mConnectivity.registerTaskStateListener(mTaskStateListener);
    }

    public final void onStopDiscover() {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported onStopDiscover");
            return;
        }
        Log.i(TAG, "onStopDiscover!");
        // Clearing the flag lets the next startDiscoverIfNeeded call start discovery again.
        mDiscovering = false;
        mConnectivity.unregisterTaskStateListener(mTaskStateListener);
        mMiShareGalleryTransferView.setStopDevice();
    }

    public void startDiscoverIfNeeded() {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported startDiscoverIfNeeded");
            return;
        }
        if (!mDiscovering) {
            // One intent is kept and reused; the extra is put again on every attempt.
            if (mIntent == null) {
                mIntent = new Intent();
            }
            mIntent.putExtra("UI_MISHARE_SUPPORT_APPLE_STYLE", true);
            // The flag and cached adapter start follow only a successful start, so a failed
            // attempt is retried on the next call.
            if (startDiscoverWithIntent(mIntent)) {
                mDiscovering = true;
                mMiShareGalleryTransferView.mAdapter.startCached();
                Log.d(TAG, "startDiscoverWithIntent mDiscovering= true");
            }
        }
    }

    @Deprecated
    public void refreshView(int newState) {
        if (needHideMiShareView()) {
            Log.e(TAG, "global version is not supported mishare refreshView");
            return;
        }
        Log.i(TAG, "refreshView! oldState: " + mState + " newState: " + newState);
        // With mState 2 and newState 4 the first branch starts discovery; 2 to 3 takes the second;
        // 4 to 3 matches none and only stores the state; newState 1 from any state reaches the
        // stop branch.
        if (mState <= 3 && newState >= 4) {
            onStartDiscover();
        } else if (mState <= 2 && newState == 3) {
            startDiscoverIfNeeded();
        } else if (newState == 1){
            onStopDiscover();
        }
        mState = newState;
    }

    @Override
    public void onServiceBound() {
        Log.i(TAG, "onServiceBound!");
        // Listeners and the receiver are set up before the state is read, so discovery started by
        // refreshView reports to registered listeners.
        handleAfterServiceBound();
        int newState = getServiceState();
        refreshView(newState);
        mState = newState;
    }

    @Override
    public void onServiceUnBound() {
        Log.i(TAG, "onServiceUnBound!");
        handleAfterUnbound();
    }

    public final void handleAfterServiceBound() {
        mVisibilityChangeManager.handleAfterServiceBound();
        mOneHopManager.onMiShareServiceBound();
        if (!needHideMiShareView()) {
            mConnectivity.registerStateListener(mStateListener);
        }
        registerStateReceiver();
    }

    public final void handleAfterUnbound() {
        Log.i(TAG, "handleAfterUnbound!");
        mVisibilityChangeManager.handleAfterServiceUnBound();
        mOneHopManager.onMiShareServiceUnbound();
        unregisterStateReceiver();
        onStopDiscover();
        // The device list is cleared so a later bind starts from an empty list.
        mMiShareGalleryTransferView.mAdapter.clear();
        // Setting the state to 1 means a later bound state of 4 or more passes the first
        // refreshView check and starts discovery.
        mState = 1;
        // A null token removes every pending callback and message on the view's handler.
        mMiShareGalleryTransferView.getMiShareHandler().removeCallbacksAndMessages(null);
    }

    public boolean needHideMiShareView() {
        // Hidden only when both hold: an international build and the exact gallery view class; the
        // check logs on every call.
        boolean isGlobal = Build.IS_INTERNATIONAL_BUILD;
        Log.i(TAG, "is global rom: " + isGlobal + ", is from gallery: " + mIsFromGallery);
        return (isGlobal && mIsFromGallery);
    }
}
