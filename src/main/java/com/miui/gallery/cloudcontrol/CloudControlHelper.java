/*
 * Offers one shared helper that reacts to a newly added account by building a
 * CloudSearchStatusHelper and running its request.
 */
package com.miui.gallery.cloudcontrol;

import android.content.Context;

import com.miui.gallery.search.CloudSearchStatusHelper;

public class CloudControlHelper {

    public static class SingletonHolder {
        /**
         * Built on first getInstance call through holder-class initialization, which the JVM runs
         * once.
         */
        public static final CloudControlHelper INSTANCE = new CloudControlHelper();
    }

    public static CloudControlHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void onAddAccount(Context context) {
        new CloudSearchStatusHelper(context).execRequestSync(true);
    }
}
