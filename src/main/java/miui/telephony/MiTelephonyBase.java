/*
 * Base implementation of the IMiTelephony binder interface in which every method is a default with
 * no side effects. Callback registration and event recording discard their arguments,
 * recordMiTelephonyEvent returns a new empty map, and each cloud getter returns the default the
 * caller passed. Subclasses override what they support, and everything else behaves as if no value
 * were found.
 */
package miui.telephony;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Top-Class for the implementation of Mi telephony stack.
public abstract class MiTelephonyBase extends IMiTelephony.Stub {

    /**
     * Accepts and ignores the stub; nothing is stored, so this base class makes no callbacks to
     * registered clients.
     */
    public void registerMiPhoneCallback(String pkg, MiPhoneCallback.IMiPhoneCallbackStub callback, int invocationId) {

    }

    public void unregisterMiPhoneCallback(String pkg, MiPhoneCallback.IMiPhoneCallbackStub callback, int invocationId) {

    }

    @Override
    public void recordObjectEvent(String pkg, String eventType, String objName, Map<String, String> info) {
    }

    @Override
    public void recordCountEvent(String pkg, String eventType, String objName) {
    }

    @Override
    public Map<String, String> recordMiTelephonyEvent(String pkg, String eventType, String eventName) {
        // A fresh mutable map is returned on each call, so a caller may modify it without
        // affecting later calls.
        return new HashMap<>();
    }

    @Override
    public String getStringFromCloud(String pkg, String key, String defValue) {
        return defValue;
    }

    @Override
    public List<String> getStringListFromCloud(String pkg, String key, List<String> defValues) {
        // The caller's own list instance comes back unchanged, not a copy; the map getter below
        // behaves the same way.
        return defValues;
    }

    @Override
    public Map<String, String> getStringMapFromCloud(String pkg, String key, Map<String, String> defValues) {
        return defValues;
    }

    @Override
    public int getIntFromCloud(String pkg, String key, int defValue) {
        return defValue;
    }

    @Override
    public long getLongFromCloud(String pkg, String key, long defValue) {
        return defValue;
    }

    @Override
    public float getFloatFromCloud(String pkg, String key, float defValue) {
        return defValue;
    }

    @Override
    public boolean getBooleanFromCloud(String pkg, String key, boolean defValue) {
        return defValue;
    }

    @Override
    public int compressJpgForSatelliteData(String sourcePath,String destPath, String pkgName) {
        // Neither path is read; both satellite-data methods return the fixed value -1.
        return -1;
    }
    @Override
    public int surperviseForSatelliteData(String sourcePath, String destPath, String pkgName) {
        return -1;
    }
}
