/*
 * Client-side wrapper over an IMiuiCarManager binder interface, which is passed in with a Context
 * at construction. Each public method forwards its arguments to the same-named call on that
 * service and returns its result; injectInputEvent sends a copy of its event instead. No method
 * keeps state of its own. A RemoteException from any call is turned into an unchecked exception by
 * rethrowFromSystemServer, so callers face no checked exceptions. The public constants are plain
 * values and no method here checks them.
 */
package miui.car;

import android.app.ActivityManager;
import android.app.ITaskStackListener;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.view.IDisplayWindowListener;
import android.view.InputEvent;

import java.util.List;

public class MiuiCarManager {
    public static final String SERVICE_NAME = "MiuiCarService";

    public static final String THIRD_APP_PACKAGE_NAME = "THIRD_APP_PACKAGE_NAME";
    public static final String VIRTUAL_DISPLAY_ROTATION = "VIRTUAL_DISPLAY_ROTATION";

    public static final String NCM_NETWORK_STATUS = "NCM_NETWORK_STATUS";

    /**
     * NCM network status pair: 0 for disconnected, 1 for connected.
     */
    public static final int NCM_NETWORK_DISCONNECTED = 0;
    public static final int NCM_NETWORK_CONNECTED = 1;

    /**
     * Casting states run from 1 to 5 with no zero entry. setCastingState passes any int through
     * and getCastingState returns whatever the service reports, so code switching on these values
     * needs a default branch.
     */
    public static final int CASTING_STATE_ENABLED = 1;
    public static final int CASTING_STATE_CONNECTED = 2;
    public static final int CASTING_STATE_STARTED = 3;
    public static final int CASTING_STATE_STOPED = 4;
    public static final int CASTING_STATE_DISABLED = 5;

    /**
     * Broadcast action strings, each prefixed with this class's fully qualified name.
     */
    public static final String ACTION_MI_CARLINK_STATUS_CHANGED = "miui.car.MiuiCarManager.MI_CARLINK_STATUS_CHANGED";
    public static final String ACTION_MI_CARLINK_ROTATION_CHANGED = "miui.car.MiuiCarManager.MI_CARLINK_ROTATION_CHANGED";
    public static final String ACTION_MI_CARLINK_THIRD_APP_PROCESS_DIED = "miui.car.MiuiCarManager.MI_CARLINK_THIRD_APP_PROCESS_DIED";

    private Context mContext;
    /**
     * Binder proxy supplied by the creator; it is never null-checked, so a null service makes
     * every method throw NullPointerException.
     */
    private IMiuiCarManager mService;

    public MiuiCarManager(Context mContext, IMiuiCarManager mService) {
        this.mContext = mContext;
        this.mService = mService;
    }

    /**
     * Precondition: the event must still be valid, since copy() reads it. The finally block
     * recycles it even when the remote call throws, so the caller must drop its reference whether
     * the call returns or throws.
     */
    public boolean injectInputEvent(InputEvent event, int mode, int topDisplayId) {
        try {
            // a copy is sent to the service; the caller's event is recycled here
            return mService.injectInputEvent(event.copy(), mode, topDisplayId);
        } catch (RemoteException ex) {
            // rethrowFromSystemServer converts the checked RemoteException into an unchecked one,
            // and the throw keeps the compiler satisfied on this path; every method below uses the
            // same pattern.
            throw ex.rethrowFromSystemServer();
        } finally {
            event.recycle();
        }
    }

