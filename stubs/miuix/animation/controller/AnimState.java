package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import miuix.animation.property.ValueProperty;
import miuix.animation.property.ViewProperty;

/**
 * Stand-in for the vendor UI SDK's animation state: target values of view properties.
 */
public class AnimState {
    private final Map<ViewProperty, Double> mValues = new LinkedHashMap<>();
    private final Map<ValueProperty<?>, Float> mPlainValues = new LinkedHashMap<>();
    private final Object mTag;

    public AnimState() {
        this(null);
    }

    /** The tag names the state to the transition listeners; a state made without one is its own tag. */
    public AnimState(Object tag) {
        mTag = tag != null ? tag : this;
    }

    public AnimState add(ViewProperty property, double value) {
        mValues.put(property, value);
        return this;
    }

    public AnimState add(ViewProperty property, float value) {
        return add(property, (double) value);
    }

    public AnimState add(ViewProperty property, int value) {
        return add(property, (double) value);
    }

    public AnimState add(ValueProperty<?> property, float value) {
        mPlainValues.put(property, value);
        return this;
    }

    /** flags: the vendor's per-value options (ignored here). */
    public AnimState add(ValueProperty<?> property, float value, long... flags) {
        return add(property, value);
    }

    /** The targets of plain values (no view). */
    public Map<ValueProperty<?>, Float> plainValues() {
        return mPlainValues;
    }

    public void clear() {
        mValues.clear();
        mPlainValues.clear();
    }

    public Map<ViewProperty, Double> values() {
        return mValues;
    }

    public Object getTag() {
        return mTag;
    }
}
