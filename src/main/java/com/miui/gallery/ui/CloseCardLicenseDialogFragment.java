/*
 * Shows a confirmation dialog for turning off the card license feature. Its neutral button
 * switches the feature off and then notifies an optional callback, while the negative button only
 * dismisses the dialog. Turning the feature off writes the preference, posts events on the gallery
 * event bus and deletes a pinned entry. The callback is attached through a chained setter and
 * cleared when the view is destroyed.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

public class CloseCardLicenseDialogFragment extends GalleryDialogFragment {
    public CallBack mCallBack;

    public static CloseCardLicenseDialogFragment newInstance() {
        return new CloseCardLicenseDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The neutral button's text color is set in a show listener because the dialog's buttons
        // can only be fetched once it is shown.
        AlertDialog closeCardLicenseDialog = new AlertDialog.Builder(getActivity())
                .setNeutralButton(R.string.close, (dialog, which) -> {
                    //关闭相册后台操作
                    closeAlbum();
                    // The callback is optional, and closeAlbum runs whether or not one was set.
                    if (mCallBack != null) {
                        mCallBack.close();
                    }
                })
                //委婉关闭
                .setNegativeButton(R.string.card_license_not_yet, (dialog, which) -> {
                })
                .setTitle(getCloseDialogTitle())
                .setMessage(getCloseDialogMessage())
                .create();
        //修改关闭的文字颜色
        closeCardLicenseDialog.setOnShowListener(dialog -> ((AlertDialog)dialog)
         .getButton(DialogInterface.BUTTON_NEUTRAL)
         .setTextColor(GalleryApp.sGetAndroidContext().getResources()
         .getColor(R.color.trash_delete_all_button_text_color, null)));
        return closeCardLicenseDialog;
    }

    /**
     * The preference is written first. Then a switch-off event and an ALBUM collection-update
     * event with a null payload are posted. Last, the pinned entry is deleted on a background
     * thread, with the numeric id passed as its decimal string.
     */
    public final void closeAlbum() {
        //无忧相册总开关关闭
        GalleryPreferences.CardLicense.setMyCardLicenseEnableState(false);
        //house keeping
        GalleryForegroundEventHelper.postCardLicenseSwitchEvent(false);
        GalleryForegroundEvent event = GalleryForegroundEventFactory
                .createCollectionUpdateEvent(IGalleryEventContract.Module.ALBUM, null);
        GalleryEventBus.getInstance().postForegroundEvent(event);
        //删除置顶
        PinnedOperationManager.getInstance().deletePinnedInThread(String.valueOf(2147383643), 18, null);
    }

    public final String getCloseDialogMessage() {
        return this.getResources().getString(R.string.card_license_operation_close_dialog_subtitle);
    }

    public final String getCloseDialogTitle() {
        return this.getResources().getString(R.string.card_license_operation_close_dialog_title);
    }

    /**
     * A null activity makes this a no-op. Showing while allowing state loss lets the dialog appear
     * even after the activity has saved its state.
     */
    public void show(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            showAllowingStateLoss(fragmentActivity.getSupportFragmentManager(), "CloseCardLicenseDialogFragment");
        }
    }

    /**
     * Returns this so the call can chain onto newInstance().
     */
    public CloseCardLicenseDialogFragment setCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
        return this;
    }

    public interface CallBack {
        void close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the callback is cleared here, a later close click only runs closeAlbum.
        mCallBack = null;
    }
}
