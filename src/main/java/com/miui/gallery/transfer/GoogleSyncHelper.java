package com.miui.gallery.transfer;

import com.miui.gallery.transfer.logic_v2.transfer.request.TransferServiceStatusRequest;
import com.miui.gallery.transfer.logic_v2.transfer.request.TransferServiceStatusResponse;
import com.miui.gallery.ui.globalbackup.GlobalStockUserHelper;
import com.miui.gallery.ui.globalbackup.request.GlobalBackupRequestHelper;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class GoogleSyncHelper {

    public static GoogleSyncHelper getInstance() {
        return Holder.sInstance;
    }

    /**
     * Lazy holder: the instance is created on the first getInstance call, once.
     */
    public static final class Holder {
        public static final GoogleSyncHelper sInstance = new GoogleSyncHelper();
    }

    /**
     * 账号切换监听
     */
    public void onAccountChanged() {
        DefaultLogger.w("GoogleSyncHelper", "onAccountChanged, reset transfer state.");
    }

    /**
     * 更新服务开启状态
     */
    public void updateServiceStatus() {
        // The stock-user backup request is sent only when a non-default Mi account is signed in.
        if (GoogleSyncUtils.isMiUserLogin()){
            //更新global backup 状态
            GlobalBackupRequestHelper.doStockUserRequest();
            requestServiceStatus();
        }
    }

    /** The cloud's answer about its own service (cloud off, transfer on, quota used); null before one came. */
    private volatile TransferServiceStatusResponse mServiceStatus;

    private void requestServiceStatus() {
        try {
            mServiceStatus = new TransferServiceStatusRequest.Builder().setMethod(0)
                    .setUrl("https://gallery-api.example/mic/gallery/transfer/v2/serviceStatus").build().simpleExecuteSync();
        } catch (Exception e) {
            DefaultLogger.w("GoogleSyncHelper", "requestServiceStatus -> " + e.getMessage());
        }
    }

    /** Whether the cloud said that its gallery service is off. */
    public boolean isCloudServiceOffLine() {
        TransferServiceStatusResponse status = mServiceStatus;
        return status != null && status.isCloudOff;
    }

    /** Whether the transfer service is off: the cloud said so, or it did not answer yet. */
    public boolean isTransferServiceOff() {
        TransferServiceStatusResponse status = mServiceStatus;
        return status == null || !status.isTransferOn;
    }

    /** Whether the account keeps gallery data in the cloud. */
    public boolean isMiCloudUsedQuota() {
        TransferServiceStatusResponse status = mServiceStatus;
        return status != null ? status.isUsedQuota : GlobalStockUserHelper.getInstance().isStockUser();
    }

    /**
     * 是否是禁止云服务地区
     */
    public boolean isCloudServiceForbidden() {
        // True on every international build, regardless of account.
        return BaseBuildUtil.isInternational();
    }
}
