/*
 * Supplies ActivityManagerStubImpl to the stub registry either as one shared instance, built when
 * the nested SINGLETON class is first initialized, or as a fresh instance on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class ActivityManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ActivityManagerStubImpl> {
    @Override
    public ActivityManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ActivityManagerStubImpl provideNewInstance() {
        return new ActivityManagerStubImpl();
    }

    public static final class SINGLETON {
        public static final ActivityManagerStubImpl INSTANCE = new ActivityManagerStubImpl();
    }
}
