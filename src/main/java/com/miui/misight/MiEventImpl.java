package com.miui.misight;

/**
 * Impl of the host stub com.miui.misight.MiEventStub, which its manifest registers but whose body the first commit
 * lacks: no caller in this project calls a member of it, so it adds none and the stub's defaults apply.
 */
public class MiEventImpl implements com.miui.misight.MiEventStub {
}