    public void setVirtualDisplayId(int virtualDisplayId) {
        try {
            mService.setVirtualDisplayId(virtualDisplayId);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * The list is forwarded without a null or empty check; the service decides how to treat such
     * input.
     */
    public void addThirdCastAppSet(List<String> allAppPackageName) {
        try {
            mService.addThirdCastAppSet(allAppPackageName);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void cleanThirdCastAppSet() {
        try {
            mService.cleanThirdCastAppSet();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void enableImsForDisplayId(int displayId, boolean isEnable) {
        try {
            mService.enableImsForDisplayId(displayId, isEnable);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void setRotationMonitorEnabled(boolean status) {
        try {
            mService.setRotationMonitorEnabled(status);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void setCastingState(int status) {
        try {
            mService.setCastingState(status);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public boolean isWifiApEnabled() {
        try {
            return mService.isWifiApEnabled();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public int getCastingState() {
        try {
            return mService.getCastingState();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Generic command channels: ids and payloads are opaque ints, forwarded without validation,
     * and the reply is returned unchanged.
     */
    public int doIntCommand(int commandId, int data) {
        try {
            return mService.doIntCommand(commandId, data);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public boolean doBooleanCommand(int commandId, int param) {
        try {
            return mService.doBooleanCommand(commandId, param);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void startVirtualCameraService() {
        try {
            mService.startVirtualCameraService();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void stopVirtualCameraService() {
        try {
            mService.stopVirtualCameraService();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public boolean isVirtualCameraServiceReady() {
        try {
            return mService.isVirtualCameraServiceReady();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Width, height and frame rate are forwarded as given with no range check here; the boolean
     * comes from the service.
     */
    public boolean setVirtualCameraConfig(int width, int height, double frameRate) {
        try {
            return mService.setVirtualCameraConfig(width, height, frameRate);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public boolean connectVirtualCamera() {
        try {
            return mService.connectVirtualCamera();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public boolean disconnectVirtualCamera() {
        try {
            return mService.disconnectVirtualCamera();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * frameSize travels as its own argument, separate from frameData.length, and this method does
     * not compare the two.
     */
    public boolean onFrameData(byte[] frameData, int frameSize) {
        try {
            return mService.onFrameData(frameData, frameSize);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Returns the service's int result for the write, unchanged.
     */
    public int setSystemProperty(String key, String value) {
        try {
            return mService.setSystemProperty(key, value);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void addBleCustomConfig(String deviceId, ParcelUuid uuid) {
        try {
            mService.addBleCustomConfig(deviceId, uuid);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void clearBleCustomConfig() {
        try {
            mService.clearBleCustomConfig();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Register and unregister take the same callback object. This class keeps no list of
     * callbacks, so pairing each register with an unregister is up to the caller.
     */
    public void registerSecureChangedListener(ISecureChangedCallback callBack) {
        try {
            mService.registerSecureChangedListener(callBack);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void unRegisterSecureChangedListener(ISecureChangedCallback callBack) {
        try {
            mService.unRegisterSecureChangedListener(callBack);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * defaultValue is sent to the service as well, so the choice of it for an unset key is made
     * remotely, not in this method.
     */
    public String getSystemProperty(String key, String defaultValue) {
        try {
            return mService.getSystemProperty(key, defaultValue);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void setAppWindowCastWhiteList(Bundle bundle) {
        try {
            mService.setAppWindowCastWhiteList(bundle);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public Bundle getAppWindowCastWhiteList() {
        try {
            return mService.getAppWindowCastWhiteList();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * The int[] reply is returned straight from the service, and operation is forwarded unchecked.
     */
    public int[] registerDisplayWindowListener(IDisplayWindowListener listener, int operation) {
        try {
            return mService.registerDisplayWindowListener(listener, operation);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    public void registerTaskStackListener(ITaskStackListener taskStackListener, int operation) {
        try {
            mService.registerTaskStackListener(taskStackListener, operation);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * The four query options are forwarded in order, with maxNum passed through unchecked; the
     * list is whatever the service returns.
     */
    public List<ActivityManager.RunningTaskInfo> getTasks(int maxNum, boolean filterOnlyVisibleRecents,
                                                          boolean keepIntentExtra, int displayId) {
        try {
            return mService.getTasks(maxNum, filterOnlyVisibleRecents, keepIntentExtra, displayId);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Bundle in, Bundle out: this method neither reads nor checks the contents of either bundle.
     */
    public Bundle doCarWithCommand(Bundle bundle) {
        try {
            return mService.doCarWithCommand(bundle);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }
}
