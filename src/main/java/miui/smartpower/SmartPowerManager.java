/*
 * Gives callers one shared entry point to the smartpower system service. The constructor looks the
 * service up by name through ServiceManager and wraps the binder with
 * ISmartPowerManager.Stub.asInterface. getService creates the shared instance on its first call
 * and returns it afterwards. Each forwarding method calls the service only when that lookup found
 * a binder and catches RemoteException. So with an absent or failing service, void calls do
 * nothing and boolean queries return false.
 */
package miui.smartpower;

import android.os.RemoteException;
import android.os.ServiceManager;

public class SmartPowerManager implements SmartPowerManagerStub {

    /**
     * The lookup in the constructor runs only when the instance is first created; later calls
     * reuse the same mService.
     */
    public static SmartPowerManager getService() {
        if (sInstance == null) {
            sInstance = new SmartPowerManager();
        }
        return sInstance;
    }

    public void registThermalScenarioCallback(IScenarioCallback callback){
        if (mService != null) {
            try {
                mService.registThermalScenarioCallback(callback);
            }catch (RemoteException re){
            }
        }

    }
    public void registerHyperTaskActionCallback(int event,IMultiTaskActionListener callback) {
        if (mService != null) {
            try {
                mService.registerHyperTaskActionCallback( event,callback);
            }catch (RemoteException re){
            }
        }
    }
    public void unregisterHyperTaskActionCallback(int event,IMultiTaskActionListener callback) {
        if (mService != null) {
            try {
                mService.unregisterHyperTaskActionCallback( event,callback);
            }catch (RemoteException re){
            }
        }
    }

    public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo actionInfo){
        if (mService != null) {
            try {
                mService.onMultiTaskActionStart(actionInfo);
            }catch (RemoteException re){
            }
        }
    }

    public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo actionInfo){
        if (mService != null) {
            try {
                mService.onMultiTaskActionEnd(actionInfo);
            }catch (RemoteException re){
            }
        }
    }

    public void onTransitionAnimateStart(int animateType) {
        if (mService != null) {
            try {
                mService.onTransitionAnimateStart(animateType);
            }catch (RemoteException re){
            }
        }

    }

    public void onTransitionAnimateEnd(int animateType) {
        if (mService != null) {
            try {
                mService.onTransitionAnimateEnd(animateType);
            }catch (RemoteException re){
            }
        }
    }

    public void onFlingEnd(){
        if (mService != null) {
            try {
                mService.onFlingEnd();
            }catch (RemoteException re){
            }
        }
    }

    @Override
    public void updateFlingStatus(boolean isFling) {

        if (mService != null) {
            try {
                mService.updateFlingStatus(isFling);
            }catch (RemoteException re){
            }
        }
    }
    @Override
    public boolean isMiFlingEnable() {
        // Returns the service's answer, or false when no service was found or the call threw
        // RemoteException.
        if (mService != null) {
            try {
                return this.mService.isMiFlingEnable();
            }catch (RemoteException re){
            }
        }
        return false;
    }

    /**
     * Names a transition animation type code; for example, 101 gives "remote animation", and any
     * code other than 101 or 102 gives "unknown".
     */
    public static String transitionAnimateTypeToString(int animateType) {
        return switch (animateType) {
            case 101 -> "remote animation";
            case 102 -> "recent animation";
            default -> "unknown";
        };
    }

    public void setTimeout(boolean b){
        if (mService != null) {
            try {
                mService.setTimeout(b);
            }catch (RemoteException re){
            }
        }
    }

    /**
     * Returns false both when the service reports false and when no service was found or the call
     * failed.
     */
    public boolean getTimeout(){
        if (mService != null) {
            try {
                return mService.getTimeout();
            }catch (RemoteException re){
            }
        }
        return false;
    }

    private static final String TAG = "SmartPower";
    private static final String SERVICE_NAME="smartpower";
    /**
     * Null when no smartpower binder was found at construction; every forwarding method checks it
     * before use.
     */
    private ISmartPowerManager mService;
    private static SmartPowerManager sInstance = null;

    public SmartPowerManager(){
        // ServiceManager.getService returns null when nothing is registered under the name, and
        // asInterface maps null to null.
        mService = ISmartPowerManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));

    }
}
