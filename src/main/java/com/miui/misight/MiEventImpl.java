package com.miui.misight;

/**
 * Impl of the host stub com.miui.misight.MiEventStub, which its manifest registers but whose body the first commit
 * lacks: it holds the event that MiSightImpl builds and sends.
 */
public class MiEventImpl implements com.miui.misight.MiEventStub {
    /** The event that MiSightImpl builds and sends. */
    MiEvent miEvent;
}
