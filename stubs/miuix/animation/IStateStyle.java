package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

/**
 * Stand-in: moves a target to a state at once ({@link #setTo}) or animated ({@link #to}).
 */
public interface IStateStyle {
    IStateStyle setTo(Object state);

    IStateStyle to(Object state, AnimConfig... configs);

    /** The target state given inline: view properties each followed by its value, then the configs. */
    default IStateStyle to(Object... propertyAndValues) {
        AnimState state = new AnimState();
        java.util.List<AnimConfig> configs = new java.util.ArrayList<>();
        for (int i = 0; i < propertyAndValues.length; i++) {
            Object item = propertyAndValues[i];
            if (item instanceof AnimConfig) {
                configs.add((AnimConfig) item);
            } else if (item instanceof miuix.animation.property.ViewProperty && i + 1 < propertyAndValues.length
                    && propertyAndValues[i + 1] instanceof Number) {
                state.add((miuix.animation.property.ViewProperty) item, ((Number) propertyAndValues[++i]).doubleValue());
            }
        }
        return to(state, configs.toArray(new AnimConfig[0]));
    }

    void cancel();

    /** Stops what runs and forgets the states. */
    default void clean() {
        cancel();
    }
}
