package android.content.pm;

/**
 * Impl of the host stub android.content.pm.PackageParserStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class PackageParserImpl implements android.content.pm.PackageParserStub {
}
