/*
 * Passes task id changes from the MiShare service to the gallery transfer view through a weak
 * reference, and drops updates once the view is collected.
 */
package com.miui.mishare.app.view;

import com.miui.mishare.IMiShareTaskStateListener;
import com.miui.mishare.MiShareTask;

import java.lang.ref.WeakReference;

public final class MiShareCallback$MiShareTaskStateListener extends IMiShareTaskStateListener.Stub {
    public final WeakReference<MiShareGalleryTransferView> mView;

    public MiShareCallback$MiShareTaskStateListener(MiShareGalleryTransferView miShareGalleryTransferView) {
        this.mView = new WeakReference<MiShareGalleryTransferView>(miShareGalleryTransferView);
    }

    @Override // com.miui.mishare.IMiShareTaskStateListener
    public void onTaskIdChanged(MiShareTask miShareTask) {
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView == null) {
            return;
        }
        miShareGalleryTransferView.replaceTaskId(miShareTask);
    }

    @Override // com.miui.mishare.IMiShareTaskStateListener
    public void onTaskStateChanged(String taskId, int state) {
    }
}
