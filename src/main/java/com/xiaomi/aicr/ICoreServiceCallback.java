/*
 * Receiving side of a callback interface. A subclass of Stub implements onDownload and speed, and
 * onTransact checks the descriptor token, then unpacks transaction 1 or 2 and invokes the matching
 * method.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreServiceCallback extends IInterface {
  public static abstract class Stub extends Binder implements ICoreServiceCallback {
    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object directly to callers
      // in the same process.
      attachInterface(this, "com.xiaomi.aicr.ICoreServiceCallback");
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
        data.enforceInterface("com.xiaomi.aicr.ICoreServiceCallback"); 
      switch (code) {
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString("com.xiaomi.aicr.ICoreServiceCallback");
          return true;
        case 1:
          onDownload(data.readStrongBinder());
          return true;
        case 2:
          // Java evaluates arguments left to right, so the string is read before the long,
          // matching the order the sender wrote them.
          speed(data.readString(), data.readLong());
          return true;
      } 
      return super.onTransact(code, data, reply, flags);
    }
    
    public IBinder asBinder() {
      return this;
    }
  }
  
  void onDownload(IBinder binder) throws RemoteException;
  
  void speed(String name, long value) throws RemoteException;
}
