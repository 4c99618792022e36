/*
 * Registers MeetingPowerPolicyImpl with MiuiStubRegistry as a singleton: provideSingleton returns
 * the instance held by the SINGLETON holder class, and provideNewInstance always throws, so only
 * the shared instance can be obtained.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

public final class MeetingPowerPolicyImpl$Provider implements MiuiStubRegistry.ImplProvider<MeetingPowerPolicyImpl> {


    @Override
    public MeetingPowerPolicyImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MeetingPowerPolicyImpl provideNewInstance() {
        throw new RuntimeException("Impl class android.widget.MeetingPowerPolicyImpl is marked as singleton");
    }


    public static final class SINGLETON{

        public static final MeetingPowerPolicyImpl INSTANCE = new MeetingPowerPolicyImpl();
    }

}
