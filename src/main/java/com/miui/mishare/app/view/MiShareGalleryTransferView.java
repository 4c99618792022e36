package com.miui.mishare.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.mishare.MiShareTask;
import com.miui.mishare.RemoteDevice;
import com.miui.mishare.app.adapter.cache.MiShareGalleryDeviceCacheAdapter;
import com.miui.mishare.app.model2.MiShareDevice;

import java.util.List;

/**
 * The share sheet's row of nearby devices. It binds the share service while attached (through its
 * MiShareGalleryPresenter), lists the devices that the service finds, and sends the host's files to the
 * device that the user taps (tapping a device that is sending cancels it). The host hands its files
 * in when asked: FilesNotYetSetListener.fileNotYetSet, answered with sendFiles. The service's callbacks
 * arrive on binder threads and are handled on the main thread.
 */
public class MiShareGalleryTransferView extends FrameLayout {
    public static final String EXTRA_TASK_ID = "taskId";
    public static final String EXTRA_STATE = "state";

    public interface FilesNotYetSetListener {
        void fileNotYetSet(MiShareGalleryPresenter.SendMode sendMode);

        void cancelSendByMiShare();
    }

    public final MiShareGalleryDeviceCacheAdapter mAdapter;
    public final RecyclerView mDeviceList;
    public final MiShareGalleryPresenter mPresenter;
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public MiShareGalleryTransferView(Context context) {
        this(context, null);
    }

    public MiShareGalleryTransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new MiShareGalleryDeviceCacheAdapter(context);
        mAdapter.mOnDeviceClickListener = this::onDeviceClick;
        mDeviceList = new RecyclerView(context);
        mDeviceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mDeviceList.setAdapter(mAdapter);
        addView(mDeviceList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPresenter = new MiShareGalleryPresenter(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.unbind();
        super.onDetachedFromWindow();
    }

    public void setFileIfNotYet(FilesNotYetSetListener listener) {
        mPresenter.setFileIfNotYet(listener);
    }

    /** The host's answer to fileNotYetSet: the files go to the device (or one-hop task) that asked for them. */
    public void sendFiles(List<Uri> files) {
        mPresenter.sendFiles(files, mAdapter);
    }

    public Handler getMiShareHandler() {
        return mHandler;
    }

    public void onDeviceClick(MiShareDevice device) {
        if (device.deviceStatus == 5) {
            mPresenter.cancel(device);
            device.deviceStatus = 0;
            notifyDataSetChanged();
        } else {
            mPresenter.getFilesByClick(device);
        }
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void updateView() {
        setVisibility(VISIBLE);
    }

    /** Discovery stopped: the listed devices stay, sends in progress keep their state. */
    public void setStopDevice() {
        notifyDataSetChanged();
    }

    public void refreshView(int state) {
        runOnMain(() -> mPresenter.refreshView(state));
    }

    public void deviceUpdate(RemoteDevice remoteDevice) {
        runOnMain(() -> {
            MiShareDevice device = new MiShareDevice(remoteDevice);
            if (device.isFromOneHop) {
                mPresenter.findOneHopDevice(device);
            }
            mAdapter.addOrUpdateDevice(device, getContext());
        });
    }

    public void deviceLost(String deviceId) {
        runOnMain(() -> mAdapter.removeDevice(deviceId));
    }

    /** The service took a task under a new id: the device that the task sends to keeps that id. */
    public void replaceTaskId(MiShareTask task) {
        runOnMain(() -> {
            if (task == null || task.device == null) {
                return;
            }
            MiShareDevice device = mAdapter.getDeviceById(task.device.getDeviceId());
            if (device != null) {
                device.taskId = task.taskId;
            }
        });
    }

    /** The service's task-state broadcast: the device whose task it names takes the new state. */
    public void updateTaskState(Intent intent) {
        String taskId = intent.getStringExtra(EXTRA_TASK_ID);
        int state = intent.getIntExtra(EXTRA_STATE, 0);
        if (taskId == null) {
            return;
        }
        for (MiShareDevice device : mAdapter.getDevices()) {
            if (taskId.equals(device.taskId)) {
                device.deviceStatus = state;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void getOneHopData(String deviceId) {
        runOnMain(() -> mPresenter.getOneHopData(deviceId));
    }

    public void cancelSendByMiShare() {
        runOnMain(mPresenter::cancelSendByMiShare);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
