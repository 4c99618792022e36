/*
 * Holds a listener that subclasses call when an action needs files that have not been supplied
 * yet.
 */
package com.miui.gallery.ui.share.presenter;

import com.miui.mishare.app.view.MiShareGalleryTransferView;

public abstract class AbsFileNotSetSharePresenter {
    public MiShareGalleryTransferView.FilesNotYetSetListener mHasNoFilesListener;

    public void setFileIfNotYet(MiShareGalleryTransferView.FilesNotYetSetListener listener) {
        mHasNoFilesListener = listener;
    }
}
