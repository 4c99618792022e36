package android.view;

/**
 * Impl of the host stub android.view.TextureViewStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class TextureViewStubImpl implements android.view.TextureViewStub {
    public static class ChoreographerInfoStubImpl implements android.view.TextureViewStub.ChoreographerInfoStub {
    }
}
