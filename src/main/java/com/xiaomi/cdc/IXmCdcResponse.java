package com.xiaomi.cdc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * AIDL callback that requestCdcDataAsync hands to the "xm.radio.cdc" service, which answers the
 * requested data through it. Nothing in the first commit shows the answer's methods, so this
 * holds only what its callers use: the binder and asInterface.
 */
public interface IXmCdcResponse extends IInterface {
    String DESCRIPTOR = "com.xiaomi.cdc.IXmCdcResponse";

    abstract class Stub extends Binder implements IXmCdcResponse {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXmCdcResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IXmCdcResponse) {
                return (IXmCdcResponse) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IXmCdcResponse {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
