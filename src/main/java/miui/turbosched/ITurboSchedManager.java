/*
 * Defines the Binder contract between client processes and a service that takes thread ids,
 * process and package names, durations and scene flags. The outer interface lists the 40 service
 * calls. Stub turns each incoming transaction back into a call on a local implementation, and
 * Stub.Proxy packs each call into a Parcel and sends it to the remote object. For each method,
 * Proxy and Stub must agree on the transaction code and on the exact order and types of the
 * fields. The receiving side checks the interface token first and afterwards checks that no bytes
 * are left over. Calls that return a value, and some void ones, are two-way: the caller blocks and
 * reads an exception header and then the result. The others are one-way and get no reply. Two
 * nested callback interfaces use the same scheme in the other direction, and each Default class is
 * a do-nothing implementation.
 */
package miui.turbosched;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The service contract itself. A service extends Stub to implement it, and clients get an instance
 * from Stub.asInterface, which is either the local Stub or a Proxy.
 */
public interface ITurboSchedManager extends IInterface {
    /**
     * Interface token. Every proxy writes it before the arguments, and Stub.onTransact checks it
     * with enforceInterface. Changing it on one side makes every call from an unchanged peer fail
     * that check.
     */
    String DESCRIPTOR = "miui.turbosched.ITurboSchedManager";

    /**
     * Receiving side. A service subclasses Stub and implements the interface methods. The binder
     * framework hands each incoming transaction to onTransact, which unpacks the arguments and
     * calls those methods on this same object. The transaction-code table that Proxy also uses
     * lives here.
     */
    public static abstract class Stub extends android.os.Binder implements miui.turbosched.ITurboSchedManager
    {
        /**
         * Sending side, wrapping a remote IBinder. Each call obtains its own parcels, so
         * concurrent calls through one proxy share nothing except mRemote, which is assigned once.
         */
        private static class Proxy implements miui.turbosched.ITurboSchedManager
        {
            /**
             * The binder every call is sent through. asBinder also returns it, so passing this
             * proxy to another binder call forwards the original remote object, not the wrapper.
             */
            private android.os.IBinder mRemote;

