package com.xiaomi.vkmode;

/**
 * Stand-in for the host framework's stub MiuiForceVkHelperStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiForceVkHelperStub {
    public int checkVkState() { return 0; }
    public void initialize() {}
}
