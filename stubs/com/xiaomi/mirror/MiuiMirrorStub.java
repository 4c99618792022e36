package com.xiaomi.mirror;

/**
 * Stand-in for the host framework's stub MiuiMirrorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiMirrorStub {
    public boolean isModelSupport() { return false; }
    public void notifyInputTypeAndPos(int type, int x, int y) {}
}
