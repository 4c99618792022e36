package com.miui.gallery.ui.photoPage.bars.manager;

import android.app.Activity;

import com.miui.gallery.util.SecurityShareHelper;

import java.lang.ref.WeakReference;

/**
 * The base of the photo page's choice managers: here its progress listener of the privacy cleaning of picked
 * photos, which shows the cleaning's progress dialog over the activity while the photos are cleaned.
 */
public abstract class ChoiceManagerBase {

    /** Shows the dialog when the cleaning starts and closes it when the cleaning ends. */
    public static class ImageCleanProgressListener {
        private final SecurityShareHelper.SecureShareProgressDialogHelper mDialogHelper;
        private final WeakReference<Activity> mActivity;

        public ImageCleanProgressListener(SecurityShareHelper.SecureShareProgressDialogHelper dialogHelper,
                Activity activity) {
            mDialogHelper = dialogHelper;
            mActivity = new WeakReference<>(activity);
        }

        public void onCleanStart() {
            mDialogHelper.show(mActivity.get());
        }

        public void onCleanEnd() {
            mDialogHelper.dismiss();
        }
    }
}
