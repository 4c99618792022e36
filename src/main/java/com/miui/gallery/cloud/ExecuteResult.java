/*
 * Holds integer result codes for cloud operations, with Ok as zero and each failure reason as a
 * separate value.
 */
package com.miui.gallery.cloud;

/**
 * 执行结果，标明操作失败的原因。
 */
public final class ExecuteResult {
    public static final int Ok = 0;
    public static final int AlreadyExist = 1;
    public static final int CloudSpaceFull = 2;
    public static final int LocalSpaceFull = 3;
    public static final int FileTooLarge = 4;
    public static final int TypeNotSupport = 5;
    public static final int FileNotExist = 6;
    public static final int UnknowReasonFailed = 7;
    public static final int ImageLimitExceeded = 8;
    public static final int Cancel = 9;

    /**
     * Only UnknowReasonFailed and FileNotExist return true; every other code, including Ok and
     * Cancel, returns false.
     */
    public static boolean shouldConinue(int executeResult) {
        return executeResult == UnknowReasonFailed
                || executeResult == FileNotExist;
    }
}
