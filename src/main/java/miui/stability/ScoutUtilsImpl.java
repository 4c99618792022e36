package miui.stability;

/**
 * Impl of the host stub miui.mqsas.ScoutUtilsStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ScoutUtilsImpl implements miui.mqsas.ScoutUtilsStub {
}
