package com.miui.mishare.connectivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.miui.mishare.IMiShareDiscoverCallback;
import com.miui.mishare.IMiShareService;
import com.miui.mishare.IMiShareStateListener;
import com.miui.mishare.IMiShareTaskStateListener;
import com.miui.mishare.IOneHopSendCallback;
import com.miui.mishare.MiShareTask;
import com.miui.mishare.RemoteDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the share app's service (com.miui.mishare.connectivity/.MiShareService), which is not on
 * this machine. It answers the library's IMiShareService over the same binder: it keeps the app's state,
 * discovery, task and one-hop listeners, reports the devices that come into range (deviceFound/deviceLost)
 * to the apps that discover, takes the app's send tasks, and when a task ends broadcasts its state as the
 * share app does (com.miui.mishare.connectivity.TASK_STATE with taskId and state).
 */
public class MiShareServiceStandIn extends IMiShareService.Stub {
    public static final String ACTION_TASK_STATE = "com.miui.mishare.connectivity.TASK_STATE";
    public static final String PERMISSION = "miui.permission.USE_INTERNAL_GENERAL_API";

    private final Context mContext;
    public volatile int state;
    public final List<IMiShareStateListener> stateListeners = new ArrayList<>();
    public final List<IMiShareDiscoverCallback> discoverCallbacks = new ArrayList<>();
    public final List<IMiShareTaskStateListener> taskStateListeners = new ArrayList<>();
    public volatile IOneHopSendCallback oneHopCallback;
    public final List<MiShareTask> sentTasks = new ArrayList<>();
    public final List<Boolean> sentOneHop = new ArrayList<>();
    public final List<String> cancelledTaskIds = new ArrayList<>();
    public final List<Uri> previewFiles = new ArrayList<>();

    /** state: the service's state as the share view reads it (4 and up: sharing on, discovery possible). */
    public MiShareServiceStandIn(Context context, int state) {
        mContext = context;
        this.state = state;
    }

    public synchronized void deviceFound(RemoteDevice device) throws RemoteException {
        for (IMiShareDiscoverCallback callback : new ArrayList<>(discoverCallbacks)) {
            callback.onDeviceUpdated(device);
        }
    }

    public synchronized void deviceLost(String deviceId) throws RemoteException {
        for (IMiShareDiscoverCallback callback : new ArrayList<>(discoverCallbacks)) {
            callback.onDeviceLost(deviceId);
        }
    }

    public synchronized void changeState(int newState) throws RemoteException {
        state = newState;
        for (IMiShareStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(newState);
        }
    }

    /** A phone was tapped against this one: the registered app is asked for its files. */
    public void tap(String deviceInfo) throws RemoteException {
        IOneHopSendCallback callback = oneHopCallback;
        if (callback != null) {
            callback.onOneHopSend(deviceInfo);
        }
    }

    /** A task ended (or moved on) on the receiving side: its state goes out as the share app's broadcast. */
    public void finishTask(String taskId, int taskState) {
        Intent intent = new Intent(ACTION_TASK_STATE);
        intent.putExtra("taskId", taskId);
        intent.putExtra("state", taskState);
        // Only apps that hold the share app's internal permission take the broadcast (the app registers
        // its receiver for senders that hold it).
        mContext.sendBroadcast(intent, PERMISSION);
    }

    @Override
    public synchronized void registerStateListener(IMiShareStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public synchronized void unregisterStateListener(IMiShareStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public int getServiceState() {
        return state;
    }

    @Override
    public synchronized void discoverWithIntent(IMiShareDiscoverCallback callback, Intent intent) {
        if (!discoverCallbacks.contains(callback)) {
            discoverCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void stopDiscover(IMiShareDiscoverCallback callback) {
        discoverCallbacks.remove(callback);
    }

    @Override
    public synchronized void send(MiShareTask task, boolean oneHop) {
        sentTasks.add(task);
        sentOneHop.add(oneHop);
    }

    @Override
    public synchronized void cancel(MiShareTask task) {
        cancelledTaskIds.add(task.taskId);
    }

    @Override
    public synchronized void registerTaskStateListener(IMiShareTaskStateListener listener) {
        taskStateListeners.add(listener);
    }

    @Override
    public synchronized void unregisterTaskStateListener(IMiShareTaskStateListener listener) {
        taskStateListeners.remove(listener);
    }

    @Override
    public void registerOneHopSendCallback(IOneHopSendCallback callback) {
        oneHopCallback = callback;
    }

    @Override
    public void unregisterOneHopSendCallback(IOneHopSendCallback callback) {
        if (oneHopCallback == callback) {
            oneHopCallback = null;
        }
    }

    @Override
    public void notifyCancelSendByGallery() {
    }

    @Override
    public synchronized void sendPreviewFiles(List<Uri> files) {
        previewFiles.addAll(files);
    }
}
