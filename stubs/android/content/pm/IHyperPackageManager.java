package android.content.pm;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Stand-in for the vendor's AIDL interface IHyperPackageManager (the vendor's package manager extension service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IHyperPackageManager extends IInterface {
    void updateParentalControlApps(List<String> list, boolean enable) throws RemoteException;
    void clearParentalControlApps() throws RemoteException;
    List<String> getParentControlAppList() throws RemoteException;
    void triggerAppFirstUseDexOpt(String pkgName, boolean status) throws RemoteException;
    long getLastPackageUsageTimeForApp(String pkgName) throws RemoteException;
    Intent getCheckParentalIntent(String pkgName, Intent intent, int requestCode, boolean check, int userId, Bundle options) throws RemoteException;
    int activityResume(Intent call) throws RemoteException;
    void addParentalControlPassForUser(String pkgName, int userId) throws RemoteException;
    void finishParentalControl(String pkgName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IHyperPackageManager {
        public static final String DESCRIPTOR = "android.content.pm.IHyperPackageManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHyperPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHyperPackageManager ? (IHyperPackageManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
