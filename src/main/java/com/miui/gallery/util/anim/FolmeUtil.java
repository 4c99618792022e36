package com.miui.gallery.util.anim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import miuix.animation.Folme;
import miuix.animation.ITouchStyle;
import miuix.animation.IVisibleStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;

/**
 * The gallery's shared view animations through the animation engine: the pressed look of buttons and items,
 * state changes, showing and hiding views and banners.
 */
public class FolmeUtil {
    /** The scale of a pressed view in the default touch feedback. */
    public static final float DEFAULT_TOUCH_SCALE = 0.9f;
    /** The alpha of a pressed view in the alpha press feedback. */
    public static final float ALPHA_PRESS = 0.6f;

    private FolmeUtil() {
    }

    public static void setDefaultTouchAnim(View view, AnimConfig config, boolean needScale) {
        setDefaultTouchAnim(view, config, needScale, true, false);
    }

    public static void setDefaultTouchAnim(View view, AnimConfig config, boolean needScale, boolean needTint,
            boolean darkTint) {
        setDefaultTouchAnim(view, view, config, needScale, needTint, darkTint);
    }

    /**
     * The default pressed look: {@code touchView} is what is touched, {@code animView} what shrinks (when
     * {@code needScale}) and takes the tint (when {@code needTint}; a darker one with {@code darkTint}).
     */
    public static void setDefaultTouchAnim(View touchView, View animView, AnimConfig config, boolean needScale,
            boolean needTint, boolean darkTint) {
        if (touchView == null) {
            return;
        }
        View target = animView != null ? animView : touchView;
        ITouchStyle style = Folme.useAt(target).touch().setScale(needScale ? DEFAULT_TOUCH_SCALE : 1f);
        if (needTint) {
            style.setTint(darkTint ? 0.15f : 0.08f, 0f, 0f, 0f);
        } else {
            style.setTint(0f, 0f, 0f, 0f);
        }
        handleTouch(style, touchView, config);
    }

    /**
     * A pressed look of its own: {@code pressed} while touched, {@code normal} (the view's rest look when null)
     * on release.
     */
    public static void setCustomTouchAnim(View view, AnimParams pressed, AnimParams normal, AnimConfig config,
            boolean handleAlpha) {
        if (view == null || pressed == null) {
            return;
        }
        float restAlpha = normal != null ? normal.alpha : view.getAlpha();
        if (handleAlpha && (pressed.alpha != 1f || restAlpha != 1f)) {
            // The engine's touch style keeps the alpha as it is: the press listener changes both.
            addPressListener(view, pressed.scale, pressed.alpha, restAlpha);
            return;
        }
        ITouchStyle style = Folme.useAt(view).touch().setScale(pressed.scale)
                .setTint(pressed.tintAlpha, pressed.tintRed, pressed.tintGreen, pressed.tintBlue);
        handleTouch(style, view, config);
    }

    /** The pressed view fades to {@link #ALPHA_PRESS} and back on release. */
    public static void addAlphaPressAnim(View view) {
        if (view == null) {
            return;
        }
        addPressListener(view, 1f, ALPHA_PRESS, 1f);
    }

    /** Plays a press on a view that was not touched: it shrinks to {@code scale} and back, taking {@code duration}. */
    public static void setFakeTouchAnim(View view, float scale, long duration) {
        if (view == null) {
            return;
        }
        long half = Math.max(0L, duration / 2);
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(half)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(half).start())
                .start();
    }

    /** Moves the view from {@code from} (or where it is, when null) to {@code to}; the listener hears the run. */
    public static void setStateAnim(View view, AnimState from, AnimState to, AnimConfig config,
            TransitionListener listener) {
        if (view == null || to == null) {
            return;
        }
        AnimConfig animConfig = config != null ? config : new AnimConfig();
        if (listener != null) {
            animConfig.addListeners(listener);
        }
        if (from != null) {
            Folme.useAt(view).state().setTo(from);
        }
        Folme.useAt(view).state().to(to, animConfig);
    }

    /** Shows or hides the view by its alpha (hidden, it is also made invisible). */
    public static void setDefaultVisibleAnim(View view, boolean show, AnimConfig config) {
        if (view == null) {
            return;
        }
        IVisibleStyle style = Folme.useAt(view).visible().useAutoAlpha(true);
        AnimConfig[] configs = config != null ? new AnimConfig[]{config} : new AnimConfig[0];
        if (show) {
            style.show(configs);
        } else {
            style.hide(configs);
        }
    }

    /** Shows or hides a banner: it fades and, hidden, gives its place up (GONE). */
    public static void showOrHideBannerView(View banner, boolean show) {
        if (banner == null) {
            return;
        }
        banner.animate().cancel();
        if (show) {
            if (banner.getVisibility() != View.VISIBLE) {
                banner.setAlpha(0f);
                banner.setVisibility(View.VISIBLE);
            }
            banner.animate().alpha(1f).start();
        } else {
            banner.animate().alpha(0f).withEndAction(() -> banner.setVisibility(View.GONE)).start();
        }
    }

    private static void handleTouch(ITouchStyle style, View view, AnimConfig config) {
        if (config != null) {
            style.handleTouchOf(view, config);
        } else {
            style.handleTouchOf(view);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private static void addPressListener(View view, float pressedScale, float pressedAlpha, float restAlpha) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().alpha(pressedAlpha).scaleX(pressedScale).scaleY(pressedScale).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().alpha(restAlpha).scaleX(1f).scaleY(1f).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
