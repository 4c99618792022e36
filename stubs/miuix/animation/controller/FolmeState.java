package miuix.animation.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miuix.animation.IAnimTarget;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;

/**
 * Stand-in for the vendor UI SDK's state style of plain values (no view): the float properties of the target
 * take their state's values. The vendor renderer animates them frame by frame; without it they reach their
 * targets at once, and the listeners hear that one update and the end. Velocities are kept for the target's
 * callers and cleared when the values move.
 */
public class FolmeState extends miuix.animation.FolmeStyle {
    private final Object mTarget;
    private final IAnimTarget mAnimTarget;

    public FolmeState(Object target) {
        mTarget = target;
        mAnimTarget = new IAnimTarget(target);
    }

    public IAnimTarget getTarget() {
        return mAnimTarget;
    }

    @Override
    protected Object getStyleTarget() {
        return mTarget;
    }

    @Override
    public IStateStyle setTo(Object state) {
        apply(state);
        return this;
    }

    /** Stops what runs and puts the values of the state in place. */
    public IStateStyle resetTo(Object state) {
        cancel();
        return setTo(state);
    }

    @Override
    public IStateStyle to(Object state, AnimConfig... configs) {
        if (!(state instanceof AnimState)) {
            return this;
        }
        List<UpdateInfo> updates = apply(state);
        Object tag = ((AnimState) state).getTag();
        for (AnimConfig config : configs == null ? new AnimConfig[0] : configs) {
            if (config == null) {
                continue;
            }
            for (TransitionListener listener : new ArrayList<>(config.listeners)) {
                listener.onUpdate(tag, updates);
                listener.onComplete(tag);
            }
        }
        return this;
    }

    @Override
    public void cancel() {
        mAnimTarget.clearVelocities();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<UpdateInfo> apply(Object state) {
        List<UpdateInfo> updates = new ArrayList<>();
        if (!(state instanceof AnimState)) {
            return updates;
        }
        for (Map.Entry<ValueProperty<?>, Float> entry : ((AnimState) state).plainValues().entrySet()) {
            if (entry.getKey() instanceof FloatProperty) {
                ((FloatProperty) entry.getKey()).setValue(mTarget, entry.getValue());
                mAnimTarget.setVelocity(entry.getKey(), 0);
            }
            updates.add(new UpdateInfo(entry.getKey(), entry.getValue()));
        }
        return updates;
    }
}
