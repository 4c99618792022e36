/*
 * Client-side Binder interface for asking a remote service to pin a Widget. Stub.asInterface hands
 * back the in-process implementation when the binder is local; otherwise it wraps the binder in a
 * Proxy. Proxy.pin marshals the interface token and the widget into a Parcel, performs a
 * synchronous transaction, rethrows any exception the remote side reported, and reads back an int
 * as the boolean result.
 */
package com.xiaomi.subscreencenter.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISubScreen extends IInterface {
    boolean pin(Widget widget) throws RemoteException;

    public static class _Parcel {
        // Writes a presence marker followed by the object, or 0 for null.
        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements ISubScreen {
        private static final String DESCRIPTOR = "com.xiaomi.subscreencenter.service.ISubScreen";

        /**
         * A null binder yields null rather than a proxy, so callers must check the result before
         * calling pin.
         */
        public static ISubScreen asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof ISubScreen)) {
                return (ISubScreen) localInterface;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements ISubScreen {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.xiaomi.subscreencenter.service.ISubScreen
            public boolean pin(Widget widget) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving stub checks this token against its own descriptor before it
                    // unmarshals the arguments.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ISubScreen._Parcel.writeTypedObject(data, widget, 0);
                    // Code 2 has to match the code the service dispatches pin on, and flags 0 make
                    // this a blocking call that waits for the reply.
                    this.mRemote.transact(2, data, reply, 0);
                    // The exception status must be read before the result, because the remote side
                    // writes it first.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
