/*
 * Binder IPC contract for an event listener. A remote caller sends one transaction carrying a
 * command string, a command type int and a status double. Stub.onTransact checks the interface
 * token, unpacks those values in that order and passes them to onEventChange, which the local
 * implementation supplies. A query for the interface descriptor is answered with the descriptor
 * string.
 */
package com.xiaomi.aicr.sed;

/**
 * 事件监听器
 */
public interface ISedEventListener extends android.os.IInterface {
    abstract public static class Stub extends android.os.Binder implements com.xiaomi.aicr.sed.ISedEventListener {
        private static final java.lang.String DESCRIPTOR = "com.xiaomi.aicr.sed.ISedEventListener";
        static final int TRANSACTION_onEventChange = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user transaction codes carry the token, and enforceInterface throws on a
            // mismatch; system codes such as INTERFACE_TRANSACTION skip the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEventChange: {
                    // The reads must follow the sender's write order of string, int, double, or
                    // the parcel is misread.
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    double _arg2;
                    _arg2 = data.readDouble();
                    this.onEventChange(_arg0, _arg1, _arg2);
                    // The no-exception marker tells the caller the call succeeded; unknown codes
                    // fall through to Binder's default handling.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    /**
     * 事件监听回调
     */
    public void onEventChange(java.lang.String cmd, int cmdType, double status) throws android.os.RemoteException;

}
