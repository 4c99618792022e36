/*
 * Fades views in or out over 100 ms by animating alpha, and always leaves alpha at 1 afterwards. A
 * hidden view ends up GONE. The R.id.tag_is_hiding tag marks a hide that is still running, so that
 * a show requested during the fade-out is not skipped.
 */
package com.miui.mishare.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.mishare.R;

public class AnimationUtil {

    /**
     * 通用动画
     *
     * @param view        控件
     * @param isShowAnim  是否显示
     */
    public static void animView(View view, boolean isShowAnim) {
        if (isShowAnim) {
            animShow(view);
        } else {
            animHide(view);
        }
    }

    /**
     * 显示控件动画
     *
     * @param view
     */
    public static void animShow(final View view) {
        // A view that is fading out stays VISIBLE until its end callback. Without the tag check, a
        // show during that fade would return early and the view would still end up GONE.
        if (view.getVisibility() == View.VISIBLE &&
                !Boolean.TRUE.equals(view.getTag(R.id.tag_is_hiding))) {
            return;
        }
        // Cancelling a running hide makes its cancel callback set the view GONE and clear the tag,
        // which is why setVisibility(VISIBLE) comes after this call.
        clearAllAnimation(view);
        float start = 0f;
        float end = 1f;
        view.setVisibility(View.VISIBLE);
        view.setAlpha(start);
        view.animate().alpha(end)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Alpha is restored to 1 on both cancel and end, so an interrupted fade
                        // never leaves the view partly transparent.
                        view.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setAlpha(1f);
                    }
                })
                .start();
    }

    /**
     * 隐藏控件动画
     *
     * @param view
     */
    public static void animHide(final View view) {
        // Only GONE is skipped; an INVISIBLE view is still faded and then made GONE.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // The tag stays true until this fade's end or cancel callback resets it.
        view.setTag(R.id.tag_is_hiding, true);
        clearAllAnimation(view);
        float start = 1f;
        float end = 0f;
        view.setAlpha(start);
        view.animate().alpha(end)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setTag(R.id.tag_is_hiding, false);
                        // A cancelled hide still lands on GONE, so interrupting it finishes the
                        // hide at once rather than leaving the view half faded.
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setTag(R.id.tag_is_hiding, false);
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                })
                .start();
    }

    /**
     * Stops both a legacy Animation and the ViewPropertyAnimator; a null view is ignored.
     */
    public static void clearAllAnimation(View view) {
        if (view != null) {
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }
            view.clearAnimation();
            view.animate().cancel();
        }
    }
}