            /**
             * Package-private; asInterface creates it when the binder has no local implementation
             * in this process.
             */
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Returns the same token each call writes ahead of its arguments.
             */
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Two-way call with no arguments: only the token is sent, and transact blocks until
             * the service replies. readException must come before readInt. It consumes the header
             * the stub writes with writeNoException, or rethrows the exception the service
             * reported, and skipping it would make the header be read as the result.
             */
            @Override
            public int checkBoostPermission() throws RemoteException {
                // Parcel.obtain(binder) takes a pooled parcel for use with the target binder, and
                // the reply parcel needs no binder. Both are recycled in finally, so they go back
                // to the pool even when transact or readException throws.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_checkBoostPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends one string after the token. A null packageName is written as a null string and
             * the stub's readString returns null, so the implementation sees null rather than an
             * empty name.
             */
            @Override
            public boolean checkPackagePermission(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_checkPackagePermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Only the token is sent, so whatever the answer depends on is not carried in the
             * parcel.
             */
            @Override
            public boolean isCoreApp() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCoreApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Blocking variant. For tid {101, 102} and time 300, the data parcel holds the token,
             * the array length 2, the ints 101 and 102, then the long 300. The stub reads them
             * back with createIntArray and readLong. A null array is written with length -1 and
             * arrives as null. The caller waits for the boolean, unlike
             * setTurboSchedActionWithoutBlock, which sends the same fields one-way.
             */
            @Override
            public boolean setTurboSchedAction(int[] tid, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeIntArray(tid);
                    _data.writeLong(time);

                    mRemote.transact(Stub.TRANSACTION_setTurboSchedAction, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes the process name and then the pid, and the stub reads them in that order.
             * Because the call is two-way, the caller has the boolean before it continues.
             */
            @Override
            public boolean checkColdStartStatusAndNotifyBegin(String processName, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    _data.writeInt(pid);
                    mRemote.transact(Stub.TRANSACTION_checkColdStartStatusAndNotifyBegin, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the process name and returns the int the stub writes. No pid travels in
             * the request, so any pid returned comes from the service side.
             */
            @Override
            public int getColdStartPidAndNotifyEnd(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    mRemote.transact(Stub.TRANSACTION_getColdStartPidAndNotifyEnd, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Void but still two-way. The caller blocks until the service method has returned, and
             * it sees the service's exceptions through readException, though nothing follows the
             * header. The booleans go out as boostAllowed then isSocApp. Both are plain booleans,
             * so swapping the order on one side only would flip their meaning without any check
             * failing.
             */
            @Override
            public void updateSocAllowedFgSocApp(String pkgName, boolean boostAllowed, boolean isSocApp) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeBoolean(boostAllowed);
                    _data.writeBoolean(isSocApp);
                    mRemote.transact(Stub.TRANSACTION_updateSocAllowedFgSocApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * String, boolean, int in that order. The stub declares locals with the same names and
             * reads them in the same sequence.
             */
            @Override
            public void updateMiGroupAllowedFgGroupApp(String SceneStatue, boolean isMiGroupStart, int miGroupType) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(SceneStatue);
                    _data.writeBoolean(isMiGroupStart);
                    _data.writeInt(miGroupType);
                    mRemote.transact(Stub.TRANSACTION_updateMiGroupAllowedFgGroupApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way with a single boolean, so when this returns without throwing, the service's
             * method has already returned.
             */
            @Override
            public void setSplitScreenState(boolean isInSplitScreen) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeBoolean(isInSplitScreen);

                    mRemote.transact(Stub.TRANSACTION_setSplitScreenState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as setSplitScreenState, told apart only by its code,
             * FIRST_CALL_TRANSACTION + 9.
             */
            @Override
            public void setSysSMiniScreenState(boolean hasSMiniScreen) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeBoolean(hasSMiniScreen);

                    mRemote.transact(Stub.TRANSACTION_setSysSMiniScreenState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * One-way: transact gets a null reply and FLAG_ONEWAY, so it returns without waiting
             * for the service, and no result or service-side exception reaches the caller. Only a
             * data parcel is obtained because there is no reply to read or recycle.
             */
            @Override
            public void setTurboSchedActionWithoutBlock(int[] tids, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeLong(time);

                    // The code is written without the Stub. prefix. It resolves to the same
                    // constant because Proxy is nested inside Stub.
                    mRemote.transact(TRANSACTION_setTurboSchedActionWithoutBlock, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same payload and order as setTurboSchedActionWithoutBlock, a tid array then a long.
             * Only the code, FIRST_CALL_TRANSACTION + 11, tells the service which variant was
             * requested.
             */
            @Override
            public void setTurboSchedActionWithBoostFrequency(int[] tids, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeLong(time);

                    mRemote.transact(TRANSACTION_setTurboSchedActionWithBoostFrequency, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Another one-way variant with the identical payload, told apart only by the code,
             * FIRST_CALL_TRANSACTION + 12.
             */
            @Override
            public void setTurboSchedActionWithPriority(int[] tids, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeLong(time);

                    mRemote.transact(TRANSACTION_setTurboSchedActionWithPriority, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Identical payload once more, sent under FIRST_CALL_TRANSACTION + 13. The stub case
             * for this code reads the same two fields.
             */
            @Override
            public void setTurboSchedActionToLittleCore(int[] tids, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeLong(time);
                    mRemote.transact(TRANSACTION_setTurboSchedActionToLittleCore, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with a single int after the token. Nothing in the parcel fixes a unit or
             * range, so the service decides how zero or negative values are treated.
             */
            @Override
            public void triggerBoostAction(int boostMs) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(boostMs);
                    mRemote.transact(TRANSACTION_triggerBoostAction, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two ints, tid first, then boostSec. Since both have the same type, writing them in
             * the wrong order would not be caught by the stub's enforceNoDataAvail.
             */
            @Override
            public void triggerBoostTask(int tid, int boostSec) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tid);
                    _data.writeInt(boostSec);
                    mRemote.transact(TRANSACTION_triggerBoostTask, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Widest one-way payload. For tids {7}, time 50, id 9 and mode 2, the parcel holds the
             * token, length 1, int 7, long 50, long 9, int 2. The stub reads createIntArray,
             * readLong, readLong, readInt, then checks that nothing is left.
             */
            @Override
            public void setTurboSchedActionWithId(int[] tids, long time, long id, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(tids);
                    _data.writeLong(time);
                    _data.writeLong(id);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setTurboSchedActionWithId, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way, so repeated scroll notifications never block the caller on the service. The
             * package name comes first and the boolean flag second.
             */
            @Override
            public void notifyOnScroll(String pkgName, boolean isOnScroll) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeBoolean(isOnScroll);
                    mRemote.transact(TRANSACTION_notifyOnScroll, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same string-plus-boolean payload as notifyOnScroll, sent under
             * FIRST_CALL_TRANSACTION + 18.
             */
            @Override
            public void notifyOnHalfScroll(String pkgName, boolean isOnHalfScroll) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeBoolean(isOnHalfScroll);
                    mRemote.transact(TRANSACTION_notifyOnHalfScroll, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * An int followed by a long, so the stub must use readInt then readLong. Reading a
             * long first would consume the int plus half of the next field.
             */
            @Override
            public void breakThermlimit(int boost, long time) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(boost);
                    _data.writeLong(time);
                    mRemote.transact(TRANSACTION_breakThermlimit, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way with no arguments. createStringArrayList builds a new list from the reply. A
             * null list written by the stub arrives here as null, not as an empty list.
             */
            @Override
            public List<String> getCoreAppList() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCoreAppList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Returns from inside try. readInt runs before the finally block recycles the reply,
             * so the value is taken out before the parcel goes back to the pool.
             */
            @Override
            public int frameTurboMarkScene(String sceneId, boolean start) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sceneId);
                    _data.writeBoolean(start);
                    mRemote.transact(Stub.TRANSACTION_frameTurboMarkScene, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the boolean first, then the two lists in parameter order. Each list goes as a
             * count followed by its strings. A null list is written with count -1, and the stub's
             * createStringArrayList turns it back into null.
             */
            @Override
            public int frameTurboTrigger(boolean turbo, List<String> uiThreads, List<String> scenes) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(turbo);
                    _data.writeStringList(uiThreads);
                    _data.writeStringList(scenes);
                    mRemote.transact(Stub.TRANSACTION_frameTurboTrigger, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeStrongInterface writes the callback's binder, or a null binder for a null
             * callback, so the service gets a handle to the caller's object, not a copy. The call
             * is two-way, so the caller knows the service method has returned before this does.
             */
            @Override
            public void frameTurboRegisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_frameTurboRegisterSceneCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the callback's binder again. On the receiving side, asInterface creates a new
             * Proxy for each remote binder, so the wrappers seen at register and unregister
             * differ. Only their asBinder values can be compared to find the registered entry.
             */
            @Override
            public void frameTurboUnregisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_frameTurboUnregisterSceneCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way with just the process name; the caller waits until the service has handled
             * it.
             */
            @Override
            public void onCoreAppFirstActivityStart(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    mRemote.transact(Stub.TRANSACTION_onCoreAppFirstActivityStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as onCoreAppFirstActivityStart, sent under FIRST_CALL_TRANSACTION + 26.
             */
            @Override
            public void onCoreAppLastActivityStop(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    mRemote.transact(Stub.TRANSACTION_onCoreAppLastActivityStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Unlike the scene-callback registration, this one is one-way: the caller does not
             * wait and learns nothing if the service fails. The package name travels before the
             * callback binder, and the stub reads them in that order.
             */
            @Override
            public void registerStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStrongInterface(cb);
                    mRemote.transact(Stub.TRANSACTION_registerStateChangeCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Also one-way. As with frameTurboUnregisterSceneCallback, the service can match this
             * callback to a registered one only through its binder.
             */
            @Override
            public void unregisterStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStrongInterface(cb);
                    mRemote.transact(Stub.TRANSACTION_unregisterStateChangeCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way string and int. A null string is allowed by the parcel and reaches the stub
             * as null.
             */
            @Override
            public void onFocusedWindowChangeLocked(String focuse, int type) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(focuse);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_onFocusedWindowChangeLocked, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two strings and then an int. Both scene and action are strings, so swapping them on
             * one side would pass enforceNoDataAvail unnoticed.
             */
            @Override
            public void setSceneAction(String scene, String action, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(scene);
                    _data.writeString(action);
                    _data.writeInt(timeout);
                    mRemote.transact(Stub.TRANSACTION_setSceneAction, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way query whose boolean is returned from inside try, as in frameTurboMarkScene.
             */
            @Override
            public boolean isApiEnable() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isApiEnable, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the string the stub wrote. readString yields null when the implementation
             * returned null.
             */
            @Override
            public String getApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getApiVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way list query. A null list from the implementation comes back as null.
             */
            @Override
            public List<String> getPolicyList() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPolicyList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as getPolicyList under its own code, FIRST_CALL_TRANSACTION + 34.
             */
            @Override
            public List<String> getCallerAllowList() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCallerAllowList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a pid and returns the int the service wrote. The parcel carries no separate
             * "not found" marker, so any special value is whatever the implementation returns.
             */
            @Override
            public int getSelfRenderThreadTid(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    mRemote.transact(Stub.TRANSACTION_getSelfRenderThreadTid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way with two ints in the order tid, then timeout.
             */
            @Override
            public void setDynamicVIPTaskIfNeeded(int tid, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tid);
                    _data.writeInt(timeout);
                    mRemote.transact(Stub.TRANSACTION_setDynamicVIPTaskIfNeeded, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with int, int, string. The stub reads tid, threadNameFlag and processName in
             * that order.
             */
            @Override
            public void setXringQos(int tid, int threadNameFlag, String processName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tid);
                    _data.writeInt(threadNameFlag);
                    _data.writeString(processName);
                    mRemote.transact(Stub.TRANSACTION_setXringQos, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way with two strings, old package first, then new. Either may be null in the
             * parcel.
             */
            @Override
            public void onFocusedWindowChangeQos(String oldFocusPackage, String newFocusPackage) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldFocusPackage);
                    _data.writeString(newFocusPackage);
                    mRemote.transact(Stub.TRANSACTION_onFocusedWindowChangeQos, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Last method in the table, under FIRST_CALL_TRANSACTION + 39. It is one-way with a
             * single boolean.
             */
            @Override
            public void notifyPreboostOnGameMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(enable);
                    mRemote.transact(Stub.TRANSACTION_notifyPreboostOnGameMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * One code per method, counted up from FIRST_CALL_TRANSACTION (which is 1) in table order,
         * so checkBoostPermission is 1 and notifyPreboostOnGameMode is 40. Proxy and Stub both
         * dispatch on these names, and a peer built with a different numbering would run the wrong
         * method. Adding a method means taking the next unused offset rather than shifting
         * existing ones.
         */
        static final int TRANSACTION_checkBoostPermission = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_checkPackagePermission = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isCoreApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setTurboSchedAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_checkColdStartStatusAndNotifyBegin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getColdStartPidAndNotifyEnd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_updateSocAllowedFgSocApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_updateMiGroupAllowedFgGroupApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setSplitScreenState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setSysSMiniScreenState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setTurboSchedActionWithoutBlock = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setTurboSchedActionWithBoostFrequency = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setTurboSchedActionWithPriority = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setTurboSchedActionToLittleCore = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_triggerBoostAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_triggerBoostTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setTurboSchedActionWithId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_notifyOnScroll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_notifyOnHalfScroll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_breakThermlimit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);

        /**
         * Offsets 20 to 39 continue the same sequence; the blank line above does not restart the
         * numbering.
         */
        static final int TRANSACTION_getCoreAppList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_frameTurboMarkScene = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_frameTurboTrigger = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_frameTurboRegisterSceneCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_frameTurboUnregisterSceneCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_onCoreAppFirstActivityStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_onCoreAppLastActivityStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_registerStateChangeCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_unregisterStateChangeCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_onFocusedWindowChangeLocked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_setSceneAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_isApiEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getApiVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getPolicyList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getCallerAllowList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getSelfRenderThreadTid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_setDynamicVIPTaskIfNeeded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_setXringQos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_onFocusedWindowChangeQos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_notifyPreboostOnGameMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);

        /**
         * attachInterface records this object under DESCRIPTOR, which lets queryLocalInterface in
         * asInterface return it directly to callers in the same process.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder is a Stub in this process, the local object is
         * returned and calls reach the implementation without any parcels. Otherwise a new Proxy
         * is made on each call.
         */
        public static miui.turbosched.ITurboSchedManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Falls through to a Proxy when no local object is attached under this descriptor, or
            // when the attached one is not an ITurboSchedManager.
            if (((iin!=null)&&(iin instanceof miui.turbosched.ITurboSchedManager))) {
                return ((miui.turbosched.ITurboSchedManager)iin);
            }
            return new miui.turbosched.ITurboSchedManager.Stub.Proxy(obj);
        }

        /**
         * The Stub is itself the binder object, so handing it to another process passes this very
         * instance's identity.
         */
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Maps a code to its method name through the static table below.
         */
        public java.lang.String getTransactionName(int transactionCode)
        {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Static so it works without an instance. Returns null for any code not in the table,
         * including framework codes such as INTERFACE_TRANSACTION.
         */
        public static java.lang.String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode)
            {
                case TRANSACTION_checkBoostPermission:
                    return "checkBoostPermission";
                case TRANSACTION_checkPackagePermission:
                    return "checkPackagePermission";
                case TRANSACTION_isCoreApp:
                    return "isCoreApp";
                case TRANSACTION_setTurboSchedAction:
                    return "setTurboSchedAction";
                case TRANSACTION_checkColdStartStatusAndNotifyBegin:
                    return "checkColdStartStatusAndNotifyBegin";
                case TRANSACTION_getColdStartPidAndNotifyEnd:
                    return "getColdStartPidAndNotifyEnd";
                case TRANSACTION_updateSocAllowedFgSocApp:
                    return "updateSocAllowedFgSocApp";
                case TRANSACTION_updateMiGroupAllowedFgGroupApp:
                    return "updateMiGroupAllowedFgGroupApp";
                case TRANSACTION_setSplitScreenState:
                    return "setSplitScreenState";
                case TRANSACTION_setSysSMiniScreenState:
                    return "setSysSMiniScreenState";
                case TRANSACTION_setTurboSchedActionWithoutBlock:
                    return "setTurboSchedActionWithoutBlock";
                case TRANSACTION_setTurboSchedActionWithBoostFrequency:
                    return "setTurboSchedActionWithBoostFrequency";
                case TRANSACTION_setTurboSchedActionWithPriority:
                    return "setTurboSchedActionWithPriority";
                case TRANSACTION_setTurboSchedActionToLittleCore:
                    return "setTurboSchedActionToLittleCore";
                case TRANSACTION_triggerBoostAction:
                    return "triggerBoostAction";
                case TRANSACTION_triggerBoostTask:
                    return "triggerBoostTask";
                case TRANSACTION_setTurboSchedActionWithId:
                    return "setTurboSchedActionWithId";
                case TRANSACTION_notifyOnScroll:
                    return "notifyOnScroll";
                case TRANSACTION_notifyOnHalfScroll:
                    return "notifyOnHalfScroll";
                case TRANSACTION_breakThermlimit:
                    return "breakThermlimit";

                case TRANSACTION_getCoreAppList:
                    return "getCoreAppList";
                case TRANSACTION_frameTurboMarkScene:
                    return "frameTurboMarkScene";
                case TRANSACTION_frameTurboTrigger:
                    return "frameTurboTrigger";
                case TRANSACTION_frameTurboRegisterSceneCallback:
                    return "frameTurboRegisterSceneCallback";
                case TRANSACTION_frameTurboUnregisterSceneCallback:
                    return "frameTurboUnregisterSceneCallback";
                case TRANSACTION_onCoreAppFirstActivityStart:
                    return "onCoreAppFirstActivityStart";
                case TRANSACTION_onCoreAppLastActivityStop:
                    return "onCoreAppLastActivityStop";
                case TRANSACTION_registerStateChangeCallback:
                    return "registerStateChangeCallback";
                case TRANSACTION_unregisterStateChangeCallback:
                    return "unregisterStateChangeCallback";
                case TRANSACTION_onFocusedWindowChangeLocked:
                    return "onFocusedWindowChangeLocked";
                case TRANSACTION_setSceneAction:
                    return "setSceneAction";
                case TRANSACTION_isApiEnable:
                    return "isApiEnable";
                case TRANSACTION_getApiVersion:
                    return "getApiVersion";
                case TRANSACTION_getPolicyList:
                    return "getPolicyList";
                case TRANSACTION_getCallerAllowList:
                    return "getCallerAllowList";
                case TRANSACTION_getSelfRenderThreadTid:
                    return "getSelfRenderThreadTid";
                case TRANSACTION_setDynamicVIPTaskIfNeeded:
                    return "setDynamicVIPTaskIfNeeded";
                case TRANSACTION_setXringQos:
                    return "setXringQos";
                case TRANSACTION_onFocusedWindowChangeQos:
                    return "onFocusedWindowChangeQos";
                case TRANSACTION_notifyPreboostOnGameMode:
                    return "notifyPreboostOnGameMode";
            }

            return null;
        }

        /**
         * Called on a binder thread of this process for each incoming transaction, so
         * implementation methods can run concurrently and need their own synchronization. Returns
         * true for the codes handled here and defers the rest to Binder.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Only codes in the call range carry the token the proxy wrote. enforceInterface reads
            // it and throws if it differs from DESCRIPTOR, which leaves the read position at the
            // first argument for the cases below.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // The framework's descriptor query is outside the call range, so it was not
            // token-checked. It is answered before the switch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code)
            {
                // Two-way cases follow one pattern: read the arguments, call enforceNoDataAvail,
                // invoke the method, writeNoException, write the result, then break to return
                // true. The header must precede the result because the proxy's readException
                // consumes it first.
                case TRANSACTION_checkBoostPermission: {
                    int _result = checkBoostPermission();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_checkPackagePermission: {
                    java.lang.String packageName;
                    packageName = data.readString();
                    // Throws if the sender wrote more bytes than were read here. A proxy built
                    // with a longer argument list is rejected before the implementation runs.
                    data.enforceNoDataAvail();
                    boolean _result = checkPackagePermission(packageName);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_isCoreApp: {
                    boolean _result = isCoreApp();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_setTurboSchedAction: {
                    // createIntArray reads the length written by writeIntArray and returns null
                    // when that length is -1.
                    int[] tid = data.createIntArray();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    boolean _result = setTurboSchedAction(tid, time);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_checkColdStartStatusAndNotifyBegin: {
                    String processName = data.readString();
                    int pid = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = checkColdStartStatusAndNotifyBegin(processName, pid);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_getColdStartPidAndNotifyEnd: {
                    String processName = data.readString();
                    data.enforceNoDataAvail();
                    int _result = getColdStartPidAndNotifyEnd(processName);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                // Void two-way case. Only the exception header goes into the reply, and the
                // proxy's readException consumes it.
                case TRANSACTION_updateSocAllowedFgSocApp: {
                    String pkgName = data.readString();
                    boolean boostAllowed = data.readBoolean();
                    boolean isSocApp = data.readBoolean();
                    data.enforceNoDataAvail();
                    updateSocAllowedFgSocApp(pkgName, boostAllowed, isSocApp);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_updateMiGroupAllowedFgGroupApp: {
                    String SceneStatue = data.readString();
                    boolean isMiGroupStart = data.readBoolean();
                    int miGroupType = data.readInt();
                    data.enforceNoDataAvail();
                    updateMiGroupAllowedFgGroupApp(SceneStatue, isMiGroupStart, miGroupType);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setSplitScreenState: {
                    boolean isInSplitScreen = data.readBoolean();
                    data.enforceNoDataAvail();
                    setSplitScreenState(isInSplitScreen);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setSysSMiniScreenState: {
                    boolean hasSMiniScreen = data.readBoolean();
                    data.enforceNoDataAvail();
                    setSysSMiniScreenState(hasSMiniScreen);
                    reply.writeNoException();
                    break;
                }
                // One-way cases return true without touching reply. The sender passed no reply
                // parcel and does not wait, so nothing written here would reach it.
                case TRANSACTION_setTurboSchedActionWithoutBlock:
                {
                    int[] tids = data.createIntArray();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    this.setTurboSchedActionWithoutBlock(tids, time);
                    return true;
                }
                case TRANSACTION_setTurboSchedActionWithBoostFrequency: {
                    int[] tids = data.createIntArray();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    this.setTurboSchedActionWithBoostFrequency(tids, time);
                    return true;
                }
                case TRANSACTION_setTurboSchedActionWithPriority: {
                    int[] tids = data.createIntArray();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    this.setTurboSchedActionWithPriority(tids, time);
                    return true;
                }
                case TRANSACTION_setTurboSchedActionToLittleCore: {
                    int[] tids = data.createIntArray();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    this.setTurboSchedActionToLittleCore(tids, time);
                    return true;
                }
                case TRANSACTION_triggerBoostAction: {
                    int boostMs = data.readInt();
                    data.enforceNoDataAvail();
                    this.triggerBoostAction(boostMs);
                    return true;
                }
                // Reads tid before boostSec, matching the proxy's write order exactly.
                case TRANSACTION_triggerBoostTask: {
                    int tid = data.readInt();
                    int boostSec = data.readInt();
                    data.enforceNoDataAvail();
                    this.triggerBoostTask(tid, boostSec);
                    return true;
                }
                // Reads the four fields in the proxy's order: array, long, long, int. Reordering
                // any of them would change which value lands in which parameter.
                case TRANSACTION_setTurboSchedActionWithId: {
                    int[] tids = data.createIntArray();
                    long time = data.readLong();
                    long id = data.readLong();
                    int mode = data.readInt();
                    data.enforceNoDataAvail();
                    this.setTurboSchedActionWithId(tids, time, id, mode);
                    return true;
                }
                case TRANSACTION_notifyOnScroll: {
                    String pkgName = data.readString();
                    boolean isOnScroll = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.notifyOnScroll(pkgName, isOnScroll);
                    return true;
                }
                case TRANSACTION_notifyOnHalfScroll: {
                    String pkgName = data.readString();
                    boolean isOnHalfScroll = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.notifyOnHalfScroll(pkgName, isOnHalfScroll);
                    return true;
                }
                // readInt then readLong, matching the proxy's int-then-long layout.
                case TRANSACTION_breakThermlimit: {
                    int boost = data.readInt();
                    long time = data.readLong();
                    data.enforceNoDataAvail();
                    this.breakThermlimit (boost, time);
                    return true;
                }

                // writeStringList(null) sends count -1, which the proxy turns back into null.
                case TRANSACTION_getCoreAppList: {
                    List<String> _result = getCoreAppList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    break;
                }
                // The local is named packageName, but it receives the value the proxy sent as
                // sceneId. Only the position in the parcel matters.
                case TRANSACTION_frameTurboMarkScene: {
                    String packageName = data.readString();
                    boolean start = data.readBoolean();
                    data.enforceNoDataAvail();
                    int ret = frameTurboMarkScene(packageName, start);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    break;
                }
                // Reads the boolean, then two lists in the proxy's order. Each list may arrive as
                // null.
                case TRANSACTION_frameTurboTrigger: {
                    boolean turbo = data.readBoolean();
                    List<String> uiThreads = data.createStringArrayList();
                    List<String> scenes = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    int ret = frameTurboTrigger(turbo, uiThreads ,scenes);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    break;
                }
                // readStrongBinder yields the caller's binder, and asInterface turns it into a
                // Proxy, or into null if none was sent. The implementation gets either a callable
                // handle back to the registering process or, within one process, the local object
                // itself.
                case TRANSACTION_frameTurboRegisterSceneCallback: {
                    IFrameTurboSceneCallback cb = IFrameTurboSceneCallback.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    frameTurboRegisterSceneCallback(cb);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_frameTurboUnregisterSceneCallback: {
                    IFrameTurboSceneCallback cb = IFrameTurboSceneCallback.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    frameTurboUnregisterSceneCallback(cb);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onCoreAppFirstActivityStart: {
                    String processName = data.readString();
                    data.enforceNoDataAvail();
                    onCoreAppFirstActivityStart(processName);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onCoreAppLastActivityStop: {
                    String processName = data.readString();
                    data.enforceNoDataAvail();
                    onCoreAppLastActivityStop(processName);
                    reply.writeNoException();
                    break;
                }
                // The proxy sends this one-way, so the case writes no reply header and just breaks
                // to return true.
                case TRANSACTION_registerStateChangeCallback: {
                    String pkgName = data.readString();
                    ITurboSchedStateChangeCallback cb = ITurboSchedStateChangeCallback.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    registerStateChangeCallback(pkgName, cb);
                    break;
                }
                case TRANSACTION_unregisterStateChangeCallback: {
                    String pkgName = data.readString();
                    ITurboSchedStateChangeCallback cb = ITurboSchedStateChangeCallback.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    unregisterStateChangeCallback(pkgName, cb);
                    break;
                }
                // One-way on the proxy side as well, so no header is written before the break.
                case TRANSACTION_onFocusedWindowChangeLocked: {
                    String focuse = data.readString();
                    int type = data.readInt();
                    data.enforceNoDataAvail();
                    onFocusedWindowChangeLocked(focuse, type);
                    break;
                }
                case TRANSACTION_setSceneAction: {
                    String scene = data.readString();
                    String action = data.readString();
                    int timeout = data.readInt();
                    data.enforceNoDataAvail();
                    setSceneAction(scene, action, timeout);
                    break;
                }
                case TRANSACTION_isApiEnable: {
                    boolean result = isApiEnable();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    break;
                }
                case TRANSACTION_getApiVersion: {
                    String result = getApiVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_getPolicyList: {
                    List<String> result = getPolicyList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    break;
                }
                case TRANSACTION_getCallerAllowList: {
                    List<String> result = getCallerAllowList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    break;
                }
                // Two-way: the int from the implementation is written after the header, the same
                // way the proxy's getSelfRenderThreadTid reads it.
                case TRANSACTION_getSelfRenderThreadTid: {
                    int pid = data.readInt();
                    data.enforceNoDataAvail();
                    int tid = getSelfRenderThreadTid(pid);
                    reply.writeNoException();
                    reply.writeInt(tid);
                    break;
                }
                // One-way cases from here to the end of the switch write nothing to reply and
                // break to the shared return true.
                case TRANSACTION_setDynamicVIPTaskIfNeeded: {
                    int tid = data.readInt();
                    int timeout = data.readInt();
                    data.enforceNoDataAvail();
                    setDynamicVIPTaskIfNeeded(tid, timeout);
                    break;
                }
                case TRANSACTION_setXringQos: {
                    int tid = data.readInt();
                    int threadNameFlag = data.readInt();
                    String processName = data.readString();
                    data.enforceNoDataAvail();
                    setXringQos(tid, threadNameFlag ,processName);
                    break;
                }
                case TRANSACTION_onFocusedWindowChangeQos: {
                    String oldFocusPackage = data.readString();
                    String newFocusPackage = data.readString();
                    data.enforceNoDataAvail();
                    onFocusedWindowChangeQos(oldFocusPackage, newFocusPackage);
                    break;
                }
                case TRANSACTION_notifyPreboostOnGameMode: {
                    boolean enable = data.readBoolean();
                    data.enforceNoDataAvail();
                    notifyPreboostOnGameMode(enable);
                    break;
                }
                default:
                    // Codes not in this table go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }

            // Reached by every case that breaks; true tells the framework the transaction was
            // handled.
            return true;
        }

        /**
         * Reports the code of onFocusedWindowChangeQos, FIRST_CALL_TRANSACTION + 38.
         */
        public int getMaxTransactionId() {
            return TRANSACTION_onFocusedWindowChangeQos;
        }
    }

    /**
     * Do-nothing implementation. Methods with a result return 0, false or null, and void methods
     * return at once. Its asBinder is null, so it cannot be sent across a binder call.
     */
    class Default implements ITurboSchedManager {
        @Override
        public int checkBoostPermission() throws RemoteException {
            return 0;
        }

        @Override
        public boolean checkPackagePermission(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean isCoreApp() throws RemoteException {
            return false;
        }

        @Override
        public boolean setTurboSchedAction(int[] tid, long time) throws RemoteException {
            return false;
        }

        @Override
        public boolean checkColdStartStatusAndNotifyBegin(String processName, int pid) throws RemoteException {
            return false;
        }

        @Override
        public int getColdStartPidAndNotifyEnd(String processName) throws RemoteException {
            return 0;
        }

        @Override
        public void updateSocAllowedFgSocApp(String pkgName, boolean boostAllowed, boolean isSocApp) throws RemoteException {
        }

        @Override
        public void updateMiGroupAllowedFgGroupApp(String SceneStatue, boolean isMiGroupStart, int miGroupType) throws RemoteException {
        }

        @Override
        public void setSplitScreenState(boolean isInSplitScreen) throws RemoteException {
        }

        @Override
        public void setSysSMiniScreenState(boolean hasSMiniScreen) throws RemoteException {
        }

        @Override
        public void setTurboSchedActionWithoutBlock(int[] tids, long time) throws RemoteException {
        }

        @Override
        public void setTurboSchedActionWithBoostFrequency(int[] tids, long time) throws RemoteException {
        }

        @Override
        public void setTurboSchedActionWithPriority(int[] tids, long time) throws RemoteException {
        }

        @Override
        public void setTurboSchedActionToLittleCore(int[] tids, long time) throws RemoteException {
        }

        @Override
        public void triggerBoostAction(int boostMs) throws RemoteException {
        }

        @Override
        public void triggerBoostTask(int tid, int boostSec) throws RemoteException {
        }

        @Override
        public void setTurboSchedActionWithId(int[] tids, long time, long id, int mode) throws RemoteException {
        }

        @Override
        public void notifyOnScroll(String pkgName, boolean isOnScroll) throws RemoteException {
        }

        @Override
        public void notifyOnHalfScroll(String pkgName, boolean isOnScroll) throws RemoteException {
        }

        @Override
        public void breakThermlimit(int boost, long time) throws RemoteException {
        }

        /**
         * Callers of Default get null here, not an empty list, and must check before iterating.
         */
        @Override
        public List<String> getCoreAppList() throws RemoteException {
            return null;
        }

        @Override
        public int frameTurboMarkScene(String sceneId, boolean start) throws RemoteException {
            return 0;
        }

        @Override
        public int frameTurboTrigger(boolean turbo, List<String> uiThreads, List<String> scenes) throws RemoteException {
            return 0;
        }

        @Override
        public void frameTurboRegisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException {
        }

        @Override
        public void frameTurboUnregisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException {
        }

        @Override
        public void onCoreAppFirstActivityStart(String processName) throws RemoteException {
        }

        @Override
        public void onCoreAppLastActivityStop(String processName) throws RemoteException {
        }

        @Override
        public void registerStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException {
        }

        @Override
        public void unregisterStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException {
        }

        @Override
        public void onFocusedWindowChangeLocked(String focuse, int type) throws RemoteException {
        }

        @Override
        public void setSceneAction(String scene, String action, int timeout) throws RemoteException {
        }

        @Override
        public boolean isApiEnable() throws RemoteException {
            return false;
        }

        /**
         * Returns null, the same value a proxy reads back when the service sends a null string.
         */
        @Override
        public String getApiVersion() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getPolicyList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getCallerAllowList() throws RemoteException {
            return null;
        }

        @Override
        public int getSelfRenderThreadTid(int pid) throws RemoteException {
            return 0;
        }

        @Override
        public void setDynamicVIPTaskIfNeeded(int tid, int timeout) throws RemoteException {
        }

        @Override
        public void setXringQos(int tid, int threadNameFlag, String processName) throws RemoteException {
        }

        @Override
        public void onFocusedWindowChangeQos(String oldFocusPackage, String newFocusPackage) throws RemoteException {
        }

        @Override
        public void notifyPreboostOnGameMode(boolean enable) throws RemoteException {
        }

        /**
         * A null binder means this object has no identity to pass through writeStrongInterface or
         * compare against.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Callback from the service to clients about scene changes. A client passes its Stub through
     * frameTurboRegisterSceneCallback, and the service then calls the Proxy it receives. Nested in
     * the interface, it is implicitly public and static.
     */
    interface IFrameTurboSceneCallback extends IInterface {
        /**
         * Separate token from the outer interface, so a scene-callback transaction fails
         * enforceInterface if sent to a manager binder, and the reverse.
         */
        String DESCRIPTOR = "miui.turbosched.ITurboSchedManager.IFrameTurboSceneCallback";

        /**
         * Client-side receiver. The client subclasses it to implement onSceneChanged, and
         * attachInterface in the constructor lets asInterface find it locally.
         */
        public static abstract class Stub extends Binder implements IFrameTurboSceneCallback {
            /**
             * The only code, FIRST_CALL_TRANSACTION + 0, which is 1.
             */
            static final int TRANSACTION_onSceneChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

            public Stub() {
                this.attachInterface(this, DESCRIPTOR);
            }

            /**
             * Same lookup as the outer asInterface: null stays null, a local implementation is
             * returned as is, and any other binder gets a new Proxy.
             */
            public static IFrameTurboSceneCallback asInterface(IBinder obj) {
                if ((obj == null)) {
                    return null;
                }
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (((iin != null) && (iin instanceof IFrameTurboSceneCallback))) {
                    return ((IFrameTurboSceneCallback) iin);
                }
                return new IFrameTurboSceneCallback.Stub.Proxy(obj);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public String getTransactionName(int transactionCode) {
                return getDefaultTransactionName(transactionCode);
            }

            /**
             * Maps the single code to its name; every other code gives null.
             */
            public static String getDefaultTransactionName(int transactionCode) {
                switch (transactionCode) {
                    case TRANSACTION_onSceneChanged:
                        return "onSceneChanged";
                    default:
                        break;
                }
                return null;
            }

            /**
             * Checks the token for call-range codes and answers descriptor queries. Otherwise it
             * reads packageName, sceneId and start in the proxy's order and calls the
             * implementation with no reply written.
             */
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                    data.enforceInterface(DESCRIPTOR);
                }
                if ((code == IBinder.INTERFACE_TRANSACTION)) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                switch (code) {
                    case TRANSACTION_onSceneChanged:
                        String packageName = data.readString();
                        String sceneId = data.readString();
                        boolean start = data.readBoolean();
                        data.enforceNoDataAvail();
                        onSceneChanged(packageName, sceneId, start);
                        return true;
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            public int getMaxTransactionId() {
                return 0;
            }

            /**
             * Used by the service to call back into a client. Like the outer Proxy, it keeps only
             * the remote binder.
             */
            private static class Proxy implements IFrameTurboSceneCallback {
                private IBinder mRemote;

                Proxy(IBinder remote) {
                    this.mRemote = remote;
                }

                @Override
                public IBinder asBinder() {
                    return this.mRemote;
                }

                public String getInterfaceDescriptor() {
                    return DESCRIPTOR;
                }

                /**
                 * One-way, so the service is not held waiting for the client's handler. The two
                 * strings precede the boolean, as the stub expects.
                 */
                @Override
                public void onSceneChanged(String packageName, String sceneId, boolean start) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(packageName);
                        _data.writeString(sceneId);
                        _data.writeBoolean(start);
                        this.mRemote.transact(Stub.TRANSACTION_onSceneChanged, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }
            }
        }

        /**
         * No-op callback whose asBinder is null, so passing it to writeStrongInterface sends a
         * null binder.
         */
        class Default implements IFrameTurboSceneCallback {
            @Override
            public void onSceneChanged(String packageName, String sceneId, boolean start) throws RemoteException {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }

        /**
         * The callback's single method, delivered one-way with package name, scene id and a start
         * flag.
         */
        void onSceneChanged(String packageName, String sceneId, boolean start) throws RemoteException;
    }

    /**
     * Callback through which the service reports state changes to a client registered with
     * registerStateChangeCallback. All 12 methods are one-way on the proxy side.
     */
    interface ITurboSchedStateChangeCallback extends IInterface {
        String DESCRIPTOR = "miui.turbosched.ITurboSchedManager.ITurboSchedStateChangeCallback";

        public static abstract class Stub extends Binder implements ITurboSchedStateChangeCallback {
            /**
             * Codes FIRST_CALL_TRANSACTION + 0 to + 11, which are 1 to 12, in the order of the
             * methods below. Proxy and Stub share them, so renumbering breaks any peer built with
             * the old table.
             */
            static final int TRANSACTION_onScreenStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
            static final int TRANSACTION_onFocusedWindowChange = (IBinder.FIRST_CALL_TRANSACTION + 1);
            static final int TRANSACTION_onGameModeChange = (IBinder.FIRST_CALL_TRANSACTION + 2);
            static final int TRANSACTION_onFgAppStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 3);
            static final int TRANSACTION_onPowerModeState = (IBinder.FIRST_CALL_TRANSACTION + 4);
            static final int TRANSACTION_onPowerModeStateChange = (IBinder.FIRST_CALL_TRANSACTION + 5);
            static final int TRANSACTION_onAppSocPowerModeState = (IBinder.FIRST_CALL_TRANSACTION + 6);
            static final int TRANSACTION_onSplitScreenStateChange = (IBinder.FIRST_CALL_TRANSACTION + 7);
            static final int TRANSACTION_onMiGroupSplitScreenStateChange = (IBinder.FIRST_CALL_TRANSACTION + 8);
            static final int TRANSACTION_onIfSocApp = (IBinder.FIRST_CALL_TRANSACTION + 9);
            static final int TRANSACTION_onSocNodeWorkStateChange = (IBinder.FIRST_CALL_TRANSACTION + 10);
            static final int TRANSACTION_onSocScrollDurationTime = (IBinder.FIRST_CALL_TRANSACTION + 11);

            public Stub() {
                this.attachInterface(this, DESCRIPTOR);
            }

            /**
             * Null in gives null out. A client's own Stub is returned directly, and any other
             * binder gets a new Proxy.
             */
            public static ITurboSchedStateChangeCallback asInterface(IBinder obj) {
                if ((obj == null)) {
                    return null;
                }
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (((iin != null) && (iin instanceof ITurboSchedStateChangeCallback))) {
                    return ((ITurboSchedStateChangeCallback) iin);
                }
                return new ITurboSchedStateChangeCallback.Stub.Proxy(obj);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public String getTransactionName(int transactionCode) {
                return getDefaultTransactionName(transactionCode);
            }

            /**
             * Returns the method name for each of the 12 codes and null for any other.
             */
            public static String getDefaultTransactionName(int transactionCode) {
                switch (transactionCode) {
                    case TRANSACTION_onScreenStateChanged: {
                        return "onScreenStateChanged";
                    }
                    case TRANSACTION_onFocusedWindowChange: {
                        return "onFocusedWindowChange";
                    }
                    case TRANSACTION_onGameModeChange: {
                        return "onGameModeChange";
                    }
                    case TRANSACTION_onFgAppStatusChange: {
                        return "onFgAppStatusChange";
                    }
                    case TRANSACTION_onPowerModeState: {
                        return "onPowerModeState";
                    }
                    case TRANSACTION_onPowerModeStateChange: {
                        return "onPowerModeStateChange";
                    }
                    case TRANSACTION_onAppSocPowerModeState: {
                        return "onAppSocPowerModeState";
                    }
                    case TRANSACTION_onSplitScreenStateChange: {
                        return "onSplitScreenStateChange";
                    }
                    case TRANSACTION_onMiGroupSplitScreenStateChange: {
                        return "onMiGroupSplitScreenStateChange";
                    }
                    case TRANSACTION_onIfSocApp: {
                        return "onIfSocApp";
                    }
                    case TRANSACTION_onSocNodeWorkStateChange: {
                        return "onSocNodeWorkStateChange";
                    }
                    case TRANSACTION_onSocScrollDurationTime: {
                        return "onSocScrollDurationTime";
                    }
                }
                return null;
            }

            /**
             * Every handled case reads its fields, checks that nothing is left, calls the
             * implementation and returns true. No case writes to reply, matching the proxy's
             * one-way sends.
             */
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                    data.enforceInterface(DESCRIPTOR);
                }
                if ((code == INTERFACE_TRANSACTION)) {
                    // Stub inherits DESCRIPTOR from the interface, so this is the same token
                    // checked above.
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }

                switch (code) {
                    case TRANSACTION_onScreenStateChanged: {
                        String pkgName = data.readString();
                        int state = data.readInt();
                        data.enforceNoDataAvail();
                        onScreenStateChanged(pkgName, state);
                        return true;
                    }
                    case TRANSACTION_onFocusedWindowChange: {
                        String pkgName = data.readString();
                        boolean isFocused = data.readBoolean();
                        data.enforceNoDataAvail();
                        onFocusedWindowChange(pkgName, isFocused);
                        return true;
                    }
                    case TRANSACTION_onGameModeChange: {
                        boolean inGameMode = data.readBoolean();
                        data.enforceNoDataAvail();
                        onGameModeChange(inGameMode);
                        return true;
                    }
                    case TRANSACTION_onFgAppStatusChange: {
                        String pkgName = data.readString();
                        boolean foregroundActivities = data.readBoolean();
                        data.enforceNoDataAvail();
                        onFgAppStatusChange(pkgName, foregroundActivities);
                        return true;
                    }
                    // Carries only an int, while onPowerModeStateChange below also carries a
                    // package name first. The two codes have different layouts and cannot be
                    // swapped.
                    case TRANSACTION_onPowerModeState: {
                        int powerModeState = data.readInt();
                        data.enforceNoDataAvail();
                        onPowerModeState(powerModeState);
                        return true;
                    }
                    case TRANSACTION_onPowerModeStateChange: {
                        String pkgName = data.readString();
                        int powerModeState = data.readInt();
                        data.enforceNoDataAvail();
                        onPowerModeStateChange(pkgName, powerModeState);
                        return true;
                    }
                    case TRANSACTION_onAppSocPowerModeState: {
                        int requirePowerMode = data.readInt();
                        data.enforceNoDataAvail();
                        onAppSocPowerModeState(requirePowerMode);
                        return true;
                    }
                    case TRANSACTION_onSplitScreenStateChange: {
                        boolean isSplitScreen = data.readBoolean();
                        data.enforceNoDataAvail();
                        onSplitScreenStateChange(isSplitScreen);
                        return true;
                    }
                    // Same string-then-boolean layout as onFocusedWindowChange, but under its own
                    // code, FIRST_CALL_TRANSACTION + 8.
                    case TRANSACTION_onMiGroupSplitScreenStateChange: {
                        String pkgName = data.readString();
                        boolean isSplitScreen = data.readBoolean();
                        data.enforceNoDataAvail();
                        onMiGroupSplitScreenStateChange(pkgName, isSplitScreen);
                        return true;
                    }
                    case TRANSACTION_onIfSocApp: {
                        String pkgName = data.readString();
                        boolean isSocApp = data.readBoolean();
                        data.enforceNoDataAvail();
                        onIfSocApp(pkgName, isSocApp);
                        return true;
                    }
                    case TRANSACTION_onSocNodeWorkStateChange: {
                        String pkgName = data.readString();
                        boolean isSocWork = data.readBoolean();
                        data.enforceNoDataAvail();
                        onSocNodeWorkStateChange(pkgName, isSocWork);
                        return true;
                    }
                    // Last code in the table. A single int is read and passed on unchanged.
                    case TRANSACTION_onSocScrollDurationTime: {
                        int socScrollDurationTime = data.readInt();
                        data.enforceNoDataAvail();
                        onSocScrollDurationTime(socScrollDurationTime);
                        return true;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }

            public int getMaxTransactionId() {
                return 11;
            }

            /**
             * Used by the service to notify a client. Each method writes the token and its fields
             * and sends them one-way, so a slow client handler does not hold up the service thread
             * making the call.
             */
            private static class Proxy implements ITurboSchedStateChangeCallback {
                private IBinder mRemote;

                Proxy(IBinder remote) {
                    this.mRemote = remote;
                }

                @Override
                public IBinder asBinder() {
                    return this.mRemote;
                }

                public String getInterfaceDescriptor() {
                    return DESCRIPTOR;
                }

                /**
                 * Package name first, then the int state.
                 */
                @Override
                public void onScreenStateChanged(String pkgName, int state) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeInt(state);
                        this.mRemote.transact(Stub.TRANSACTION_onScreenStateChanged, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onFocusedWindowChange(String pkgName, boolean isFocused) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeBoolean(isFocused);
                        this.mRemote.transact(Stub.TRANSACTION_onFocusedWindowChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                /**
                 * Only a boolean follows the token, with no package name.
                 */
                @Override
                public void onGameModeChange(boolean inGameMode) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeBoolean(inGameMode);
                        this.mRemote.transact(Stub.TRANSACTION_onGameModeChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onFgAppStatusChange(String pkgName, boolean foregroundActivities) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeBoolean(foregroundActivities);
                        this.mRemote.transact(Stub.TRANSACTION_onFgAppStatusChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onPowerModeState(int powerModeState) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(powerModeState);
                        this.mRemote.transact(Stub.TRANSACTION_onPowerModeState, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onPowerModeStateChange(String pkgName, int powerModeState) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeInt(powerModeState);
                        this.mRemote.transact(Stub.TRANSACTION_onPowerModeStateChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                /**
                 * A single int, read by the stub with readInt.
                 */
                @Override
                public void onAppSocPowerModeState(int requirePowerMode) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(requirePowerMode);
                        this.mRemote.transact(Stub.TRANSACTION_onAppSocPowerModeState, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onSplitScreenStateChange(boolean isSplitScreen) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeBoolean(isSplitScreen);
                        this.mRemote.transact(Stub.TRANSACTION_onSplitScreenStateChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onMiGroupSplitScreenStateChange(String pkgName, boolean isSplitScreen) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeBoolean(isSplitScreen);
                        this.mRemote.transact(Stub.TRANSACTION_onMiGroupSplitScreenStateChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onIfSocApp(String pkgName, boolean isSocApp) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeBoolean(isSocApp);
                        this.mRemote.transact(Stub.TRANSACTION_onIfSocApp, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                @Override
                public void onSocNodeWorkStateChange(String pkgName, boolean isSocWork) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(pkgName);
                        _data.writeBoolean(isSocWork);
                        this.mRemote.transact(Stub.TRANSACTION_onSocNodeWorkStateChange, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }

                /**
                 * A single int, sent under FIRST_CALL_TRANSACTION + 11.
                 */
                @Override
                public void onSocScrollDurationTime(int socScrollDurationTime) throws RemoteException {
                    Parcel _data = Parcel.obtain(this.asBinder());
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(socScrollDurationTime);
                        this.mRemote.transact(Stub.TRANSACTION_onSocScrollDurationTime, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                }
            }
        }

        /**
         * No-op implementation of every callback method, with a null asBinder.
         */
        class Default implements ITurboSchedStateChangeCallback {
            @Override
            public void onScreenStateChanged(String pkgName, int state) throws RemoteException {
            }

            @Override
            public void onFocusedWindowChange(String pkgName, boolean isFocused) throws RemoteException {
            }

            @Override
            public void onGameModeChange(boolean inGameMode) throws RemoteException {
            }

            @Override
            public void onFgAppStatusChange(String pkgName, boolean foregroundActivities) throws RemoteException {
            }

            @Override
            public void onPowerModeState(int powerModeState) throws RemoteException {
            }

            @Override
            public void onPowerModeStateChange(String pkgName, int powerModeState) throws RemoteException {
            }

            @Override
            public void onAppSocPowerModeState(int requirePowerMode) throws RemoteException {
            }

            @Override
            public void onSplitScreenStateChange(boolean isSplitScreen) throws RemoteException {
            }

            @Override
            public void onMiGroupSplitScreenStateChange(String pkgName, boolean isSplitScreen) throws RemoteException {
            }

            @Override
            public void onIfSocApp(String pkgName, boolean isSocApp) throws RemoteException {
            }

            @Override
            public void onSocNodeWorkStateChange(String pkgName, boolean isSocWork) throws RemoteException {
            }

            @Override
            public void onSocScrollDurationTime(int socScrollDurationTime) throws RemoteException {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }

        /**
         * Implemented by clients. Each method below arrives one-way on a binder thread of the
         * client process, in the order the stub reads them.
         */
        void onScreenStateChanged(String pkgName, int state) throws RemoteException;

        void onFocusedWindowChange(String pkgName, boolean isFocused) throws RemoteException;

        void onGameModeChange(boolean inGameMode) throws RemoteException;

        void onFgAppStatusChange(String pkgName, boolean foregroundActivities) throws RemoteException;

        void onPowerModeState(int powerModeState) throws RemoteException;

        void onPowerModeStateChange(String pkgName, int powerModeState) throws RemoteException;

        void onAppSocPowerModeState(int requirePowerMode) throws RemoteException;

        void onSplitScreenStateChange(boolean isSplitScreen) throws RemoteException;

        void onMiGroupSplitScreenStateChange(String pkgName, boolean isSplitScreen) throws RemoteException;

        void onIfSocApp(String pkgName, boolean isSocApp) throws RemoteException;

        void onSocNodeWorkStateChange(String pkgName, boolean isSocWork) throws RemoteException;

        void onSocScrollDurationTime(int socScrollDurationTime) throws RemoteException;

    }

    /**
     * Returns an int from the service over a two-way call.
     */
    int checkBoostPermission() throws RemoteException;
    boolean checkPackagePermission(String packageName) throws RemoteException;
    boolean isCoreApp() throws RemoteException;
    /**
     * Blocks until the service returns a boolean. setTurboSchedActionWithoutBlock sends the same
     * fields without waiting.
     */
    boolean setTurboSchedAction(int[] tid, long time) throws RemoteException;
    boolean checkColdStartStatusAndNotifyBegin(String processName, int pid) throws RemoteException;
    int getColdStartPidAndNotifyEnd(String processName) throws RemoteException;
    void updateSocAllowedFgSocApp(String pkgName, boolean boostAllowed, boolean isSocApp) throws RemoteException;
    void updateMiGroupAllowedFgGroupApp(String SceneStatue, boolean isMiGroupStart, int miGroupType) throws RemoteException;
    void setSplitScreenState(boolean isInSplitScreen) throws RemoteException;
    void setSysSMiniScreenState(boolean hasSMiniScreen) throws RemoteException;
    /**
     * The following four methods share the tid-array-plus-long payload and differ only in
     * transaction code; all are one-way.
     */
    void setTurboSchedActionWithoutBlock(int[] tids, long time) throws RemoteException;
    void setTurboSchedActionWithBoostFrequency(int[] tids, long time) throws RemoteException;
    void setTurboSchedActionWithPriority(int[] tids, long time) throws RemoteException;
    void setTurboSchedActionToLittleCore(int[] tids, long time) throws RemoteException;
    void triggerBoostAction(int boostMs) throws RemoteException;
    void triggerBoostTask(int tid, int boostSec) throws RemoteException;
    void setTurboSchedActionWithId(int[] tids, long time, long id, int mode) throws RemoteException;
    void notifyOnScroll(String pkgName, boolean isOnScroll) throws RemoteException;
    void notifyOnHalfScroll(String pkgName, boolean isOnScroll) throws RemoteException;
    void breakThermlimit(int boost, long time) throws RemoteException;
    /**
     * Receives a new list built from the reply, or null.
     */
    List<String> getCoreAppList() throws RemoteException;
    int frameTurboMarkScene(String sceneId, boolean start) throws RemoteException;
    int frameTurboTrigger(boolean turbo, List<String> uiThreads, List<String> scenes) throws RemoteException;
    /**
     * Two-way registration and unregistration of a scene callback. See the proxy methods for how
     * callback identity crosses the binder.
     */
    void frameTurboRegisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException;
    void frameTurboUnregisterSceneCallback(IFrameTurboSceneCallback callback) throws RemoteException;
    void onCoreAppFirstActivityStart(String processName) throws RemoteException;
    void onCoreAppLastActivityStop(String processName) throws RemoteException;
    /**
     * One-way registration of a state callback, keyed in the parcel by package name.
     */
    void registerStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException;
    void unregisterStateChangeCallback(String pkgName, ITurboSchedStateChangeCallback cb) throws RemoteException;
    void onFocusedWindowChangeLocked(String focuse, int type) throws RemoteException;
    void setSceneAction(String scene, String action, int timeout) throws RemoteException;
    /**
     * Two-way queries returning a flag, a string and two string lists.
     */
    boolean isApiEnable() throws RemoteException;
    String getApiVersion() throws RemoteException;
    List<String> getPolicyList() throws RemoteException;
    List<String> getCallerAllowList() throws RemoteException;
    int getSelfRenderThreadTid(int pid) throws RemoteException;
    void setDynamicVIPTaskIfNeeded(int pid, int timeout) throws RemoteException;
    void setXringQos(int pid, int threadNameFlag, String processName) throws RemoteException;
    void onFocusedWindowChangeQos(String oldFocusPackage, String newFocusPackage) throws RemoteException;
    /**
     * One-way boolean notification, the last entry in the transaction table.
     */
    void notifyPreboostOnGameMode(boolean enable) throws RemoteException;
}
