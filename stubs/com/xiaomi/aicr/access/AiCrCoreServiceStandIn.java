package com.xiaomi.aicr.access;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.aicr.constant.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AI core app's bound service (com.xiaomi.aicr/.access.AiCrCoreService), which is
 * not on this machine. It answers the library's IAiCrCoreService proxy over the same binder
 * transactions: getPluginBinder (1) hands out the plugin binder registered under its interface
 * name with Status OK, or no binder with Status UNSUPPORTED_CAPABILITY; releaseConnect (2);
 * isSupport (3).
 */
public class AiCrCoreServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.xiaomi.aicr.IAiCrCoreService";
    private final Map<String, IBinder> mPlugins = new HashMap<>();

    public AiCrCoreServiceStandIn() {
        mPlugins.put("com.xiaomi.aicr.plugin.IImageSegmentService", new ImageSegmentServiceStandIn());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: {
                data.readStrongBinder(); // the manager's ICoreServiceCallback
                data.readString();
                String pluginName = data.readString();
                data.readString(); // version
                IBinder plugin = mPlugins.get(pluginName);
                Bundle result = new Bundle();
                result.putInt("Status", plugin != null ? Constants.STATUS_DEFINE.OK.ordinal()
                        : Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
                reply.writeNoException();
                reply.writeStrongBinder(plugin);
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
                return true;
            }
            case 2:
                data.readString();
                reply.writeNoException();
                return true;
            case 3: {
                String name = data.readString();
                reply.writeNoException();
                reply.writeInt(mPlugins.containsKey(name) ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
