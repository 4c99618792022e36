/*
 * Declares a binder interface with one call that saves a lock wallpaper from a path. asInterface
 * returns the same-process implementation when the binder holds one, and otherwise wraps the
 * binder in Proxy. Proxy sends the path as a string and reads back the int flag that onTransact
 * writes.
 */
package miui.content.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor theme service's binder interface (the system theme app, not on this
 * machine). Only the call that the gallery makes: save a lock wallpaper from a file path. A remote
 * service is reached through a plain binder transaction carrying the path; a local one is called
 * directly.
 */
public interface IThemeService extends IInterface {
    boolean saveLockWallpaper(String path) throws RemoteException;

    abstract class Stub extends Binder implements IThemeService {
        static final String DESCRIPTOR = "miui.content.res.IThemeService";
        static final int TRANSACTION_saveLockWallpaper = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThemeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IThemeService) {
                return (IThemeService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_saveLockWallpaper) {
                data.enforceInterface(DESCRIPTOR);
                boolean saved = saveLockWallpaper(data.readString());
                reply.writeNoException();
                reply.writeInt(saved ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IThemeService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean saveLockWallpaper(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_saveLockWallpaper, data, reply, 0);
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
