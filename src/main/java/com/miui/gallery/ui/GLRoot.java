/*
 * Contract for a rendering root that callers use to request frames, register idle listeners, swap
 * the content pane with optional animations, and lock or unlock the render thread.
 */
package com.miui.gallery.ui;

import com.miui.gallery.anim.CanvasAnimation;

public interface GLRoot {

    void requestRender();

    void addOnGLIdleListener(OnGLIdleListener listener);

    void setContentPane(GLView content, CanvasAnimation animation, CanvasAnimation sharedElement, boolean offsetAnimationByTransition);

    public static interface OnGLIdleListener {
        /**
         * Receives both the root and the canvas it draws on.
         */
        public boolean onGLIdle(GLRoot root, GLCanvas canvas);
    }

    public void lockRenderThread();

    public void unlockRenderThread();

    public void requestLayoutContentPane();

    public void registerLaunchedAnimation(CanvasAnimation animation);
}
