package com.xiaomi.micloudsdk.cloudinfo.utils;

/**
 * Stand-in for the cloud SDK's account information client (the cloud service is not part of this build): the
 * family-sharing state is the service's to tell, and without the service there is none, so the answer is null.
 */
public class CloudInfoUtils {
    public static MiCloudFamilyInfo getMiCloudFamilyInfo(String locale) {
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
