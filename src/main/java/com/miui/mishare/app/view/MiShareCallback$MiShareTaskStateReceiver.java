/*
 * Hands each received broadcast intent to the gallery transfer view's updateTaskState, skipping
 * null intents and views that have already been collected. Holding the view weakly means the
 * receiver does not keep it in memory while registered.
 */
package com.miui.mishare.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public final class MiShareCallback$MiShareTaskStateReceiver extends BroadcastReceiver {
    public final WeakReference<MiShareGalleryTransferView> mView;

    public MiShareCallback$MiShareTaskStateReceiver(MiShareGalleryTransferView miShareGalleryTransferView) {
        this.mView = new WeakReference<MiShareGalleryTransferView>(miShareGalleryTransferView);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        MiShareGalleryTransferView miShareGalleryTransferView = this.mView.get();
        if (miShareGalleryTransferView != null && intent != null) {
            miShareGalleryTransferView.updateTaskState(intent);
        }
    }
}
