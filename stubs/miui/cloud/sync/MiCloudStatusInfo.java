package miui.cloud.sync;

import android.content.Context;

/**
 * Stand-in for the vendor cloud service's account status (the cloud service is not part of this build). The
 * service stores the account's status, its storage quota among it, in the account's data; without the service
 * nothing is stored, so {@link #fromUserData} has no status to give (null).
 */
public class MiCloudStatusInfo {
    private final QuotaInfo mQuotaInfo;

    public MiCloudStatusInfo(QuotaInfo quotaInfo) {
        mQuotaInfo = quotaInfo;
    }

    /** The status that the cloud service last stored for the signed-in account; null without the service. */
    public static MiCloudStatusInfo fromUserData(Context context) {
        return null;
    }

    public QuotaInfo getQuotaInfo() {
        return mQuotaInfo;
    }

    /** The account's cloud storage: its size, what is used, and whether the service warns of low space. */
    public static class QuotaInfo {
        private final long mTotal;
        private final long mUsed;
        private final boolean mLowPercent;

        public QuotaInfo(long total, long used, boolean lowPercent) {
            mTotal = total;
            mUsed = used;
            mLowPercent = lowPercent;
        }

        public long getTotal() {
            return mTotal;
        }

        public long getUsed() {
            return mUsed;
        }

        public boolean isSpaceFull() {
            return mUsed >= mTotal;
        }

        public boolean isSpaceLowPercent() {
            return mLowPercent;
        }
    }
}
