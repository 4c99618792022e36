/*
 * Defines the Binder callback through which the keychain service returns a result: a namespace, an
 * error code and a result string. The local Stub decodes the incoming parcel and calls
 * onGetAppKeyResult on the implementing object.
 */
package com.xiaomi.e2ee.appkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetAppKeyCallback extends IInterface {
    void onGetAppKeyResult(String nameSpace, int errorCode, String result) throws RemoteException;
    abstract class Stub extends Binder implements IGetAppKeyCallback{
        public Stub() {
            attachInterface(this, "com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                // The fields are read as a string, an int and a string, in that order, which must
                // match how the caller writes them; enforceInterface rejects a parcel written for
                // another interface.
                case 1: {
                    data.enforceInterface("com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
                    String namespace = data.readString();
                    int result = data.readInt();
                    String key = data.readString();
                    onGetAppKeyResult(namespace, result, key);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
