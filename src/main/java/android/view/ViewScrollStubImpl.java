package android.view;

/**
 * Impl of the host stub android.view.ViewScrollStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class ViewScrollStubImpl implements android.view.ViewScrollStub {
}
