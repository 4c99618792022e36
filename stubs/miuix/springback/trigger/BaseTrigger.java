package miuix.springback.trigger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import miuix.springback.view.SpringBackLayout;

/**
 * Stand-in for the vendor UI SDK's pull trigger of a spring layout: actions that a pull past the top enters at
 * their enter point and runs when the finger lets go past their trigger point (the layout's scroll, see
 * {@link SpringBackLayout}).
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
        layout.addOnScrollChangeListener(new miuix.core.view.ViewCompatOnScrollChangeListener() {
            @Override
            public void onStateChanged(int newState, int oldState, boolean performedOnCallbackPool) {
            }

            @Override
            public void onScrollChange(android.view.View v, int newScrollX, int newScrollY, int oldScrollX,
                    int oldScrollY) {
                pulled(-oldScrollY, -newScrollY);
            }
        });
    }

    /** The pull went from one distance to another; 0 after a pull is the finger let go (the layout sprang back). */
    private void pulled(int from, int to) {
        for (Action action : new ArrayList<>(mActions)) {
            if (!(action instanceof SimpleAction)) {
                continue;
            }
            SimpleAction simple = (SimpleAction) action;
            if (from < action.mEnterPoint && to >= action.mEnterPoint) {
                simple.onEntered();
            }
            if (from < action.mTriggerPoint && to >= action.mTriggerPoint) {
                simple.onActivated();
            }
            if (to == 0 && from > 0) {
                if (from >= action.mTriggerPoint) {
                    simple.onTriggered();
                }
                simple.onExit();
            }
        }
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
