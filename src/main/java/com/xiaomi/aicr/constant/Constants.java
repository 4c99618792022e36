package com.xiaomi.aicr.constant;

/**
 * Values shared with the core service: the "Status" that getPluginBinder writes into its bundle is
 * a STATUS_DEFINE ordinal.
 */
public class Constants {
    public enum STATUS_DEFINE {
        OK,
        DOWNLOADING_FIRST_USE,
        UNSUPPORTED_CAPABILITY
    }
}
