package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;

/**
 * Stand-in: moves a target to a state at once ({@link #setTo}) or animated ({@link #to}).
 */
public interface IStateStyle {
    IStateStyle setTo(Object state);

    IStateStyle to(Object state, AnimConfig... configs);

    void cancel();
}
