/*
 * Defines the binder contract between the app and the share service, with a Stub that decodes
 * incoming calls on the service side and a Proxy that encodes them on the client side. Each Proxy
 * method writes the interface token, then its arguments in a fixed order, and the matching Stub
 * case reads them back in that same order after checking the token. Nullable parcelables travel
 * behind a 1/0 presence flag, and callbacks travel as binders. Both sides must agree on the
 * descriptor, the transaction numbering and the argument order, or calls are misread.
 */
package com.miui.mishare;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The share service's binder interface (the service runs in the share app, com.miui.mishare.connectivity),
 * with the calls that MiShareGalleryConnectivity makes: state and task listeners, discovery, sending and
 * cancelling a task, and the one-hop (tap to send) callback.
 */
public interface IMiShareService extends IInterface {
    void registerStateListener(IMiShareStateListener listener) throws RemoteException;

    void unregisterStateListener(IMiShareStateListener listener) throws RemoteException;

    int getServiceState() throws RemoteException;

    void discoverWithIntent(IMiShareDiscoverCallback callback, Intent intent) throws RemoteException;

    void stopDiscover(IMiShareDiscoverCallback callback) throws RemoteException;

    void send(MiShareTask task, boolean oneHop) throws RemoteException;

    void cancel(MiShareTask task) throws RemoteException;

    void registerTaskStateListener(IMiShareTaskStateListener listener) throws RemoteException;

    void unregisterTaskStateListener(IMiShareTaskStateListener listener) throws RemoteException;

    void registerOneHopSendCallback(IOneHopSendCallback callback) throws RemoteException;

    void unregisterOneHopSendCallback(IOneHopSendCallback callback) throws RemoteException;

    void notifyCancelSendByGallery() throws RemoteException;

    void sendPreviewFiles(List<Uri> files) throws RemoteException;

