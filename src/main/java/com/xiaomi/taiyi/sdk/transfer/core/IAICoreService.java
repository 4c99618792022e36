/*
 * Carries the three IAICoreService calls over binder. All share one wire shape: interface token
 * and typed request in, exception status and typed response out, so Stub.onTransact decodes them
 * with one path and Proxy sends them through one helper. In the caller's own process asInterface
 * hands back the Stub itself and no parcel is made.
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
 * AIDL interface of the AI service (action com.xiaomi.aiservice.AI_CORE): query answers an AI's
 * detail (its configs, resources and the service that runs it), prepare unwraps its resources, and
 * load, asked of the service that the detail names, answers the AI's IAIAbility binder.
 */
public interface IAICoreService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAICoreService";

    AIResponse query(AIRequest request) throws RemoteException;

    AIResponse prepare(AIRequest request) throws RemoteException;

    AIResponse load(AIRequest request) throws RemoteException;

    abstract class Stub extends Binder implements IAICoreService {
        /**
         * The three codes are the wire contract with the service; changing their order makes a
         * peer run a different method.
         */
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_load = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAICoreService) {
                return (IAICoreService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the range check so the descriptor query needs no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any code other than these three goes to Binder's default handling.
            if (code < TRANSACTION_query || code > TRANSACTION_load) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException on a token other than DESCRIPTOR, before the request is
            // read.
            data.enforceInterface(DESCRIPTOR);
            // Every one of the three calls takes exactly one request, so it is read once before
            // dispatch; a null marker yields null.
            AIRequest request = data.readTypedObject(AIRequest.CREATOR);
            AIResponse response;
            if (code == TRANSACTION_query) {
                response = query(request);
            } else if (code == TRANSACTION_prepare) {
                response = prepare(request);
            } else {
                // After the range check this branch only sees TRANSACTION_load.
                response = load(request);
            }
            reply.writeNoException();
            // A null response goes out as a null marker and reaches the proxy as null.
            reply.writeTypedObject(response, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        }

        private static class Proxy implements IAICoreService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Both parcels are recycled in finally on every path, so the response is read out
             * before returning.
             */
            private AIResponse call(int code, AIRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(request, 0);
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote, so no response is read after a
                    // failure.
                    reply.readException();
                    return reply.readTypedObject(AIResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AIResponse query(AIRequest request) throws RemoteException {
                return call(TRANSACTION_query, request);
            }

            @Override
            public AIResponse prepare(AIRequest request) throws RemoteException {
                return call(TRANSACTION_prepare, request);
            }

            @Override
            public AIResponse load(AIRequest request) throws RemoteException {
                return call(TRANSACTION_load, request);
            }
        }
    }
}
