/*
 * Client side of a Binder interface to a core service. asInterface turns a raw IBinder into either
 * the in-process object or a Proxy. Each Proxy method writes the descriptor token and its
 * arguments into a Parcel, calls transact with a fixed code (getPluginBinder 1, releaseConnect 2,
 * isSupport 3) and unpacks the reply. Both sides must agree on codes, token and argument order.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAiCrCoreService extends IInterface {
  public static abstract class Stub extends Binder implements IAiCrCoreService {
    public static class Proxy implements IAiCrCoreService {
      public IBinder mRemote;
      
      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      /**
       * Sends the callback as a strong binder, then the three strings. It reads back the returned
       * binder and then a presence flag. When the flag is non-zero, the service's bundle is read
       * into the caller's result object, so result acts as an output parameter and must be
       * non-null in that case.
       */
      public IBinder getPluginBinder(ICoreServiceCallback callback, String first, String second, String third, Bundle result) throws RemoteException {
        IBinder iBinder;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.xiaomi.aicr.IAiCrCoreService");
          data.writeStrongInterface(callback);
          data.writeString(first);
          data.writeString(second);
          data.writeString(third);
          this.mRemote.transact(1, data, reply, 0);
          // readException rethrows on this side any exception the service reported, before any
          // result is read.
          reply.readException();
          iBinder = reply.readStrongBinder();
          if (reply.readInt() != 0)
            result.readFromParcel(reply); 
          return iBinder;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void releaseConnect(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.xiaomi.aicr.IAiCrCoreService");
          data.writeString(name);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public boolean isSupport(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.xiaomi.aicr.IAiCrCoreService");
          data.writeString(name);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          // The boolean travels as an int, so any non-zero value means true.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    public static IAiCrCoreService asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      // queryLocalInterface yields an object only when the binder lives in this process under this
      // descriptor; otherwise calls go through a Proxy.
      IInterface iInterface = binder.queryLocalInterface("com.xiaomi.aicr.IAiCrCoreService");
      if (iInterface != null && iInterface instanceof IAiCrCoreService)
        return (IAiCrCoreService)iInterface; 
      return new Proxy(binder);
    }
  }
  
  IBinder getPluginBinder(ICoreServiceCallback callback, String first, String second, String third, Bundle result) throws RemoteException;
  
  boolean isSupport(String name) throws RemoteException;
  
  void releaseConnect(String name) throws RemoteException;
}
