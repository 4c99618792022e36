package android.content;

/**
 * Stand-in for the host framework's stub ClipboardManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ClipboardManagerStub {
    public boolean isMatchReadRule(IClipboard service) { return false; }
}
