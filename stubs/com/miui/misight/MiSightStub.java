package com.miui.misight;

/**
 * Stand-in for the host framework's stub MiSightStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiSightStub {
    public static MiSightStub get() { return com.miui.base.MiuiStubRegistry.get(MiSightStub.class); }
    public MiEventStub constructEvent(int id, Object... args) { return null; }
    public void sendEvent(MiEventStub eventStub) {}
}
