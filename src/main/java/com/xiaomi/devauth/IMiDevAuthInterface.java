/*
 * Defines a binder IPC contract of eleven calls that exchange byte arrays, ints and strings with a
 * service in another process, together with both ends that carry those calls. A client gets an
 * implementation through Stub.asInterface. That returns the service object itself when it lives in
 * the same process, and otherwise wraps the binder in Proxy. Each Proxy method writes the
 * descriptor token and its arguments into a Parcel, sends it under a numeric transaction code, and
 * reads back either a reported exception or the result. On the service side Stub.onTransact checks
 * the token, reads the arguments back in the same order, calls the matching abstract method on the
 * concrete subclass, and writes the result, while Default supplies a no-op implementation.
 */
package com.xiaomi.devauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call made through Proxy can fail in transit, for
 * example when the remote process has died.
 */
public interface IMiDevAuthInterface extends IInterface {
    /**
     * Proxy writes this token first into every request and Stub.onTransact checks it, and
     * asInterface looks up the local object by it, so both ends must use the identical string.
     */
    String DESCRIPTOR = "com.xiaomi.devauth.IMiDevAuthInterface";

    byte[] EncRndGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException;

    String GetUidList() throws RemoteException;

    int RndVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException;

    int UCarVerifyStart(String model, String certificate) throws RemoteException;

    int UcarCleanAllPublicKeyAndSalt() throws RemoteException;

    byte[] chooseKey(byte[] uid, byte[] keyMetaData1, byte[] keyMetaData2) throws RemoteException;

    int cleanAllOnlineKeyAndUidData() throws RemoteException;

    byte[] getChallenge(int length) throws RemoteException;

    byte[] newKeyBlobGet(int algorithmType, byte[] uid, byte[] oldKeyMeta, byte[] newKeyMeta) throws RemoteException;

