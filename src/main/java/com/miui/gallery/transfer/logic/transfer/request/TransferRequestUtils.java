/*
 * Maps a server TransferStatusResponse onto a TransferInfo for the transfer page and records state
 * in preferences through GoogleSyncSPHelper along the way. The switch on status picks the page
 * type and performs status-specific writes. Afterwards, counts are copied for every status, and
 * the deadline and email are stored whenever they are present. setDownloadStatus is shared by
 * statuses 110, 130 and 140 and sets the stored download flag from TransferPreControl's upload
 * status.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.transfer.TransferPreControl;
import com.miui.gallery.transfer.logic.notification.TransferNotificationHelper;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.TransferInfo;
import com.miui.gallery.util.logger.DefaultLogger;

public class TransferRequestUtils {
    /**
     * Requires a non-null response; a null one throws NullPointerException at the switch. Statuses
     * not listed leave type at TransferInfo's default. Worked example: status 20 with totalCount 0
     * gives type 3, and with totalCount 12 gives type 4.
     */
    public static TransferInfo buildInfoWithResponse(TransferStatusResponse response) {
        TransferInfo info = new TransferInfo();
        //根据服务端返回的状态设置页面类型
        switch (response.status) {
            case 0:
                info.type = 2;
                // Code 101 acts only while the stored not-enough-space flag is 1. The flag moves
                // to 2, so the notification cancel and dialog time save run once per transition,
                // not on every query. The time is saved only if TRANSFER_DIALOG_OPEN_TIME is not
                // yet stored.
                if (response.code == 101) {
                    if (GoogleSyncSPHelper.getShowNotEnoughSpace() == 1) {
                        GoogleSyncSPHelper.saveShowNotEnoughSpace(2);
                        TransferNotificationHelper.cancelTransferNotification(GalleryApp.sGetAndroidContext());
                        if (!PreferenceHelper.contains("TRANSFER_DIALOG_OPEN_TIME")) {
                            GoogleSyncSPHelper.saveTransferDialogLastTime();
                        }
                    }
                }else if(response.code == 401){
                    DefaultLogger.d("TransferRequestUtils","buildInfoWithResponse -> STATUS_REQUEST_NOT_STARTED -> FAILURE_ERR_CODE_UNBIND");
                }
                break;
            // Statuses 5 and 10 share this branch.
            case 5:
            case 10:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                info.type = 3;
                break;
            case 20:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                if (response.totalCount != 0) {
                    info.type = 4;
                } else {
                    info.type = 3;
                }
                break;
            case 21:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                info.type = 5;
                break;
            case 25:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                // Code 101 selects type 16 and copies the email here. The general email block
                // below copies it again and saves it when it is not empty.
                if (response.code != 101) {
                    info.type = 6;
                } else {
                    info.type = 16;
                    info.googleEmail = response.googleEmail;
                }
                break;
            case 26:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                info.type = 3;
                break;
            case 30:
                GoogleSyncSPHelper.saveTransferCompletionReason("CLOUD_MIGRATION_COMPLETED");
                info.type = 7;
                break;
            case 40:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                // Code 201 gives type 9. Every other code, including 301 and 302, gives type 8,
                // which later triggers the fail count.
                if (response.code == 201) {
                    info.type = 9;
                } else if (response.code == 301 || response.code == 302) {
                    info.type = 8;
                } else {
                    info.type = 8;
                }
                break;
            case 50:
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                info.type = 17;
                break;
            case 70:
                info.type = 7;
                GoogleSyncSPHelper.saveTransferCompletionReason("CLOUD_DATA_DELETED");
                GoogleSyncSPHelper.setNeedShowCompleteBannerMsg();
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                break;
            // Statuses 110, 130 and 140 each turn off the stored transfer-service flag and let
            // setDownloadStatus choose the download flag. 110 gives type 33, and the other two
            // give type 7.
            case 110:
                GoogleSyncSPHelper.saveUseTransferService(false);
                info.type = 33;
                setDownloadStatus();
                GoogleSyncSPHelper.setUseDownloadOrTransferServiceInDevice(true);
                break;
            case 130:
                GoogleSyncSPHelper.saveUseTransferService(false);
                info.type = 7;
                setDownloadStatus();
                GoogleSyncSPHelper.saveTransferCompletionReason("CLOUD_DOWNLOAD_COMPLETED");
                break;
            case 140:
                GoogleSyncSPHelper.saveUseTransferService(false);
                info.type = 7;
                setDownloadStatus();
                break;
            default:
                //什么都没有
                break;
        }

        // Copied for every status, including unlisted ones.
        info.allCount = response.totalCount;
        info.successCount = response.alreadyCount;
        // Only type 8 gets a fail count, and it comes only from status 40. For example, totalCount
        // 10 and alreadyCount 7 give failCount 3. Other types keep TransferInfo's default
        // failCount.
        if (info.type == 8) {
            info.failCount = info.allCount - info.successCount;
        }

        //数据保存
        if (!TextUtils.isEmpty(response.transferDeadline)) {
            info.transferDeadline = response.transferDeadline;
            GoogleSyncSPHelper.saveTransferDeadline(info.transferDeadline);
        }
        // An empty email leaves the previously saved account name untouched. For status 25 with
        // code 101, info.googleEmail was already set from the response above.
        if (!TextUtils.isEmpty(response.googleEmail)) {
            info.googleEmail = response.googleEmail;
            GoogleSyncSPHelper.saveTransferGoogleAccountName(info.googleEmail);
        }


        return info;
    }

    /**
     * An upload status of 3 turns the download flag off; any other value turns it on.
     */
    public static void setDownloadStatus() {
        if (TransferPreControl.getUploadDataStatus() == 3) {
            GoogleSyncSPHelper.putIsUseDownloadService(false);
        } else {
            GoogleSyncSPHelper.putIsUseDownloadService(true);
        }
    }
}
