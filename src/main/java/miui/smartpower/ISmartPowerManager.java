/*
 * Defines a Binder IPC contract for a system service identified by the smartpower descriptor. It
 * has a Stub side that decodes incoming transactions and a Proxy side that encodes outgoing calls.
 * A client turns an IBinder into this interface through Stub.asInterface, which returns the local
 * object when the binder lives in the same process and a Proxy otherwise. Each Proxy method writes
 * the interface token and its arguments into a Parcel and sends a numbered transaction; for
 * two-way calls it then reads back an exception status and a result. The Stub's onTransact reads
 * the arguments in the same order and calls the matching method, so both sides must agree on
 * transaction codes and field order.
 */
package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartPowerManager extends IInterface {
   /**
    * Interface token that the Proxy writes at the head of every request and the Stub checks with
    * enforceInterface; the same text is repeated as a literal throughout this file, so all copies
    * must stay identical.
    */
   String DESCRIPTOR = "miui.smartpower.ISmartPowerManager";

   /**
    * Two-way call: the Proxy waits for the remote side to run it, and an exception raised there
    * comes back to the caller through readException.
    */
   public void registThermalScenarioCallback(IScenarioCallback callback) throws RemoteException;

   /**
    * The event code and the listener binder are sent in that order, and the boolean the service
    * writes back is returned.
    */
   public boolean registerHyperTaskActionCallback(int event,IMultiTaskActionListener listener)throws RemoteException;

   public boolean unregisterHyperTaskActionCallback(int event,IMultiTaskActionListener listener) throws RemoteException;

   public void setTimeout(boolean b)throws RemoteException;

   public boolean getTimeout()throws RemoteException;

   /**
    * One-way call: the Proxy sends it with FLAG_ONEWAY and no reply Parcel, so it returns without
    * waiting and no remote exception reaches the caller.
    */
   public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException;

   public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException;

   /**
    * One-way; the int type travels unchanged, and SmartPowerManager.transitionAnimateTypeToString
    * gives names for the codes 101 and 102.
    */
   public void onTransitionAnimateStart(int type) throws RemoteException;

   public void onTransitionAnimateEnd(int type) throws RemoteException;

   public void onFlingEnd() throws RemoteException;

   /**
    * One-way, like onFlingEnd; only the boolean follows the token.
    */
   public void updateFlingStatus(boolean isFling) throws RemoteException;

   /**
    * Two-way query; the reply carries a status header followed by one boolean.
    */
   public boolean isMiFlingEnable() throws RemoteException;

   /**
    * Service-side base class: a concrete service extends it and implements the interface methods,
    * and incoming calls arrive in onTransact.
    */
   public abstract static class Stub extends Binder implements ISmartPowerManager {

      public Stub() {
         // Attaching this object under the descriptor lets queryLocalInterface in asInterface hand
         // it straight to callers in the same process, so those calls skip Parcel marshalling.
         this.attachInterface(this, "miui.smartpower.ISmartPowerManager");
      }

      /**
       * A null binder yields null. A binder whose local interface is this type is cast and used
       * directly. Any other binder, such as one from another process, is wrapped in a new Proxy on
       * every call.
       */
      public static ISmartPowerManager asInterface(IBinder iBinder) {
         if (iBinder == null) {
            return null;
         } else {
            IInterface iInterface = iBinder.queryLocalInterface("miui.smartpower.ISmartPowerManager");
            return iInterface != null && iInterface instanceof ISmartPowerManager ? (ISmartPowerManager)iInterface : new Proxy(iBinder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public String getTransactionName(int transactionId) {
         return getDefaultTransactionName(transactionId);
      }

      /**
       * Maps transaction codes 1 to 12 to method names, for example 4 gives "setTimeout"; any
       * other code yields null.
       */
      public static String getDefaultTransactionName(int transactionId) {
         return switch (transactionId) {
            case 1 -> "registThermalScenarioCallback";
            case 2 -> "registerHyperTaskActionCallback";
            case 3 -> "unregisterHyperTaskActionCallback";
            case 4 -> "setTimeout";
            case 5 -> "getTimeout";
            case 6 -> "onMultiTaskActionStart";
            case 7 -> "onMultiTaskActionEnd";
            case 8 -> "onTransitionAnimateStart";
            case 9 -> "onTransitionAnimateEnd";
            case 10 -> "onFlingEnd";
            case 11 -> "updateFlingStatus";
            case 12 -> "isMiFlingEnable";
            default -> null;
         };
      }

      public int getMaxTransactionId() {
         return 11;
      }

      /**
       * Decodes one incoming call: the code selects the method, and arguments are read in the
       * order the Proxy wrote them. Returning true tells Binder the code was handled.
       */
      public boolean onTransact(int transactionId, Parcel data, Parcel reply, int flags) throws RemoteException {
         String descriptor = "miui.smartpower.ISmartPowerManager";
         // Only user-call codes carry an interface token; system codes such as
         // INTERFACE_TRANSACTION are sent without one, so checking them would fail.
         if (transactionId >= IBinder.FIRST_CALL_TRANSACTION && transactionId <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
         }

         // Answers a descriptor query with the interface name so a peer can learn what this binder
         // implements.
         if (transactionId == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
         } else {
            boolean returnValue;
            switch (transactionId) {
               case TRANSACTION_registThermalScenarioCallback: {
                  IScenarioCallback callback = IScenarioCallback.Stub.asInterface(data.readStrongBinder());
                  // Throws if bytes remain after the expected arguments, which catches a caller
                  // that wrote a different argument list.
                  data.enforceNoDataAvail();
                  registThermalScenarioCallback(callback);
                  // Writes the no-exception status header that the Proxy's readException consumes;
                  // the Proxy reads this header before any result.
                  reply.writeNoException();
                  break;
               }
               case TRANSACTION_registerHyperTaskActionCallback: {
                  int event = data.readInt();
                  IMultiTaskActionListener listener = IMultiTaskActionListener.Stub.asInterface(data.readStrongBinder());
                  data.enforceNoDataAvail();

                  returnValue = registerHyperTaskActionCallback(event,listener);

                  reply.writeNoException();

                  // Written after the status header, matching the Proxy's
                  // readException-then-readBoolean order.
                  reply.writeBoolean(returnValue);
                  break;
               }
               case TRANSACTION_unregisterHyperTaskActionCallback: {
                  int event = data.readInt();
                  IMultiTaskActionListener listener = IMultiTaskActionListener.Stub.asInterface(data.readStrongBinder());
                  data.enforceNoDataAvail();

                  returnValue = unregisterHyperTaskActionCallback(event,listener);

                  reply.writeNoException();

                  reply.writeBoolean(returnValue);
                  break;
               }
               case TRANSACTION_setTimeout:
                  boolean timeout = data.readBoolean();
                  data.enforceNoDataAvail();
                  setTimeout(timeout);
                  reply.writeNoException();
                  break;
               case TRANSACTION_getTimeout: {
                  // No arguments follow the token, so nothing is read before the call.
                  boolean result = getTimeout();
                  reply.writeNoException();
                  reply.writeBoolean(result);
                  break;
               }

               // One-way codes from here on: the caller sent no reply Parcel, so nothing is
               // written to reply.
               case TRANSACTION_onMultiTaskActionStart: {
                  // readTypedObject reads a presence marker first, so an ActionInfo sent as null
                  // by writeTypedObject arrives here as null.
                  MultiTaskActionManager.ActionInfo actionInfo = data.readTypedObject(MultiTaskActionManager.ActionInfo.CREATOR);
                  data.enforceNoDataAvail();
                  this.onMultiTaskActionStart(actionInfo);
                  break;
               }
               case TRANSACTION_onMultiTaskActionEnd:
                  MultiTaskActionManager.ActionInfo actionInfo = data.readTypedObject(MultiTaskActionManager.ActionInfo.CREATOR);
                  data.enforceNoDataAvail();
                  this.onMultiTaskActionEnd(actionInfo);
                  break;
               case TRANSACTION_onTransitionAnimateStart: {
                  int type = data.readInt();
                  data.enforceNoDataAvail();
                  this.onTransitionAnimateStart(type);
                  break;
               }
               case TRANSACTION_onTransitionAnimateEnd: {
                  int type = data.readInt();
                  data.enforceNoDataAvail();
                  this.onTransitionAnimateEnd(type);
                  break;
               }
               case TRANSACTION_onFlingEnd:
                  this.onFlingEnd();
                  break;
               case TRANSACTION_updateFlingStatus:
                  boolean isFling = data.readBoolean();
                  data.enforceNoDataAvail();
                  this.updateFlingStatus(isFling);
                  break;
               case TRANSACTION_isMiFlingEnable: {
                  boolean result = this.isMiFlingEnable();
                  reply.writeNoException();
                  reply.writeBoolean(result);
                  break;
               }
               // Codes not listed here, including system requests such as dump, fall through to
               // Binder's default handling.
               default:
                  return super.onTransact(transactionId, data, reply, flags);
            }

            return true;
         }
      }

      /**
       * Transaction codes shared by Stub and Proxy. They start at 1, which equals
       * IBinder.FIRST_CALL_TRANSACTION, and must match on both ends of the connection.
       */
      static final int TRANSACTION_registThermalScenarioCallback = 1;
      static final int TRANSACTION_registerHyperTaskActionCallback = 2;
      static final int TRANSACTION_unregisterHyperTaskActionCallback = 3;
      static final int TRANSACTION_setTimeout = 4;
      static final int TRANSACTION_getTimeout = 5;
      static final int TRANSACTION_onMultiTaskActionStart = 6;
      static final int TRANSACTION_isMiFlingEnable = 12;
      static final int TRANSACTION_updateFlingStatus = 11;
      static final int TRANSACTION_onTransitionAnimateEnd = 9;
      static final int TRANSACTION_onTransitionAnimateStart = 8;
      static final int TRANSACTION_onMultiTaskActionEnd = 7;
      static final int TRANSACTION_onFlingEnd = 10;
      /**
       * Client-side wrapper around a remote binder. Each method builds a fresh request Parcel and,
       * for two-way codes, blocks in transact until the reply arrives. Parcels are recycled in
       * finally, so they go back to the pool even when transact throws.
       */
      private static class Proxy implements ISmartPowerManager {
         /**
          * Binder of the remote service; every request goes through it, and asBinder returns it.
          */
         private IBinder mRemote;

         Proxy(IBinder iBinder) {
            this.mRemote = iBinder;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "miui.smartpower.ISmartPowerManager";
         }

         /**
          * Writes the event code and then the listener, the order the Stub reads them. It returns
          * the service's boolean, or throws if the service reported an exception.
          */
         public boolean registerHyperTaskActionCallback(int event, IMultiTaskActionListener callback) throws RemoteException {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            boolean _status = false;
            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeInt(event);
               // writeStrongInterface writes the listener's binder, or null for a null listener,
               // so the service can call back into this process.
               _data.writeStrongInterface(callback);
               this.mRemote.transact(TRANSACTION_registerHyperTaskActionCallback, _data, _reply, 0);
               // Rethrows locally any exception the service recorded in the reply header; it has
               // to run before the result is read, since the header comes first.
               _reply.readException();
               _status = _reply.readBoolean();
            } finally {

               _reply.recycle();

               _data.recycle();
            }
            return _status;
         }


         //反注册
         public boolean unregisterHyperTaskActionCallback(int event, IMultiTaskActionListener callback) throws RemoteException {
            // Same wire layout as registration, sent under transaction code 3.
            Parcel _data = Parcel.obtain(this.asBinder());
            Parcel _reply = Parcel.obtain();
            boolean _status = false;
            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeInt(event);
               _data.writeStrongInterface(callback);
               this.mRemote.transact(TRANSACTION_unregisterHyperTaskActionCallback, _data, _reply, 0);
               _reply.readException();
               _status = _reply.readBoolean();
            } finally {

               _reply.recycle();

               _data.recycle();
            }
            return _status;
         }

         public void registThermalScenarioCallback(IScenarioCallback listener) throws RemoteException {

            Parcel _data = Parcel.obtain(this.asBinder());
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeStrongInterface(listener);
               this.mRemote.transact(TRANSACTION_registThermalScenarioCallback, _data, _reply, 0);
               _reply.readException();
            } finally {

               _reply.recycle();

               _data.recycle();
            }
         }
         /**
          * Two-way even though nothing is returned, so the caller blocks until the service has
          * handled the flag.
          */
         public void setTimeout(boolean b) throws RemoteException {

            Parcel _data = Parcel.obtain(this.asBinder());
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeBoolean(b);
               this.mRemote.transact(TRANSACTION_setTimeout, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         /**
          * Sends only the token. The false default is returned only if the service itself wrote
          * false, because a reported error throws before _status is assigned.
          */
         public boolean getTimeout() throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());
            Parcel _reply = Parcel.obtain();
            boolean _status=false;
            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");

               this.mRemote.transact(TRANSACTION_getTimeout, _data, _reply, 0);
               _reply.readException();
               _status = _reply.readBoolean();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
            return _status;
         }

         /**
          * Passing a null reply with FLAG_ONEWAY makes transact return once the request is queued,
          * so service-side exceptions never surface here.
          */
         public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               // Flag 0 writes the ActionInfo with no special parcelable flags; a null value is
               // sent as a marker only.
               _data.writeTypedObject(actionInfo, 0);
               this.mRemote.transact(TRANSACTION_onMultiTaskActionStart, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeTypedObject(actionInfo, 0);
               this.mRemote.transact(TRANSACTION_onMultiTaskActionEnd, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public void onTransitionAnimateStart(int animateType) throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeInt(animateType);
               this.mRemote.transact(TRANSACTION_onTransitionAnimateStart, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public void onTransitionAnimateEnd(int animateType) throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeInt(animateType);
               this.mRemote.transact(TRANSACTION_onTransitionAnimateEnd, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         /**
          * Only the token is sent; the Stub reads nothing further for this code.
          */
         public void onFlingEnd() throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               this.mRemote.transact(TRANSACTION_onFlingEnd, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public void updateFlingStatus(boolean isFling) throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               _data.writeBoolean(isFling);
               this.mRemote.transact(TRANSACTION_updateFlingStatus, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }
         }
         /**
          * Two-way query with no arguments; the result follows the status header in the reply.
          */
         public boolean isMiFlingEnable() throws RemoteException {
            Parcel _data = Parcel.obtain(this.asBinder());
            Parcel _reply = Parcel.obtain();
            boolean _status = false;

            try {
               _data.writeInterfaceToken("miui.smartpower.ISmartPowerManager");
               this.mRemote.transact(TRANSACTION_isMiFlingEnable, _data, _reply, 0);
               _reply.readException();
               _status = _reply.readBoolean();
            } finally {
               _reply.recycle();

               _data.recycle();
            }

            return _status;
         }


      }
   }
    /**
     * No-op implementation: void methods do nothing and every boolean method returns false.
     * asBinder returns null, so it has no binder to hand to another process.
     */
    public static class Default implements ISmartPowerManager {
        public boolean registerHyperTaskActionCallback(int event, IMultiTaskActionListener callback) throws RemoteException {
            return false;
        }
        public boolean unregisterHyperTaskActionCallback(int event, IMultiTaskActionListener callback) throws RemoteException {
            return false;
        }
        public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException {
        }

        public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException {
        }

        public void onTransitionAnimateStart(int animateType) throws RemoteException {
        }

        public void onTransitionAnimateEnd(int animateType) throws RemoteException {
        }

        public void onFlingEnd() throws RemoteException {
        }

        public void updateFlingStatus(boolean isFling) throws RemoteException {
        }

        public void registThermalScenarioCallback(IScenarioCallback iScenarioCallback) throws RemoteException{}
        public void setTimeout(boolean b)throws RemoteException{}
        public boolean getTimeout()throws RemoteException{return false;}
        public boolean isMiFlingEnable() throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
