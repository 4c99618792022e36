package android.content.res;

/**
 * Impl of the host stub android.content.res.AssetManagerStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class AssetManagerImpl implements android.content.res.AssetManagerStub {
}
