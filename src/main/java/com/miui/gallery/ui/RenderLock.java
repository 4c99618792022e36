/*
 * Wraps one static ReentrantLock so rendering can be serialized across callers; each lock() needs
 * a matching unlock() on the same thread.
 */
package com.miui.gallery.ui;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Global lock used for Gallery rendering.
 */
public class RenderLock {
	private static final ReentrantLock sRenderLock;
	static {
		sRenderLock = new ReentrantLock();
	}

	public static void lock() {
		sRenderLock.lock();
	}

	public static void unlock() {
		sRenderLock.unlock();
	}

}
