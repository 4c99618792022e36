/*
 * Manages the app's binding to the share service and forwards the presenter's calls to it. bind
 * starts the connection, and the ServiceConnection stores the interface and notifies the callback
 * on connect and disconnect. Every forwarded call goes through one helper that logs and drops it
 * when the service is absent or the call throws.
 */
package com.miui.mishare.app.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.miui.mishare.IMiShareDiscoverCallback;
import com.miui.mishare.IMiShareService;
import com.miui.mishare.IMiShareStateListener;
import com.miui.mishare.IMiShareTaskStateListener;
import com.miui.mishare.IOneHopSendCallback;
import com.miui.mishare.MiShareTask;
import com.miui.mishare.app.model2.MiShareDevice;

import java.util.List;

/**
 * The share view's connection to the share app's service (com.miui.mishare.connectivity): binds it,
 * tells the presenter when it is bound and unbound, and passes the presenter's calls on. Calls made
 * while the service is not bound are logged and dropped.
 */
public class MiShareGalleryConnectivity {
    private static final String TAG = "MiShareGalleryConnectivity";
    public static final String SERVICE_PACKAGE = "com.miui.mishare.connectivity";
    public static final String SERVICE_CLASS = "com.miui.mishare.connectivity.MiShareService";
    public static final String ACTION_BIND = "com.miui.mishare.action.BIND_SERVICE";

    public interface ServiceBindCallBack {
        void onServiceBound();

        void onServiceUnBound();
    }

    public final Context mContext;
    public IMiShareService mService;
    public ServiceBindCallBack mCallBack;
    /**
     * True from the moment bindService accepts the request until unbind. It blocks a second bind
     * while mService may still be null.
     */
    public boolean mBinding;

    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is set only here, so calls made between bind and this callback are dropped
            // by call.
            mService = IMiShareService.Stub.asInterface(service);
            if (mCallBack != null) {
                mCallBack.onServiceBound();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            if (mCallBack != null) {
                mCallBack.onServiceUnBound();
            }
        }
    };

    public MiShareGalleryConnectivity(Context context) {
        mContext = context;
    }

    /**
     * The callback is replaced even when a bind is already pending, so a later bind redirects
     * notifications without binding again.
     */
    public void bind(ServiceBindCallBack callBack) {
        mCallBack = callBack;
        if (mBinding) {
            return;
        }
        Intent intent = new Intent(ACTION_BIND);
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        try {
            // bindService returns false when the component cannot be found. A SecurityException
            // leaves mBinding false, so a later bind tries again.
            mBinding = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind service failed", e);
        }
        if (!mBinding) {
            Log.e(TAG, "share service not found");
        }
    }

    /**
     * unbindService does not invoke onServiceDisconnected, so mService is cleared here and the
     * callback is not told of the unbinding.
     */
    public void unbind() {
        if (mBinding) {
            mBinding = false;
            mContext.unbindService(mConnection);
        }
        mService = null;
    }

    public boolean checkServiceBound() {
        return mService != null;
    }

    /**
     * Returns 1 both when no service is bound and when the call fails, so a caller cannot tell
     * these apart from a service that reports 1.
     */
    public int getServiceState() {
        if (mService == null) {
            return 1;
        }
        try {
            return mService.getServiceState();
        } catch (RemoteException e) {
            Log.e(TAG, "getServiceState", e);
            return 1;
        }
    }

    private interface Call {
        void run(IMiShareService service) throws RemoteException;
    }

    /**
     * Reads mService once into a local, so a disconnect between the null check and the call cannot
     * null it mid-call. It returns false when unbound or on any remote or runtime failure, such as
     * an exception the service rethrew; only startDiscoverWithIntent passes that result on.
     */
    private boolean call(String what, Call call) {
        IMiShareService service = mService;
        if (service == null) {
            Log.w(TAG, what + ": service not bound");
            return false;
        }
        try {
            call.run(service);
            return true;
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, what + " failed", e);
            return false;
        }
    }

    public void registerStateListener(IMiShareStateListener listener) {
        call("registerStateListener", s -> s.registerStateListener(listener));
    }

    public void unregisterStateListener(IMiShareStateListener listener) {
        call("unregisterStateListener", s -> s.unregisterStateListener(listener));
    }

    public boolean startDiscoverWithIntent(IMiShareDiscoverCallback callback, Intent intent) {
        return call("startDiscover", s -> s.discoverWithIntent(callback, intent));
    }

    public void stopDiscover(IMiShareDiscoverCallback callback) {
        call("stopDiscover", s -> s.stopDiscover(callback));
    }

    public void sendData(MiShareTask task, boolean isOneHop) {
        call("send", s -> s.send(task, isOneHop));
    }

    /**
     * The cancel task carries only the device and its taskId; clipData stays null and count stays
     * 0.
     */
    public void cancel(MiShareDevice device) {
        MiShareTask task = new MiShareTask();
        task.device = device.remoteDevice;
        task.taskId = device.taskId;
        call("cancel", s -> s.cancel(task));
    }

    public void registerTaskStateListener(IMiShareTaskStateListener listener) {
        call("registerTaskStateListener", s -> s.registerTaskStateListener(listener));
    }

    public void unregisterTaskStateListener(IMiShareTaskStateListener listener) {
        call("unregisterTaskStateListener", s -> s.unregisterTaskStateListener(listener));
    }

    public void registerOneHopSendCallback(IOneHopSendCallback callback) {
        call("registerOneHopSendCallback", s -> s.registerOneHopSendCallback(callback));
    }

    public void unregisterOneHopSendCallback(IOneHopSendCallback callback) {
        call("unregisterOneHopSendCallback", s -> s.unregisterOneHopSendCallback(callback));
    }

    public void notifyCancelSendByGallery() {
        call("notifyCancelSendByGallery", IMiShareService::notifyCancelSendByGallery);
    }

    public void sendPreviewFiles(List<Uri> files) {
        call("sendPreviewFiles", s -> s.sendPreviewFiles(files));
    }
}
