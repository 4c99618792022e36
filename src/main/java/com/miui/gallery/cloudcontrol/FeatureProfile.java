package com.miui.gallery.cloudcontrol;

/**
 * A feature's switch in the cloud-controlled configuration.
 */
public class FeatureProfile {
    public enum Status {
        ENABLE("enable");

        private final String mValue;

        Status(String value) {
            mValue = value;
        }

        /** The status as the configuration writes it. */
        public String getValue() {
            return mValue;
        }
    }
}
