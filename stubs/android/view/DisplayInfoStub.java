package android.view;

/**
 * Stand-in for the host framework's stub DisplayInfoStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DisplayInfoStub {
    default int getDisplayInfoWidth(final int width) { return 0; }
}
