package e;

import android.content.Context;

import com.xiaomi.marketsdk.core.tasks.OnFailureListener;
import com.xiaomi.marketsdk.core.tasks.OnSuccessListener;
import com.xiaomi.marketsdk.core.tasks.Task;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallException;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallManager;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallRequest;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallStateUpdatedListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app-store SDK's dynamic install manager, through which the store installs
 * feature modules as splits of this app. No app store is here: the device does not support
 * feature delivery, the installed modules are the app's installed splits, and an install request
 * fails at once with DynamicInstallException(-1).
 */
public class DynamicInstallManagerImpl implements DynamicInstallManager {
    private final Context mContext;

    public DynamicInstallManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public Task<Integer> startInstall(DynamicInstallRequest request) {
        return new FailedTask(new DynamicInstallException(-1));
    }

    @Override
    public Set<String> getInstalledModules() {
        String[] splits = mContext.getApplicationInfo().splitNames;
        return splits == null ? new HashSet<>() : new HashSet<>(Arrays.asList(splits));
    }

    @Override
    public void unregisterListener(DynamicInstallStateUpdatedListener listener) {
    }

    @Override
    public boolean isSupportFeatureDelivery() {
        return false;
    }

    /** A task that has already failed: failure listeners are called as they are added. */
    private static final class FailedTask extends Task<Integer> {
        private final Exception mException;

        FailedTask(Exception exception) {
            mException = exception;
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public Integer getResult() {
            return null;
        }

        @Override
        public Exception getException() {
            return mException;
        }

        @Override
        public Task<Integer> addSuccessListener(OnSuccessListener<? super Integer> listener) {
            return this;
        }

        @Override
        public Task<Integer> addFailureListener(OnFailureListener listener) {
            listener.onFailure(mException);
            return this;
        }
    }
}
