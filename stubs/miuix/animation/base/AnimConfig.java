package miuix.animation.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

/**
 * Stand-in for the vendor UI SDK's animation settings: the ease (its style and parameters, the first of which
 * is taken as the duration in milliseconds for the framework animation) and a start delay.
 */
public class AnimConfig {
    private static final long DEFAULT_DURATION = 300;

    public int mEaseStyle = -1;
    public float[] mEaseFactors = new float[0];
    public long mDelay;
    public long mMinDuration;
    /** The ease of the whole animation (the SDK keeps it a public field). */
    public EaseManager.EaseStyle ease;
    private final Map<Object, EaseManager.EaseStyle> mSpecials = new HashMap<>();
    public final List<TransitionListener> listeners = new ArrayList<>();

    public AnimConfig addListeners(TransitionListener... added) {
        if (added != null) {
            for (TransitionListener listener : added) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
        return this;
    }

    public AnimConfig setEase(int style, float... factors) {
        mEaseStyle = style;
        mEaseFactors = factors != null ? factors : new float[0];
        return this;
    }

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        this.ease = ease;
        return this;
    }

    /**
     * A curve of its own for one property (the framework animation runs all properties on the longest).
     */
    public AnimConfig setSpecial(ViewProperty property, EaseManager.EaseStyle ease) {
        mSpecials.put(property, ease);
        return this;
    }

    /** A curve of its own for one plain value (a value target's property). */
    public AnimConfig setSpecial(miuix.animation.property.ValueProperty<?> property, EaseManager.EaseStyle ease) {
        mSpecials.put(property, ease);
        return this;
    }

    /** The ease and delay of a special config for one property; the delay counts towards the duration. */
    public AnimConfig setSpecial(ViewProperty property, AnimSpecialConfig special) {
        long ease = special.getDuration();
        mSpecials.put(property, new EaseManager.EaseStyle(-1, (float) (ease + special.mDelay)));
        return this;
    }

    public void clear() {
        mEaseStyle = -1;
        mEaseFactors = new float[0];
        mDelay = 0;
        ease = null;
        mSpecials.clear();
    }

    /** The speed (units a second) that the animation starts with. */
    public float mFromSpeed;

    public AnimConfig setFromSpeed(float speed) {
        mFromSpeed = speed;
        return this;
    }

    public long getDelay() {
        return mDelay;
    }

    /** The shortest the animation lasts. */
    public AnimConfig setMinDuration(long minDuration) {
        mMinDuration = minDuration;
        return this;
    }

    public AnimConfig setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public long getDuration() {
        long duration = mMinDuration;
        duration = Math.max(duration, ease != null ? ease.getDuration()
                : mEaseFactors.length > 0 && mEaseFactors[0] > 0 ? (long) mEaseFactors[0] : DEFAULT_DURATION);
        for (EaseManager.EaseStyle special : mSpecials.values()) {
            duration = Math.max(duration, special.getDuration());
        }
        return duration;
    }

    public static long durationOf(AnimConfig... configs) {
        return configs != null && configs.length > 0 && configs[0] != null ? configs[0].getDuration() : DEFAULT_DURATION;
    }
}
