/*
 * Tags an exception raised by a transfer controller so the retry loop in SFSFileTransferClient can
 * unwrap and rethrow it.
 */
package cn.sybedor.android.kss.transferclient;

public class ControllerExceptionWrapper extends Exception {
    public ControllerExceptionWrapper(Throwable cause) {
        super(cause);
    }

    public static ControllerExceptionWrapper wrap(Throwable cause) {
        return new ControllerExceptionWrapper(cause);
    }
}
