/*
 * Supplies ApkSignatureVerifierStubImpl through two factory methods: one returns a single shared
 * object, the other builds a new one each time.
 */
package android.util.apk;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ApkSignatureVerifierStubImpl instances to MiuiStubRegistry, registered under "android.util.apk.ApkSignatureVerifierStub".
 */
public final class ApkSignatureVerifierStubImpl$Provider implements MiuiStubRegistry.ImplProvider<ApkSignatureVerifierStubImpl> {
  /**
   * INSTANCE is created only when this holder class is first initialized, which the JVM does once.
   */
  public static final class SINGLETON {
      public static final ApkSignatureVerifierStubImpl INSTANCE = new ApkSignatureVerifierStubImpl();
  }

  @Override
  public ApkSignatureVerifierStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ApkSignatureVerifierStubImpl provideNewInstance() {
      return new ApkSignatureVerifierStubImpl();
  }
}
