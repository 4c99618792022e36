package com.miui.gallery.imodule.base;

/**
 * A module contract: the interfaces through which one part of the gallery reaches another's implementation extend
 * it, and the implementations carry it.
 */
public interface IModule {
}
