/*
 * Runs each view's transitions on one value animator. Starting a new animation, setTo, setShow and
 * setHide each cancel the running one first. A cancelled animation skips its end actions, such as
 * hiding the view and telling listeners that it completed. With no view, to() hands plain values
 * to the listeners at once, and the view calls do nothing.
 */
package miuix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;

/**
 * Stand-in: the styles of one view, animated by its own value animator (not the view's shared
 * {@link View#animate()}, which a RecyclerView's item animator also drives).
 */
class FolmeImpl implements IFolme, IStateStyle, ITouchStyle, IHoverStyle, IVisibleStyle {
    private final View mView;
    private float mTouchScale = 0.9f;
    private boolean mAutoAlpha = true;
    private ValueAnimator mAnimator;

    FolmeImpl(View view) {
        mView = view;
    }

    @Override
    public IStateStyle state() {
        return this;
    }

    @Override
    public ITouchStyle touch() {
        return this;
    }

    @Override
    public IHoverStyle hover() {
        return this;
    }

    @Override
    public IVisibleStyle visible() {
        return this;
    }

    @Override
    public IStateStyle setTo(Object state) {
        if (mView != null && state instanceof AnimState) {
            cancel();
            for (Map.Entry<ViewProperty, Double> entry : ((AnimState) state).values().entrySet()) {
                entry.getKey().set(mView, entry.getValue().floatValue());
            }
        }
        return this;
    }

    @Override
    public IStateStyle to(Object state, AnimConfig... configs) {
        if (mView == null && state instanceof AnimState) {
            // Plain values have nothing to draw: they reach their targets at once.
            List<UpdateInfo> updates = new ArrayList<>();
            for (Map.Entry<?, Float> entry : ((AnimState) state).plainValues().entrySet()) {
                updates.add(new UpdateInfo(entry.getKey(), entry.getValue()));
            }
            for (TransitionListener listener : listenersOf(configs)) {
                listener.onUpdate(((AnimState) state).getTag(), updates);
                listener.onComplete(((AnimState) state).getTag());
            }
            return this;
        }
        if (mView == null || !(state instanceof AnimState)) {
            return this;
        }
        Map<ViewProperty, Float> targets = new LinkedHashMap<>();
        boolean hideAtEnd = false;
        for (Map.Entry<ViewProperty, Double> entry : ((AnimState) state).values().entrySet()) {
            float value = entry.getValue().floatValue();
            ViewProperty property = entry.getKey();
            if (property == ViewProperty.AUTO_ALPHA && value > 0f) {
                mView.setVisibility(View.VISIBLE);
            }
            if (property == ViewProperty.WIDTH || property == ViewProperty.HEIGHT) {
                property.set(mView, value);
                continue;
            }
            targets.put(property, value);
            if (property == ViewProperty.AUTO_ALPHA && value <= 0f) {
                hideAtEnd = true;
            }
        }
        Object tag = ((AnimState) state).getTag();
        List<TransitionListener> listeners = listenersOf(configs);
        boolean hide = hideAtEnd;
        animateTo(targets, AnimConfig.durationOf(configs), () -> {
            for (TransitionListener listener : listeners) {
                listener.onBegin(tag);
            }
        }, () -> {
            if (hide) {
                mView.setVisibility(View.INVISIBLE);
            }
            for (TransitionListener listener : listeners) {
                listener.onComplete(tag);
            }
        });
        return this;
    }

    /** Moves the view's properties from their values now to the targets; onEnd runs only if not cancelled. */
    private void animateTo(Map<ViewProperty, Float> targets, long duration, Runnable onStart, Runnable onEnd) {
        cancel();
        ViewProperty[] properties = targets.keySet().toArray(new ViewProperty[0]);
        float[] from = new float[properties.length];
        float[] to = new float[properties.length];
        for (int i = 0; i < properties.length; i++) {
            from[i] = properties[i].get(mView);
            to[i] = targets.get(properties[i]);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            float fraction = a.getAnimatedFraction();
            for (int i = 0; i < properties.length; i++) {
                properties[i].set(mView, from[i] + (to[i] - from[i]) * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (onStart != null) {
                    onStart.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (!mCancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    public void cancel() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public void clean() {
        cancel();
        if (mView != null) {
            mView.setScaleX(1f);
            mView.setScaleY(1f);
        }
    }

    @Override
    public ITouchStyle setScale(float scale, TouchType... types) {
        mTouchScale = scale;
        return this;
    }

    @Override
    public ITouchStyle setTint(float a, float r, float g, float b) {
        // The tint is ignored and nothing is drawn on touch, unlike Folme, whose touch style
        // shades the pressed view with this colour.
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void handleTouchOf(View view, AnimConfig... configs) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(mTouchScale).scaleY(mTouchScale).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    @Override
    public IHoverStyle setEffect(HoverEffect effect) {
        return this;
    }

    @Override
    public IHoverStyle setFeedbackRadius(float radius) {
        // The corner radius of the hover feedback; there is no hover feedback to draw here.
        return this;
    }

    @Override
    public void handleHoverOf(View view, AnimConfig... configs) {
        // A hover effect needs a pointer; the view keeps its look.
    }

    @Override
    public IVisibleStyle useAutoAlpha(boolean useAutoAlpha) {
        mAutoAlpha = useAutoAlpha;
        return this;
    }

    @Override
    public IVisibleStyle setShow() {
        if (mView != null) {
            cancel();
            mView.setAlpha(1f);
            mView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public IVisibleStyle setHide() {
        if (mView != null) {
            cancel();
            mView.setAlpha(0f);
            if (mAutoAlpha) {
                mView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    @Override
    public void show(AnimConfig... configs) {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
            Map<ViewProperty, Float> targets = new LinkedHashMap<>();
            targets.put(ViewProperty.ALPHA, 1f);
            animateTo(targets, AnimConfig.durationOf(configs), null, null);
        }
    }

    @Override
    public void hide(AnimConfig... configs) {
        if (mView != null) {
            Map<ViewProperty, Float> targets = new LinkedHashMap<>();
            targets.put(ViewProperty.ALPHA, 0f);
            animateTo(targets, AnimConfig.durationOf(configs), null, () -> {
                if (mAutoAlpha) {
                    mView.setVisibility(View.INVISIBLE);
                }
                for (TransitionListener listener : listenersOf(configs)) {
                    listener.onComplete(null);
                }
            });
        }
    }

    private static List<TransitionListener> listenersOf(AnimConfig... configs) {
        List<TransitionListener> listeners = new ArrayList<>();
        if (configs != null) {
            for (AnimConfig config : configs) {
                if (config != null) {
                    listeners.addAll(config.listeners);
                }
            }
        }
        return listeners;
    }
}
