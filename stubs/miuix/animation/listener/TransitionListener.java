package miuix.animation.listener;

import java.util.Collection;

/**
 * Stand-in for the vendor UI SDK's animation listener: told of the start, each value update of a transition and of its end.
 */
public class TransitionListener {
    public void onBegin(Object toTag) {
    }

    public void onCancel(Object toTag) {
    }

    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onComplete(Object toTag) {
    }
}
