package miuix.animation;

import java.lang.reflect.Method;

import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;

/**
 * Stand-in for the vendor UI SDK's base of the state styles: besides states, a style moves one named value of its
 * target ("offsetY" moves the target's setOffsetY). The vendor renderer animates the value frame by frame;
 * without it the value reaches its end at once, and the configs' listeners hear the end.
 */
public abstract class FolmeStyle implements IStateStyle {

    /** The object whose named values this style moves. */
    protected abstract Object getStyleTarget();

    /** Puts the named value of the target in place at once. */
    public IStateStyle setTo(String property, float value, AnimConfig... configs) {
        setNamedValue(property, value);
        return this;
    }

    /** Moves the named value of the target to its end. */
    public IStateStyle to(String property, float value, AnimConfig... configs) {
        setNamedValue(property, value);
        if (configs != null) {
            for (AnimConfig config : configs) {
                if (config == null) {
                    continue;
                }
                for (TransitionListener listener : new java.util.ArrayList<>(config.listeners)) {
                    listener.onComplete(property);
                }
            }
        }
        return this;
    }

    private void setNamedValue(String property, float value) {
        Object target = getStyleTarget();
        if (target == null || property == null || property.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        try {
            Method method = target.getClass().getMethod(setter, float.class);
            method.invoke(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(target.getClass().getName() + " has no " + setter + "(float)", e);
        }
    }
}
