package cn.sybedor.android;

/**
 * Switches of the transfer library, set by its client at init (SFSFileTransferClient.initInner).
 */
public class KssConfig {
    public static volatile boolean FIX_OUT_OF_THIN_AIR_INTERRUPT_EXCEPTION;
}
