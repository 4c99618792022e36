/*
 * Supplies MimotionManagerImpl to the stub registry: provideSingleton returns one instance created
 * when the SINGLETON holder class is first used, while provideNewInstance builds a new one per
 * call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class MimotionManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<MimotionManagerImpl> {
      @Override
      public MimotionManagerImpl provideSingleton(){
            return SINGLETON.INSTANCE;
      }

      @Override
      public MimotionManagerImpl provideNewInstance(){
            return new MimotionManagerImpl();
      }

      public static final class SINGLETON {
            public static final MimotionManagerImpl INSTANCE = new MimotionManagerImpl();
      }
}
