package android.content.res;

/**
 * Impl of the host stub android.content.res.ResourcesStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ResourcesStubImpl implements android.content.res.ResourcesStub {
}
