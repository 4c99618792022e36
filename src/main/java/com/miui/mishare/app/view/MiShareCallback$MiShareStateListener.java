/*
 * Forwards MiShare service state changes to the gallery transfer view's refreshView through a weak
 * reference, so the listener neither keeps the view alive nor acts after the view is collected.
 */
package com.miui.mishare.app.view;

import com.miui.mishare.IMiShareStateListener;

import java.lang.ref.WeakReference;

public final class MiShareCallback$MiShareStateListener extends IMiShareStateListener.Stub {
    public final WeakReference<MiShareGalleryTransferView> mView;

    public MiShareCallback$MiShareStateListener(MiShareGalleryTransferView miShareGalleryTransferView) {
        this.mView = new WeakReference<MiShareGalleryTransferView>(miShareGalleryTransferView);
    }

    @Override // com.miui.mishare.IMiShareStateListener
    public void onStateChanged(int state) {
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView == null) {
            return;
        }
        miShareGalleryTransferView.refreshView(state);
    }
}
