/*
 * Declares the car cast service's calls on an abstract Binder whose constructor attaches it under
 * DESCRIPTOR, which is what lets asInterface find it.
 */
package miui.car;

import android.app.ActivityManager;
import android.app.ITaskStackListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.view.IDisplayWindowListener;
import android.view.InputEvent;
import java.util.List;

/**
 * Stand-in for the vendor's AIDL interface IMiuiCarManager (the vendor's car (cast) service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMiuiCarManager extends IInterface {
    boolean injectInputEvent(InputEvent event, int mode, int topDisplayId) throws RemoteException;
    void setVirtualDisplayId(int virtualDisplayId) throws RemoteException;
    void addThirdCastAppSet(List<String> allAppPackageName) throws RemoteException;
    void cleanThirdCastAppSet() throws RemoteException;
    void enableImsForDisplayId(int displayId, boolean isEnable) throws RemoteException;
    void setRotationMonitorEnabled(boolean status) throws RemoteException;
    void setCastingState(int status) throws RemoteException;
    boolean isWifiApEnabled() throws RemoteException;
    int getCastingState() throws RemoteException;
    int doIntCommand(int commandId, int data) throws RemoteException;
    boolean doBooleanCommand(int commandId, int param) throws RemoteException;
    void startVirtualCameraService() throws RemoteException;
    void stopVirtualCameraService() throws RemoteException;
    boolean isVirtualCameraServiceReady() throws RemoteException;
    boolean setVirtualCameraConfig(int width, int height, double frameRate) throws RemoteException;
    boolean connectVirtualCamera() throws RemoteException;
    boolean disconnectVirtualCamera() throws RemoteException;
    boolean onFrameData(byte[] frameData, int frameSize) throws RemoteException;
    int setSystemProperty(String key, String value) throws RemoteException;
    void addBleCustomConfig(String deviceId, ParcelUuid uuid) throws RemoteException;
    void clearBleCustomConfig() throws RemoteException;
    void registerSecureChangedListener(ISecureChangedCallback callBack) throws RemoteException;
    void unRegisterSecureChangedListener(ISecureChangedCallback callBack) throws RemoteException;
    String getSystemProperty(String key, String defaultValue) throws RemoteException;
    void setAppWindowCastWhiteList(Bundle bundle) throws RemoteException;
    Bundle getAppWindowCastWhiteList() throws RemoteException;
    int[] registerDisplayWindowListener(IDisplayWindowListener listener, int operation) throws RemoteException;
    void registerTaskStackListener(ITaskStackListener taskStackListener, int operation) throws RemoteException;
    List<ActivityManager.RunningTaskInfo> getTasks(int maxNum, boolean filterOnlyVisibleRecents, boolean keepIntentExtra, int displayId) throws RemoteException;
    Bundle doCarWithCommand(Bundle bundle) throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one does not override onTransact, so a call arriving from
     * another process is not unpacked into these methods; only same-process callers reach them.
     */
    abstract class Stub extends Binder implements IMiuiCarManager {
        public static final String DESCRIPTOR = "miui.car.IMiuiCarManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiCarManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiCarManager ? (IMiuiCarManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
