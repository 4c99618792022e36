/*
 * Draws a ResourceTexture stretched to a fixed width and height at the canvas origin, returning 0
 * from render for every pass.
 */
package com.miui.gallery.ui;

public class ResourceTextureDisplayItem extends DisplayItem {
	
	protected final ResourceTexture mResourceTexture;
	protected int mWidth,mHeight;
	public ResourceTextureDisplayItem(ResourceTexture rt, int w, int h) {
		mResourceTexture = rt;
		mWidth = w;
		mHeight = h;
	}
	
	@Override
	public int render(GLCanvas canvas, int pass) {
		mResourceTexture.draw(canvas, 0f, 0f, mWidth, mHeight);
		return 0;
	}

	/**
	 * The identity is per item object, not per texture.
	 */
	public long getIdentity() {
		return System.identityHashCode(this);
	}

}
