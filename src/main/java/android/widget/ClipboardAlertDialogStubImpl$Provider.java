/*
 * Supplies ClipboardAlertDialogStubImpl to the stub registry: either the shared instance, created
 * when the nested SINGLETON holder class is first initialized, or a new instance on each request.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

public final class ClipboardAlertDialogStubImpl$Provider
        implements MiuiStubRegistry.ImplProvider<ClipboardAlertDialogStubImpl> {
   @Override
   public ClipboardAlertDialogStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
   }

   @Override
   public ClipboardAlertDialogStubImpl provideNewInstance() {
      return new ClipboardAlertDialogStubImpl();
   }

   public static final class SINGLETON {
      public static final ClipboardAlertDialogStubImpl INSTANCE = new ClipboardAlertDialogStubImpl();
   }
}
