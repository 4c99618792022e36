package android.util.apk;

/**
 * Impl of the host stub android.util.apk.ApkSignatureVerifierStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ApkSignatureVerifierStubImpl implements android.util.apk.ApkSignatureVerifierStub {
}