    abstract class Stub extends Binder implements IMiShareService {
        /**
         * The interface token. Proxy.start writes it first in every call, and enforceInterface
         * checks it on arrival. It is also the key asInterface uses to find a same-process
         * implementation.
         */
        public static final String DESCRIPTOR = "com.miui.mishare.IMiShareService";
        /**
         * The codes are consecutive offsets from FIRST_CALL_TRANSACTION. The range check in
         * onTransact relies on registerStateListener being the lowest and sendPreviewFiles the
         * highest, so a new method needs a code past the last one and an updated bound.
         */
        static final int TRANSACTION_registerStateListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterStateListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getServiceState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_discoverWithIntent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopDiscover = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerTaskStateListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_unregisterTaskStateListener = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_registerOneHopSendCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_unregisterOneHopSendCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_notifyCancelSendByGallery = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_sendPreviewFiles = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into this interface. Null gives null. A binder from this process gives
         * its own Stub, so calls skip parceling. Any other binder is wrapped in a new Proxy on
         * each call.
         */
        public static IMiShareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMiShareService) {
                return (IMiShareService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a descriptor query before any token check, since such a query carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this service's range go to Binder's own handling before
            // enforceInterface, which would otherwise reject a parcel that carries no token.
            if (code < TRANSACTION_registerStateListener || code > TRANSACTION_sendPreviewFiles) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different descriptor, so no
            // argument is read from a foreign parcel.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerStateListener:
                    registerStateListener(stateListener(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterStateListener:
                    unregisterStateListener(stateListener(data.readStrongBinder()));
                    break;
                case TRANSACTION_getServiceState:
                    // This is the only call with a result: the exception header, then the int,
                    // matching Proxy's readException and readInt. It returns here so the shared
                    // writeNoException after the switch is not written a second time.
                    int state = getServiceState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_discoverWithIntent:
                    // The binder comes first, then the presence flag, then the Intent, as
                    // Proxy.discoverWithIntent writes them; a flag of 0 passes a null Intent.
                    discoverWithIntent(discoverCallback(data.readStrongBinder()),
                            data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_stopDiscover:
                    stopDiscover(discoverCallback(data.readStrongBinder()));
                    break;
                case TRANSACTION_send:
                    // The task must be read before the oneHop flag because Proxy.send writes them
                    // in that order. For a null task the parcel holds 0 and then the oneHop int,
                    // so reading the flag first would take the task's 0 as oneHop.
                    MiShareTask task = data.readInt() != 0 ? MiShareTask.CREATOR.createFromParcel(data) : null;
                    send(task, data.readInt() != 0);
                    break;
                case TRANSACTION_cancel:
                    cancel(data.readInt() != 0 ? MiShareTask.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_registerTaskStateListener:
                    registerTaskStateListener(taskStateListener(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterTaskStateListener:
                    unregisterTaskStateListener(taskStateListener(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerOneHopSendCallback:
                    registerOneHopSendCallback(oneHopCallback(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterOneHopSendCallback:
                    unregisterOneHopSendCallback(oneHopCallback(data.readStrongBinder()));
                    break;
                case TRANSACTION_notifyCancelSendByGallery:
                    notifyCancelSendByGallery();
                    break;
                default:
                    // After the range check, sendPreviewFiles is the only code not handled above,
                    // so it falls to default.
                    sendPreviewFiles(data.createTypedArrayList(Uri.CREATOR));
                    break;
            }
            // Every void call replies with an empty exception header, which Proxy.call's
            // readException consumes.
            reply.writeNoException();
            return true;
        }

        // The callbacks come in as the app's binders; the service keeps them and calls them back.
        private static IMiShareStateListener stateListener(IBinder b) {
            return b == null ? null : (IMiShareStateListener) b.queryLocalInterface("com.miui.mishare.IMiShareStateListener");
        }

        private static IMiShareDiscoverCallback discoverCallback(IBinder b) {
            return b == null ? null : (IMiShareDiscoverCallback) b.queryLocalInterface(IMiShareDiscoverCallback.Stub.DESCRIPTOR);
        }

        private static IMiShareTaskStateListener taskStateListener(IBinder b) {
            return b == null ? null : (IMiShareTaskStateListener) b.queryLocalInterface(IMiShareTaskStateListener.Stub.DESCRIPTOR);
        }

        private static IOneHopSendCallback oneHopCallback(IBinder b) {
            return b == null ? null : (IOneHopSendCallback) b.queryLocalInterface("com.miui.mishare.IOneHopSendCallback");
        }

        /**
         * The client side. Each method builds a parcel with start, writes its arguments and sends
         * it through call, blocking until the service replies.
         */
        private static class Proxy implements IMiShareService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends synchronously (flags 0), then readException rethrows an exception the service
             * wrote. The request parcel is always recycled here. The reply is recycled only on
             * failure; on success the caller owns it and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Writes the token before any argument, which is where enforceInterface looks for it.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Shared by the register, unregister and stopDiscover calls. A null callback is sent
             * as a null binder, which the Stub helpers turn back into null.
             */
            private void callWithBinder(int code, IInterface callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(code, data).recycle();
            }

            @Override
            public void registerStateListener(IMiShareStateListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_registerStateListener, listener);
            }

            @Override
            public void unregisterStateListener(IMiShareStateListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_unregisterStateListener, listener);
            }

            @Override
            public int getServiceState() throws RemoteException {
                // The reply is read inside try so it is recycled even if readInt throws.
                Parcel reply = call(TRANSACTION_getServiceState, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void discoverWithIntent(IMiShareDiscoverCallback callback, Intent intent) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // A presence flag of 1 or 0 precedes the Intent; the Stub reads this flag before
                // deciding whether to unparcel.
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_discoverWithIntent, data).recycle();
            }

            @Override
            public void stopDiscover(IMiShareDiscoverCallback callback) throws RemoteException {
                callWithBinder(TRANSACTION_stopDiscover, callback);
            }

            @Override
            public void send(MiShareTask task, boolean oneHop) throws RemoteException {
                Parcel data = start();
                writeTask(data, task);
                // The boolean travels as an int after the task: 1 for true, 0 for false.
                data.writeInt(oneHop ? 1 : 0);
                call(TRANSACTION_send, data).recycle();
            }

            @Override
            public void cancel(MiShareTask task) throws RemoteException {
                Parcel data = start();
                writeTask(data, task);
                call(TRANSACTION_cancel, data).recycle();
            }

            /**
             * Shared by send and cancel, with the same 1/0 flag scheme the Stub reads for both.
             */
            private static void writeTask(Parcel data, MiShareTask task) {
                if (task != null) {
                    data.writeInt(1);
                    task.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void registerTaskStateListener(IMiShareTaskStateListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_registerTaskStateListener, listener);
            }

            @Override
            public void unregisterTaskStateListener(IMiShareTaskStateListener listener) throws RemoteException {
                callWithBinder(TRANSACTION_unregisterTaskStateListener, listener);
            }

            @Override
            public void registerOneHopSendCallback(IOneHopSendCallback callback) throws RemoteException {
                callWithBinder(TRANSACTION_registerOneHopSendCallback, callback);
            }

            @Override
            public void unregisterOneHopSendCallback(IOneHopSendCallback callback) throws RemoteException {
                callWithBinder(TRANSACTION_unregisterOneHopSendCallback, callback);
            }

            @Override
            public void notifyCancelSendByGallery() throws RemoteException {
                // This call carries no argument beyond the token.
                call(TRANSACTION_notifyCancelSendByGallery, start()).recycle();
            }

            @Override
            public void sendPreviewFiles(List<Uri> files) throws RemoteException {
                Parcel data = start();
                // writeTypedList writes the count and then each Uri, and createTypedArrayList on
                // the Stub side reads them back. A null list is written as count -1 and arrives as
                // null.
                data.writeTypedList(files);
                call(TRANSACTION_sendPreviewFiles, data).recycle();
            }
        }
    }
}
