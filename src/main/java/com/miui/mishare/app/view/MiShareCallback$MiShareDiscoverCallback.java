/*
 * Receives device discovery events from the MiShare service over binder and forwards lost and
 * updated devices to a gallery transfer view. The view is held through a weak reference, so this
 * stub does not keep it alive, and events that arrive after the view is collected are dropped.
 */
package com.miui.mishare.app.view;

import android.os.RemoteException;

import com.miui.mishare.IMiShareDiscoverCallback;
import com.miui.mishare.RemoteDevice;

import java.lang.ref.WeakReference;

public final class MiShareCallback$MiShareDiscoverCallback extends IMiShareDiscoverCallback.Stub {
    /**
     * Returns null once the view has been garbage-collected; each callback checks for that before
     * forwarding.
     */
    public final WeakReference<MiShareGalleryTransferView> mView;

    public MiShareCallback$MiShareDiscoverCallback(MiShareGalleryTransferView miShareGalleryTransferView) {
        this.mView = new WeakReference<MiShareGalleryTransferView>(miShareGalleryTransferView);
    }

    @Override // com.miui.mishare.IMiShareDiscoverCallback
    public void onDeviceLost(String deviceId) {
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView == null) {
            return;
        }
        miShareGalleryTransferView.deviceLost(deviceId);
    }

    @Override // com.miui.mishare.IMiShareDiscoverCallback
    public void onDeviceUpdated(RemoteDevice remoteDevice) throws RemoteException {
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView == null) {
            return;
        }
        miShareGalleryTransferView.deviceUpdate(remoteDevice);
    }
}
