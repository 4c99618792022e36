/*
 * Receives one-hop send events from the MiShare service and forwards either the device info string
 * or a cancel to the gallery transfer view. The view is weakly referenced, so events that arrive
 * after it is collected are logged and then ignored.
 */
package com.miui.mishare.app.view;

import android.os.RemoteException;
import android.util.Log;

import com.miui.mishare.IOneHopSendCallback;

import java.lang.ref.WeakReference;

public final class MiShareCallback$MiShareOneHopSendCallback extends IOneHopSendCallback.Stub {
    public final WeakReference<MiShareGalleryTransferView> mView;

    public MiShareCallback$MiShareOneHopSendCallback(MiShareGalleryTransferView miShareGalleryTransferView) {
        this.mView = new WeakReference<MiShareGalleryTransferView>(miShareGalleryTransferView);
    }

    @Override // com.miui.mishare.IOneHopSendCallback
    public void onOneHopSend(String devInfo) throws RemoteException {
        // Logging comes before the view lookup, so every event is recorded even when no view
        // remains.
        Log.i("MiShareCallback", "onOneHopSend: " + devInfo);
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView != null) {
            miShareGalleryTransferView.getOneHopData(devInfo);
        }
    }

    @Override // com.miui.mishare.IOneHopSendCallback
    public void onCancelSend() throws RemoteException {
        Log.i("MiShareCallback", "onCancelSend!");
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView != null) {
            miShareGalleryTransferView.cancelSendByMiShare();
        }
    }
}
