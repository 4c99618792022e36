/*
 * Declares a Binder callback for one-hop sending, plus the Stub that implementations extend. One
 * method receives a device-info string and the other signals cancellation. onTransact maps the
 * first call code to onOneHopSend, which reads one string, and the next code to onCancelSend,
 * which reads nothing. Neither writes reply data.
 */
package com.miui.mishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOneHopSendCallback extends IInterface {
    public void onOneHopSend(String devInfo) throws RemoteException;

    public void onCancelSend() throws RemoteException;

    public static abstract class Stub extends Binder implements IOneHopSendCallback {
        private static final String DESCRIPTOR = "com.miui.mishare.IOneHopSendCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onOneHopSend: {
                    onOneHopSend(data.readString());
                    return true;
                }
                case TRANSACTION_onCancelSend: {
                    onCancelSend();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_onOneHopSend = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes follow declaration order, so a sender must use FIRST_CALL_TRANSACTION for
         * onOneHopSend and one more for onCancelSend.
         */
        static final int TRANSACTION_onCancelSend = IBinder.FIRST_CALL_TRANSACTION + 1;
    }
}
