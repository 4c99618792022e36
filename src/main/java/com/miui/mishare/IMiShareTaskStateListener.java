/*
 * Defines the callback the share service calls with a task's state and a task's changed id, and a
 * Stub that decodes those calls into the two methods. A null task arrives as null behind a 0 flag.
 */
package com.miui.mishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The share service reports a task's state and a task's new id (after the service took it) through this listener. */
public interface IMiShareTaskStateListener extends IInterface {
    public void onTaskStateChanged(String taskId, int state) throws RemoteException;

    public void onTaskIdChanged(MiShareTask task) throws RemoteException;

    public static abstract class Stub extends Binder implements IMiShareTaskStateListener {
        public static final String DESCRIPTOR = "com.miui.mishare.IMiShareTaskStateListener";
        /**
         * These codes and their order must match the ones the service sends with.
         */
        public static final int TRANSACTION_onTaskStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onTaskIdChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onTaskStateChanged:
                    // The token is checked inside each known case, so unknown codes reach Binder's
                    // own handling unchecked.
                    data.enforceInterface(DESCRIPTOR);
                    onTaskStateChanged(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_onTaskIdChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 means the service sent no task, and the listener receives null.
                    onTaskIdChanged(data.readInt() != 0 ? MiShareTask.CREATOR.createFromParcel(data) : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
