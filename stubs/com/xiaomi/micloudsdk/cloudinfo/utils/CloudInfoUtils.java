package com.xiaomi.micloudsdk.cloudinfo.utils;

/**
 * Stand-in for the cloud SDK's account information client (the cloud service is not part of this build): the
 * family-sharing state is the service's to tell, and without the service there is none, so the answer is null.
 */
public class CloudInfoUtils {
    public static MiCloudFamilyInfo getMiCloudFamilyInfo(String locale) {
        return null;
    }

    /** The account's cloud status (its storage quota) as the service tells it; without the service, null. */
    public static miui.cloud.sync.MiCloudStatusInfo getMiCloudStatusInfo(String userId, String serviceToken, String locale) {
        return null;
    }

    /** The family-sharing state of the signed-in account. */
    public static class MiCloudFamilyInfo {
        private final boolean mFamilySharerSharing;

        public MiCloudFamilyInfo(boolean familySharerSharing) {
            mFamilySharerSharing = familySharerSharing;
        }

        public boolean isFamilySharerSharing() {
            return mFamilySharerSharing;
        }
    }
}
