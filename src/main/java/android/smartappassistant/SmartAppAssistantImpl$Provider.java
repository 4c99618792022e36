/*
 * Supplies the registry with SmartAppAssistantImpl strictly as a singleton: the instance is
 * created when the nested holder class is first loaded, and any request for a new instance throws.
 */
package android.smartappassistant;

import com.miui.base.MiuiStubRegistry;

public final class SmartAppAssistantImpl$Provider implements MiuiStubRegistry.ImplProvider<SmartAppAssistantImpl> {
	@Override
	public SmartAppAssistantImpl provideSingleton() {
		return SINGLETON.INSTANCE;
	}

	@Override
	public SmartAppAssistantImpl provideNewInstance() {
		throw new RuntimeException("Impl class android.smartappassistant.SmartAppAssistantImpl is marked as singleton");
	}

	public static final class SINGLETON {
		public static final SmartAppAssistantImpl INSTANCE = new SmartAppAssistantImpl();
	}
}
