/*
 * Refreshes the cached cloud search switch by asking the server for its status and storing the
 * answer in GalleryPreferences.Search. The no-argument execRequestSync reads whether an account is
 * signed in and delegates to the boolean overload. Only when that overload returns true does it
 * run doPostJob, which asks the AI album display helper to requery its status. The overload checks
 * four preconditions in a fixed order before any network call, and it records the request time for
 * every attempt that reaches the network.
 */
package com.miui.gallery.search;

import android.content.Context;

import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloudcontrol.FeatureProfile;
import com.miui.gallery.net.base.BaseRequest;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.AIAlbumDisplayHelper;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.PrivacyAgreementUtils;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Objects;

public class CloudSearchStatusHelper {
    private static final String TAG = "CloudSearchStatusHelper";

    /**
     * Context used for the account check and the privacy agreement check, kept for the helper's
     * whole lifetime.
     */
    public Context mContext;

    public CloudSearchStatusHelper(Context context) {
        mContext = context;
    }

    /**
     * A failure inside doPostJob is logged and does not change the returned value, so callers see
     * true whenever the status was fetched and stored.
     */
    public boolean execRequestSync() {
        boolean execSuccess = execRequestSync(SyncUtil.existXiaomiAccount(mContext));
        if (execSuccess) {
            try {
                doPostJob();
            } catch (Exception e) {
                DefaultLogger.e(TAG, "Error occurred while executing post job, %s", e);
            }
        }
        return execSuccess;
    }

    /**
     * Returns true only when the request completed and both preferences were written; a failed
     * gate, an empty response or a thrown exception gives false. A gate failure returns before the
     * try block, so the last request time is left untouched in that case.
     */
    public boolean execRequestSync(boolean isAccountExist) {
        if (BaseBuildUtil.isInternational()) {
            DefaultLogger.w(TAG, "Request failed: does not support international");
            return false;
        }
        // 检查 CloudService 协议是否开启
        if (!PrivacyAgreementUtils.isCloudServiceAgreementEnable(mContext)) {
            DefaultLogger.w(TAG, "Request failed: privacy agreement disabled");
            return false;
        }
        // 未同意 CTA
        if (!AgreementsUtils.isNetworkingAgreementAccepted()) {
            DefaultLogger.e(TAG, "Request failed: CTA not confirmed.");
            return false;
        }
        // 检查小米账号是否登陆
        if (!isAccountExist) {
            DefaultLogger.w(TAG, "Request failed: Account not login");
            return false;
        }
        // The builder already defaults the method to 1002; it is set here explicitly as well.
        BaseRequest request = new CloudSearchStatusRequest.Builder()
                .setMethod(1002)
                .setUrl(HostManager.Search.getSearchStatusUrl())
                .build();
        try {
            CloudSearchStatusResponse response = (CloudSearchStatusResponse) request.simpleExecuteSync();
            if (response == null) {
                DefaultLogger.e(CloudSearchStatusHelper.TAG, "Request failed, Response is empty");
                return false;
            } else {
                // Objects.equals treats a null status as disabled instead of throwing, and any
                // value other than the ENABLE value also turns cloud search off.
                GalleryPreferences.Search.setIsCloudSearchEnable(Objects.equals(response.getStatus(), FeatureProfile.Status.ENABLE.getValue()));
                GalleryPreferences.Search.setExpireTime(response.getExpireTime());
            }
        } catch (RequestError e) {
            // Request 异常
            DefaultLogger.e(
                    CloudSearchStatusHelper.TAG,
                    "Request failed, errorCode: %s, errorMessage: %s, responseData: %s.",
                    e.getErrorCode(),
                    e.getMessage(),
                    String.valueOf(e.getResponseData()));
            return false;
        } catch (Exception e) {
            // 未知异常
            DefaultLogger.e(
                    CloudSearchStatusHelper.TAG,
                    "Request failed, exception: %s " + e.getMessage()
            );
            return false;
        } finally {
            // Runs after a null response, a thrown error or a success alike, so the stored
            // timestamp marks the last attempt rather than the last success.
            GalleryPreferences.Search.setLastRequestTime(System.currentTimeMillis());
        }
        return true;
    }

    public final void doPostJob() {
        AIAlbumDisplayHelper.getInstance().requeryStatusAndNotifyStatusChange();
    }
}
