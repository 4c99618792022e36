/*
 * Borrows private state from a PermissionControllerManager through reflection and uses it to send
 * one-time permission session timeouts to a separately resolved permission controller service. The
 * static fields take the manager's timeouts, shared connection cache and lock when the class
 * loads. init must run before notifyOneTimeSessionTimeout, which uses mHandler, mContext and
 * mRemoteService. A connection is taken from the shared cache, or created and cached, then kept in
 * mMiuiRemoteService so later calls skip the lookup. When no service resolves, the timeout goes
 * through the manager's own connection instead.
 */
package android.permission;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManagerStub;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.android.internal.infra.ServiceConnector;

import miui.util.ReflectionUtils;

public class MutablePermissionControllerManagerImpl extends MutablePermissionControllerManagerStub {

    private static final String TAG = "PermissionControllerMgr";
    private static final long REQUEST_TIMEOUT_MILLIS = ReflectionUtils.tryGetStaticObjectField(
            PermissionControllerManager.class, "REQUEST_TIMEOUT_MILLIS", long.class).get();
    private static final long UNBIND_TIMEOUT_MILLIS = ReflectionUtils.tryGetStaticObjectField(
            PermissionControllerManager.class, "UNBIND_TIMEOUT_MILLIS", long.class).get();

    // Pair.first => userId, Pair.second => thread
    private static final ArrayMap<Pair<Integer, Thread>, ServiceConnector<IPermissionController>>
            sRemoteServices = ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "sRemoteServices", ArrayMap.class).get();

    /**
     * The manager's own static lock object, held here around every read and write of
     * sRemoteServices.
     */
    private static final Object sLock = ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "sLock", Object.class).get();

    private Context mContext;
    private ServiceConnector<IPermissionController> mMiuiRemoteService = null;
    private Handler mHandler;
    private ServiceConnector<IPermissionController> mRemoteService;


    /**
     * Copies the references the given manager holds at call time; a manager that later replaces
     * these fields does not update this instance.
     */
    public void init(PermissionControllerManager controllerManager) {
        mHandler = ReflectionUtils.tryGetObjectField(controllerManager, "mHandler", Handler.class).get();
        mContext = ReflectionUtils.tryGetObjectField(controllerManager, "mContext", Context.class).get();
        mRemoteService = ReflectionUtils.tryGetObjectField(controllerManager, "mRemoteService",
                ServiceConnector.class).get();
    }

    /**
     * Returns false for every input and changes no state.
     */
    public boolean notifyMiuiOneTimePermissionSessionTimeout(String packageName, final int uid) {
        return false;
    }

    private void notifyOneTimeSessionTimeout(String packageName, final int uid) {
        synchronized (sLock) {
            if (mMiuiRemoteService == null) {
                // Binding to MiuiController
                int userId = -1;
                // The key pairs a fixed user id of -1 with the handler's looper thread, so all
                // calls from that thread share one cache entry.
                Pair<Integer, Thread> key = new Pair<>(userId, mHandler.getLooper().getThread());
                ServiceConnector<IPermissionController> newConnection = sRemoteServices.get(key);
                if (newConnection == null) {
                    Intent intent = new Intent(PermissionControllerService.SERVICE_INTERFACE);
                    // Resolution is limited to the package that PackageManagerStub reports for the
                    // one-time manager.
                    intent.setPackage(PackageManagerStub.get().getOneTimeManagerPackageName(mContext));
                    ResolveInfo resolveInfo = mContext.getPackageManager().resolveService(intent, 0);
                    if (resolveInfo == null) {
                        Log.e(TAG, "AuthManager has not been installed yet");
                        // The timeout is still delivered, through the manager's existing
                        // connection. mMiuiRemoteService stays null, so the next call tries
                        // resolution again.
                        mRemoteService.run(
                                s -> s.notifyOneTimePermissionSessionTimeout(packageName, uid));
                        return;
                    }

                    Application app = ActivityThread.currentApplication();

                    // Binds to the resolved component for mContext's user, runs jobs on this
                    // instance's mHandler and reuses the manager's request and unbind timeouts.
                    newConnection =
                            new ServiceConnector.Impl<IPermissionController>(app,
                                    new Intent(
                                            PermissionControllerService.SERVICE_INTERFACE)
                                            .setComponent(resolveInfo.getComponentInfo()
                                                    .getComponentName()),
                                    0, mContext.getUserId(), IPermissionController.Stub::asInterface) {
                                @Override
                                protected Handler getJobHandler() {
                                    return MutablePermissionControllerManagerImpl.this.mHandler;
                                }

                                @Override
                                protected long getRequestTimeoutMs() {
                                    return REQUEST_TIMEOUT_MILLIS;
                                }

                                @Override
                                protected long getAutoDisconnectTimeoutMs() {
                                    return UNBIND_TIMEOUT_MILLIS;
                                }
                            };
                    // Once cached, later calls with the same key reuse this connection instead of
                    // building another one.
                    sRemoteServices.put(key, newConnection);
                }
                mMiuiRemoteService = newConnection;
            }
        }
        // Runs outside the lock; if init was not called, mHandler is null and the code above
        // throws before reaching this line.
        mMiuiRemoteService.run(s -> {
            s.notifyOneTimePermissionSessionTimeout(packageName, uid);
        });
    }
}
