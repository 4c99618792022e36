/*
 * Asks the server for the stock-user flag only while none is stored. Once a flag is cached it
 * returns false without a request. Otherwise it runs StockUserDataRequest synchronously on the
 * calling thread and saves the boolean answer through GlobalStockUserHelper.
 */
package com.miui.gallery.ui.globalbackup.request;

import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;
import com.miui.gallery.ui.globalbackup.GlobalStockUserHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class GlobalBackupRequestHelper {

    public static boolean doStockUserRequest() {
        if (!GlobalStockUserHelper.getInstance().isNeedRequest()){
            return false;
        }
        boolean result = false;
        CloudBaseRequest request = new StockUserDataRequest.Builder()
                .setMethod(0)
                .setUrl("https://status.example/mic/status/v2/user/gallery/cloud/info")
                .build();
        try {
            // A null result fails on unboxing. Any request or parse failure is caught below,
            // leaving result false with nothing saved, so the next call requests again.
            result = (Boolean) request.simpleExecuteSync();
            GlobalStockUserHelper.getInstance().saveStockUserSetting(result);
        } catch (RequestError e) {
            DefaultLogger.e(GlobalBackupRequestHelper.class.getSimpleName(), "isStockUserRequest RequestErr -> " + e.getMessage());
        } catch (Exception e) {
            DefaultLogger.e(GlobalBackupRequestHelper.class.getSimpleName(), "isStockUserRequest err -> " + e.getMessage());
        }

        DefaultLogger.fd(GlobalBackupRequestHelper.class.getSimpleName(), "isStockUserRequest -> result -> " + result);
        // False can mean not a stock user, already known, or failed; callers cannot tell these
        // apart.
        return result;
    }
}