    byte[] tokenGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge) throws RemoteException;

    int tokenVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge, byte[] token) throws RemoteException;

    abstract class Stub extends Binder implements IMiDevAuthInterface {
        /**
         * These are the transaction codes, one per method, running from 1 to 11. The onTransact
         * switch and each Proxy method use the literal numbers rather than these names, so
         * renumbering here alone changes no dispatch, and both ends must agree on every code.
         */
        static final int TRANSACTION_EncRndGet = 5;
        static final int TRANSACTION_GetUidList = 9;
        static final int TRANSACTION_RndVerify = 6;
        static final int TRANSACTION_UCarVerifyStart = 10;
        static final int TRANSACTION_UcarCleanAllPublicKeyAndSalt = 11;
        static final int TRANSACTION_chooseKey = 2;
        static final int TRANSACTION_cleanAllOnlineKeyAndUidData = 8;
        static final int TRANSACTION_getChallenge = 1;
        static final int TRANSACTION_newKeyBlobGet = 7;
        static final int TRANSACTION_tokenGet = 4;
        static final int TRANSACTION_tokenVerify = 3;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
         * returns it, which is what lets asInterface skip the Proxy for callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, IMiDevAuthInterface.DESCRIPTOR);
        }

        /**
         * Turns a raw binder into the interface. A null binder gives null. A binder whose local
         * interface is registered under DESCRIPTOR, such as a Stub in this process, is returned
         * directly, so calls become plain method calls. Any other binder, for example one from
         * another process whose queryLocalInterface yields null, is wrapped in a new Proxy that
         * marshals each call.
         */
        public static IMiDevAuthInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IMiDevAuthInterface.DESCRIPTOR);
            // The instanceof test covers an object registered under this descriptor that does not
            // implement the interface; such a binder also gets a Proxy instead of a failing cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMiDevAuthInterface)) {
                return new Proxy(iBinder);
            }
            return (IMiDevAuthInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a code to its method name; any code outside 1 to 11, such as 0 or 12, yields null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "getChallenge";
                case 2:
                    return "chooseKey";
                case 3:
                    return "tokenVerify";
                case 4:
                    return "tokenGet";
                case 5:
                    return "EncRndGet";
                case 6:
                    return "RndVerify";
                case 7:
                    return "newKeyBlobGet";
                case 8:
                    return "cleanAllOnlineKeyAndUidData";
                case 9:
                    return "GetUidList";
                case 10:
                    return "UCarVerifyStart";
                case 11:
                    return "UcarCleanAllPublicKeyAndSalt";
                default:
                    return null;
            }
        }

        /**
         * This is the instance hook the Binder framework can ask for a code's name; it delegates
         * to the static table, so both always give the same answer.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Handles one incoming call: it checks the caller's descriptor, unpacks the arguments from
         * data in exactly the order Proxy wrote them, and invokes the abstract method the concrete
         * service implements. It then writes a no-exception marker followed by the result into
         * reply. Returning true tells the framework the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, and 1 to 11 all fall in
            // it; enforceInterface reads that token and throws SecurityException when it does not
            // match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IMiDevAuthInterface.DESCRIPTOR);
            }
            // Answers the framework's descriptor query, which falls outside the call range and so
            // arrives without a token to check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IMiDevAuthInterface.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    int length = data.readInt();
                    // enforceNoDataAvail rejects the request if bytes remain after the expected
                    // arguments, so a caller built against a different parameter list fails
                    // instead of being silently misread.
                    data.enforceNoDataAvail();
                    byte[] challenge = getChallenge(length);
                    // writeNoException must come before the result because Proxy calls
                    // readException first, and that call consumes this marker before reading the
                    // payload.
                    reply.writeNoException();
                    reply.writeByteArray(challenge);
                    break;
                }
                case 2: {
                    // createByteArray gives null when the sender wrote a null array, so
                    // implementations can receive null here rather than an empty array.
                    byte[] uid = data.createByteArray();
                    byte[] keyMetaData1 = data.createByteArray();
                    byte[] keyMetaData2 = data.createByteArray();
                    data.enforceNoDataAvail();
                    byte[] chooseKey = chooseKey(uid, keyMetaData1, keyMetaData2);
                    reply.writeNoException();
                    reply.writeByteArray(chooseKey);
                    break;
                }
                case 3: {
                    // The read order of int, uid, keyMetaData, challenge and token mirrors the
                    // write order in Proxy.tokenVerify. Swapping any two array reads would raise
                    // no error, because they share one type, and would silently pass one array in
                    // place of another.
                    int algorithmType = data.readInt();
                    byte[] uid = data.createByteArray();
                    byte[] keyMetaData = data.createByteArray();
                    byte[] challenge = data.createByteArray();
                    byte[] token = data.createByteArray();
                    data.enforceNoDataAvail();
                    int tokenVerify = tokenVerify(algorithmType, uid, keyMetaData, challenge, token);
                    reply.writeNoException();
                    reply.writeInt(tokenVerify);
                    break;
                }
                case 4: {
                    int algorithmType = data.readInt();
                    byte[] uid = data.createByteArray();
                    byte[] keyMetaData = data.createByteArray();
                    byte[] challenge = data.createByteArray();
                    data.enforceNoDataAvail();
                    byte[] tokenGet = tokenGet(algorithmType, uid, keyMetaData, challenge);
                    reply.writeNoException();
                    reply.writeByteArray(tokenGet);
                    break;
                }
                case 5: {
                    int algorithmType = data.readInt();
                    byte[] uid = data.createByteArray();
                    byte[] keyMetaData = data.createByteArray();
                    // EncRndGet and RndVerify (case 6) read the same four values in the same
                    // order; they differ only in returning bytes versus an int.
                    byte[] encData = data.createByteArray();
                    data.enforceNoDataAvail();
                    byte[] EncRndGet = EncRndGet(algorithmType, uid, keyMetaData, encData);
                    reply.writeNoException();
                    reply.writeByteArray(EncRndGet);
                    break;
                }
                case 6: {
                    int algorithmType = data.readInt();
                    byte[] uid = data.createByteArray();
                    byte[] keyMetaData = data.createByteArray();
                    byte[] encData = data.createByteArray();
                    data.enforceNoDataAvail();
                    int RndVerify = RndVerify(algorithmType, uid, keyMetaData, encData);
                    reply.writeNoException();
                    reply.writeInt(RndVerify);
                    break;
                }
                case 7: {
                    int algorithmType = data.readInt();
                    byte[] uid = data.createByteArray();
                    // oldKeyMeta is read before newKeyMeta, the same order Proxy.newKeyBlobGet
                    // writes them, so swapping either side would exchange the two key
                    // descriptions.
                    byte[] oldKeyMeta = data.createByteArray();
                    byte[] newKeyMeta = data.createByteArray();
                    data.enforceNoDataAvail();
                    byte[] newKeyBlobGet = newKeyBlobGet(algorithmType, uid, oldKeyMeta, newKeyMeta);
                    reply.writeNoException();
                    reply.writeByteArray(newKeyBlobGet);
                    break;
                }
                case 8: {
                    // Codes 8, 9 and 11 take no arguments, so nothing beyond the checked token is
                    // read from data.
                    int cleanAllOnlineKeyAndUidData = cleanAllOnlineKeyAndUidData();
                    reply.writeNoException();
                    reply.writeInt(cleanAllOnlineKeyAndUidData);
                    break;
                }
                case 9: {
                    String GetUidList = GetUidList();
                    reply.writeNoException();
                    // writeString accepts null, and Proxy.GetUidList then reads back null, so
                    // callers must handle a null list string.
                    reply.writeString(GetUidList);
                    break;
                }
                case 10: {
                    // The two strings are read model first, then certificate, matching
                    // Proxy.UCarVerifyStart.
                    String model = data.readString();
                    String certificate = data.readString();
                    data.enforceNoDataAvail();
                    int UCarVerifyStart = UCarVerifyStart(model, certificate);
                    reply.writeNoException();
                    reply.writeInt(UCarVerifyStart);
                    break;
                }
                case 11: {
                    int UcarCleanAllPublicKeyAndSalt = UcarCleanAllPublicKeyAndSalt();
                    reply.writeNoException();
                    reply.writeInt(UcarCleanAllPublicKeyAndSalt);
                    break;
                }
                default:
                    // Codes not listed go to Binder's own handling, which serves framework codes
                    // it knows and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        @Override // android.os.Binder
        public int getMaxTransactionId() {
            return 10;
        }

        /**
         * This client side is used when the binder is not a local Stub. Every method follows the
         * same sequence: obtain two pooled Parcels, write the token and arguments, transact
         * synchronously, rethrow any remote exception, read the result, and recycle both Parcels.
         */
        private static class Proxy implements IMiDevAuthInterface {
            private IBinder mRemote;

            /**
             * Holds the remote binder for the Proxy's lifetime; the Proxy keeps no other state.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same descriptor that the Stub enforces.
             */
            public String getInterfaceDescriptor() {
                return IMiDevAuthInterface.DESCRIPTOR;
            }

            @Override
            public byte[] getChallenge(int length) throws RemoteException {
                // Parcel.obtain(binder) ties the request parcel to the target binder. Both parcels
                // come from a pool and go back through recycle in the finally block.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written before any argument because onTransact's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    _data.writeInt(length);
                    // Flags 0 makes this a two-way call: the thread blocks until the service has
                    // filled _reply, or transact throws if the remote process is gone.
                    mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the service reported; on success it
                    // consumes the no-exception marker, so the next read lands on the result.
                    _reply.readException();
                    // The result is read inside try because the finally block recycles _reply, and
                    // a recycled parcel must not be read.
                    return _reply.createByteArray();
                } finally {
                    // Both parcels go back to the pool whether the call returned or threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] chooseKey(byte[] uid, byte[] keyMetaData1, byte[] keyMetaData2) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    // The three arrays are written in the order case 2 reads them; a null array
                    // travels as length -1 and arrives as null.
                    _data.writeByteArray(uid);
                    _data.writeByteArray(keyMetaData1);
                    _data.writeByteArray(keyMetaData2);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int tokenVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge, byte[] token) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    // The int goes first, then the four arrays. For example, tokenVerify(1, u, m,
                    // c, t) yields the parcel sequence token, 1, u, m, c, t, which case 3 consumes
                    // in the same order.
                    _data.writeInt(algorithmType);
                    _data.writeByteArray(uid);
                    _data.writeByteArray(keyMetaData);
                    _data.writeByteArray(challenge);
                    _data.writeByteArray(token);
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The result is a single int, matching reply.writeInt in case 3.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] tokenGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    _data.writeInt(algorithmType);
                    _data.writeByteArray(uid);
                    _data.writeByteArray(keyMetaData);
                    _data.writeByteArray(challenge);
                    // Code 4 must match the tokenGet case in onTransact, which reads the int and
                    // three arrays written above.
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] EncRndGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    _data.writeInt(algorithmType);
                    _data.writeByteArray(uid);
                    _data.writeByteArray(keyMetaData);
                    _data.writeByteArray(EncData);
                    mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int RndVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    _data.writeInt(algorithmType);
                    _data.writeByteArray(uid);
                    _data.writeByteArray(keyMetaData);
                    _data.writeByteArray(EncData);
                    mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int that case 6 writes with reply.writeInt, not a byte array.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] newKeyBlobGet(int algorithmType, byte[] uid, byte[] oldKeyMeta, byte[] newKeyMeta) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    _data.writeInt(algorithmType);
                    _data.writeByteArray(uid);
                    _data.writeByteArray(oldKeyMeta);
                    _data.writeByteArray(newKeyMeta);
                    mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cleanAllOnlineKeyAndUidData() throws RemoteException {
                // With no arguments, the request carries only the descriptor token.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String GetUidList() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int UCarVerifyStart(String model, String certificate) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    // writeString keeps null distinct from an empty string, so the service's
                    // readString gets back exactly what was passed here.
                    _data.writeString(model);
                    _data.writeString(certificate);
                    mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int UcarCleanAllPublicKeyAndSalt() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IMiDevAuthInterface.DESCRIPTOR);
                    mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * This no-op implementation returns null or 0 from every call and has no side effects, so
     * callers cannot tell its results apart from a real service answering null or 0.
     */
    class Default implements IMiDevAuthInterface {

        @Override
        public byte[] EncRndGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException {
            return null;
        }

        @Override
        public String GetUidList() throws RemoteException {
            return null;
        }

        @Override
        public int RndVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] EncData) throws RemoteException {
            return 0;
        }

        @Override
        public int UCarVerifyStart(String model, String certificate) throws RemoteException {
            return 0;
        }

        @Override
        public int UcarCleanAllPublicKeyAndSalt() throws RemoteException {
            return 0;
        }

        @Override
        public byte[] chooseKey(byte[] uid, byte[] keyMetaData1, byte[] keyMetaData2) throws RemoteException {
            return null;
        }

        @Override
        public int cleanAllOnlineKeyAndUidData() throws RemoteException {
            return 0;
        }

        @Override
        public byte[] getChallenge(int length) throws RemoteException {
            return null;
        }

        @Override
        public byte[] newKeyBlobGet(int algorithmType, byte[] uid, byte[] oldKeyMeta, byte[] newKeyMeta) throws RemoteException {
            return null;
        }

        @Override
        public byte[] tokenGet(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge) throws RemoteException {
            return null;
        }

        @Override
        public int tokenVerify(int algorithmType, byte[] uid, byte[] keyMetaData, byte[] challenge, byte[] token) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
