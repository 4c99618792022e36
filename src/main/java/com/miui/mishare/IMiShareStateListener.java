/*
 * Declares a Binder callback with a single method that receives an integer state, plus the Stub
 * that a local implementation extends so it can be called over Binder. onTransact checks the
 * interface token on call codes and answers the descriptor query. For the onStateChanged code it
 * reads one int from the parcel, and it hands any other code to Binder.
 */
package com.miui.mishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiShareStateListener extends IInterface {
    public void onStateChanged(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements IMiShareStateListener {
        private static final String DESCRIPTOR = "com.miui.mishare.IMiShareStateListener";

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
                // Rejects call transactions whose parcel does not begin with this descriptor's
                // token, so a caller must write the token before the int.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onStateChanged: {
                    onStateChanged(data.readInt());
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;
    }
}
