package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

/**
 * Stand-in: moves a target to a state at once ({@link #setTo}) or animated ({@link #to}).
 */
public interface IStateStyle {
    IStateStyle setTo(Object state);

    /** The state given inline (as {@link #to(Object...)} takes it), put in place at once. */
    default IStateStyle setTo(Object... propertyAndValues) {
        java.util.List<AnimConfig> configs = new java.util.ArrayList<>();
        return setTo(miuix.animation.property.NamedFloatProperty.stateOf(propertyAndValues, configs));
    }

    IStateStyle to(Object state, AnimConfig... configs);

    /**
     * The target state given inline: view properties (or, for a value target, the names of its float
     * properties) each followed by its value, then the configs.
     */
    default IStateStyle to(Object... propertyAndValues) {
        java.util.List<AnimConfig> configs = new java.util.ArrayList<>();
        AnimState state = miuix.animation.property.NamedFloatProperty.stateOf(propertyAndValues, configs);
        return to(state, configs.toArray(new AnimConfig[0]));
    }

    void cancel();

    /** Stops what runs and forgets the states. */
    default void clean() {
        cancel();
    }
}
