/*
 * Builds the four canvas animations used for horizontal page transitions and offers a listener
 * with empty callbacks. Each factory sets the duration from an integer resource: one resource for
 * the two entering animations and another for the two exiting ones.
 */
package com.miui.gallery.anim;

import android.content.Context;

import com.miui.gallery.ui.ResourceTexture;

public class AnimationUtils {

    /**
     * Every callback is empty, so a subclass overrides only the events it needs.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationUpdate(Animation animation, float value) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationCancel(Animation animation) {
        }
    }

    /**
     * Right-in and left-out both use the shadowed variant with the same texture resource, while
     * right-out and left-in use the plain translation.
     */
    public static CanvasAnimation pageRightIn(Context context) {
        CanvasAnimation enterAnim = new TranslateAnimationWithShadow(1, 1f, 0f,
                1, 0f, 0f, new ResourceTexture(context, 2130837655), 1);
        enterAnim.setDuration(context.getResources().getInteger(2131492871));
        return enterAnim;
    }

    public static CanvasAnimation pageRightOut(Context context) {
        // Its translation arguments mirror those of pageLeftIn, and pageRightIn mirrors
        // pageLeftOut the same way.
        CanvasAnimation exitAnim = new TranslateAnimation(1, 0f, -1f,
                1, 0f, 0f);
        exitAnim.setDuration(context.getResources().getInteger(2131492872));
        return exitAnim;
    }

    public static CanvasAnimation pageLeftIn(Context context) {
        CanvasAnimation enterAnim = new TranslateAnimation(1, -1f, 0f,
                1, 0f, 0f);
        enterAnim.setDuration(context.getResources().getInteger(2131492871));
        return enterAnim;
    }

    public static CanvasAnimation pageLeftOut(Context context) {
        CanvasAnimation exitAnim = new TranslateAnimationWithShadow(1, 0f, 1f,
                1, 0f, 0f, new ResourceTexture(context, 2130837655), 1);
        exitAnim.setDuration(context.getResources().getInteger(2131492872));
        return exitAnim;
    }
}
