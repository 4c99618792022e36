package android.view;

/**
 * Stand-in for the host framework's stub ScrollerStateInfoStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ScrollerStateInfoStub {
    public int getFlingFlag() { return 0; }
    public int getScrollerType() { return 0; }
    public void init(int scrollerType) {}
    public void setFlingFlag(int scrollerState) {}
    public long updateAnimationTimeMillis(long drawingTime) { return 0; }
}
