/*
 * Declares the three keychain service calls and a client Proxy that writes them into Binder
 * transactions. asInterface returns the local object when the service runs in this process, and
 * otherwise wraps the binder in a Proxy. Every call is sent one-way with no reply parcel, so the
 * caller returns at once and the result arrives later through the IGetAppKeyCallback passed with
 * it.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiCloudKeyChainService extends IInterface {
    void getAppKeyInfo(String namespace, String publicKey, IGetAppKeyCallback callback) throws RemoteException;
    void getRemoteAppKeyInfo(String namespace, String publicKey, IGetAppKeyCallback callback) throws RemoteException;
    void getAppKeyInfoByVersion(String namespace, long appKeyVersion, String publicKey, IGetAppKeyCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMiCloudKeyChainService {
        /**
         * A null binder gives null, which is what the manager stores after a null connection.
         */
        public static IMiCloudKeyChainService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is returned only if it implements this interface; otherwise calls go
            // through the Proxy.
            IInterface iin = binder.queryLocalInterface("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
            if (iin != null && iin instanceof IMiCloudKeyChainService) {
                return (IMiCloudKeyChainService) iin;
            }
            return new Proxy(binder);
        }

        /**
         * Returns the fallback implementation that the proxies use when a transaction fails, or
         * null if none has been set.
         */
        public static IMiCloudKeyChainService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Each method writes the interface token, then its arguments in a fixed order, then the
         * callback binder; the service must read them back in that same order.
         */
        public static class Proxy implements IMiCloudKeyChainService {
            public static IMiCloudKeyChainService sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getAppKeyInfo(String namespace, String publicKey, IGetAppKeyCallback callback) throws RemoteException {
                // Parcel.obtain takes a parcel from a pool, and the finally block returns it even
                // when the transaction throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
                    data.writeString(namespace);
                    data.writeString(publicKey);
                    // Only the callback's binder crosses the process boundary; a null callback is
                    // written as a null binder.
                    data.writeStrongBinder(callback != null? callback.asBinder() : null);
                    // Transaction code 1 is getAppKeyInfo; FLAG_ONEWAY returns without waiting for
                    // the service, so no reply parcel is passed.
                    boolean status = mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    // When transact reports failure, the same call is repeated on the default
                    // implementation if one exists.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAppKeyInfo(namespace, publicKey, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getAppKeyInfoByVersion(String namespace, long version, String publicKey, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
                    data.writeString(namespace);
                    // The version is written between namespace and public key, matching the
                    // parameter order of transaction code 2.
                    data.writeLong(version);
                    data.writeString(publicKey);
                    data.writeStrongBinder(callback != null?callback.asBinder():null);
                    boolean status = mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAppKeyInfoByVersion(namespace, version, publicKey, callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getRemoteAppKeyInfo(String namespace, String publicKey, IGetAppKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken("com.xiaomi.e2ee.appkey.IMiCloudKeyChainService");
                    data.writeString(namespace);
                    data.writeString(publicKey);
                    data.writeStrongBinder(callback != null? callback.asBinder() : null);
                    // Transaction code 3 is the remote-refresh call, built with the same layout as
                    // code 1.
                    boolean status = mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getRemoteAppKeyInfo(namespace, publicKey, callback);
                    }
                }finally {
                    data.recycle();
                }
            }
        }
    }
}
