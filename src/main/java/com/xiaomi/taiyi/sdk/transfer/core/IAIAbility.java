/*
 * Carries IAIAbility calls over binder: Proxy packs each call into a parcel and transacts it, and
 * Stub.onTransact on the far side unpacks it and calls the implementation. Both sides must agree
 * on the seven transaction codes and on the argument order: interface token, then the client id
 * (unbind only), then the typed request (unbind and execute only). Replies start with an exception
 * status, then the result. asInterface skips all of this when the binder lives in the caller's
 * process.
 */
package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * AIDL interface of one loaded AI: the service that loaded it hands its binder back in the load
 * response ("ai_ability"). execute runs the method that the request headers name; every client
 * that loads the AI holds a session on it until it unbinds.
 */
public interface IAIAbility extends IInterface {
    /**
     * Written as the interface token of every call and checked by enforceInterface; also the
     * answer to INTERFACE_TRANSACTION, so both peers must use the same string.
     */
    String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAIAbility";

    /** The AI's name (its config name). */
    String name() throws RemoteException;

    /** The api that the AI serves. */
    String api() throws RemoteException;

    boolean isAlive() throws RemoteException;

    /** True when the AI runs inside the caller's process (loaded by the local loader). */
    boolean isInternal() throws RemoteException;

    /** True while any client still holds a session. */
    boolean hasSession() throws RemoteException;

    /** Ends the client's session; returns a status code, 0 on success. */
    int unbind(String clientId, AIRequest request) throws RemoteException;

    /**
     * Answers the remote's response, or null when it wrote none; AIAbility.execute turns a null
     * into code 10506.
     */
    AIResponse execute(AIRequest request) throws RemoteException;

    abstract class Stub extends Binder implements IAIAbility {
        /**
         * These numbers are the wire contract: a peer built with a different order would run the
         * wrong method on each call.
         */
        static final int TRANSACTION_name = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_api = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isAlive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isInternal = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_hasSession = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unbind = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder of this process gives back its own Stub, so calls
         * stay plain Java calls; any other gets a Proxy.
         */
        public static IAIAbility asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAIAbility) {
                return (IAIAbility) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the range check so the framework's descriptor query works without an
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's seven go to Binder's default handling, which returns
            // false for ones it does not know.
            if (code < TRANSACTION_name || code > TRANSACTION_execute) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_name:
                    String name = name();
                    // The no-exception marker comes first because Proxy.call's readException
                    // consumes it before the result is read.
                    reply.writeNoException();
                    reply.writeString(name);
                    break;
                case TRANSACTION_api:
                    String api = api();
                    reply.writeNoException();
                    reply.writeString(api);
                    break;
                case TRANSACTION_isAlive:
                    boolean alive = isAlive();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; readFlag takes any nonzero as true.
                    reply.writeInt(alive ? 1 : 0);
                    break;
                case TRANSACTION_isInternal:
                    boolean internal = isInternal();
                    reply.writeNoException();
                    reply.writeInt(internal ? 1 : 0);
                    break;
                case TRANSACTION_hasSession:
                    boolean session = hasSession();
                    reply.writeNoException();
                    reply.writeInt(session ? 1 : 0);
                    break;
                case TRANSACTION_unbind:
                    // Read in the order Proxy.call writes them: client id first, then the request.
                    String clientId = data.readString();
                    AIRequest unbindRequest = data.readTypedObject(AIRequest.CREATOR);
                    int status = unbind(clientId, unbindRequest);
                    reply.writeNoException();
                    reply.writeInt(status);
                    break;
                // Only TRANSACTION_execute reaches here: the range check admits seven codes and
                // the six others have cases.
                default:
                    AIRequest request = data.readTypedObject(AIRequest.CREATOR);
                    AIResponse response = execute(request);
                    reply.writeNoException();
                    // A null response is written as a null marker, which the proxy's
                    // readTypedObject turns back into null.
                    reply.writeTypedObject(response, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
            }
            return true;
        }

        private static class Proxy implements IAIAbility {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by all proxy methods; returns the reply unread, and the caller must read and
             * recycle it. withClient adds the client id; the request is written only for unbind
             * and execute, whose stub cases read one.
             */
            private Parcel call(int code, AIRequest request, String clientId, boolean withClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withClient) {
                        data.writeString(clientId);
                    }
                    if (code == TRANSACTION_unbind || code == TRANSACTION_execute) {
                        data.writeTypedObject(request, 0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote wrote instead of the no-exception marker,
                    // before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String name() throws RemoteException {
                Parcel reply = call(TRANSACTION_name, null, null, false);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String api() throws RemoteException {
                Parcel reply = call(TRANSACTION_api, null, null, false);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Shared by the three boolean getters, which send no arguments.
             */
            private boolean readFlag(int code) throws RemoteException {
                Parcel reply = call(code, null, null, false);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isAlive() throws RemoteException {
                return readFlag(TRANSACTION_isAlive);
            }

            @Override
            public boolean isInternal() throws RemoteException {
                return readFlag(TRANSACTION_isInternal);
            }

            @Override
            public boolean hasSession() throws RemoteException {
                return readFlag(TRANSACTION_hasSession);
            }

            @Override
            public int unbind(String clientId, AIRequest request) throws RemoteException {
                Parcel reply = call(TRANSACTION_unbind, request, clientId, true);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public AIResponse execute(AIRequest request) throws RemoteException {
                Parcel reply = call(TRANSACTION_execute, request, null, false);
                try {
                    return reply.readTypedObject(AIResponse.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
