package com.miui.gallery.transfer;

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
        }
    }

    /**
     * 是否是禁止云服务地区
     */
    public boolean isCloudServiceForbidden() {
        // True on every international build, regardless of account.
        return BaseBuildUtil.isInternational();
    }
}
