/*
 * Declares a Binder interface with no methods of its own; its Stub registers itself under the
 * descriptor string and handles just one transaction code, passing every other code on to Binder.
 */
package com.miui.gallery.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreensaverService extends IInterface {
    public static abstract class Stub extends Binder implements IScreensaverService {
        public Stub() {
            attachInterface(this, "com.miui.gallery.app.IScreensaverService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies with the same descriptor given to attachInterface, so a caller can check
                // which interface this binder implements.
                case 1598968902:
                    reply.writeString("com.miui.gallery.app.IScreensaverService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
