package miuix.springback.trigger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import miuix.springback.view.SpringBackLayout;

/**
 * Stand-in for the vendor UI SDK's pull trigger of a spring layout: actions that a pull past the top runs once
 * it passes their trigger point. The pull is not drawn here (see {@link SpringBackLayout}), so no action fires
 * by itself.
 */
public abstract class BaseTrigger {
    private final Context mContext;
    private final List<Action> mActions = new ArrayList<>();
    private SpringBackLayout mLayout;

    public BaseTrigger(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addAction(Action action) {
        if (action != null && !mActions.contains(action)) {
            mActions.add(action);
        }
    }

    public boolean removeAction(Action action) {
        return mActions.remove(action);
    }

    public List<Action> getActions() {
        return mActions;
    }

    public void attach(SpringBackLayout layout) {
        mLayout = layout;
    }

    public SpringBackLayout getLayout() {
        return mLayout;
    }

    /**
     * One pull action: it shows from its enter point (pixels pulled) and runs from its trigger point.
     */
    public abstract static class Action {
        public int mEnterPoint;
        public int mTriggerPoint;

        public Action(int enterPoint, int triggerPoint) {
            mEnterPoint = enterPoint;
            mTriggerPoint = triggerPoint;
        }

        public Action(int enterPoint) {
            this(enterPoint, enterPoint);
        }
    }

    /** An action that runs once when the pull passes its trigger point. */
    public abstract static class SimpleAction extends Action {
        public SimpleAction(int enterPoint, int triggerPoint) {
            super(enterPoint, triggerPoint);
        }

        public SimpleAction(int enterPoint) {
            super(enterPoint);
        }

        protected abstract void onActivated();

        protected abstract void onEntered();

        protected abstract void onExit();

        protected abstract void onTriggered();
    }
}
