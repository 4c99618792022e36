package miuix.core.view;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's scroll listener of its spring layouts: the scroll state and each scroll change.
 */
public interface ViewCompatOnScrollChangeListener {
    void onStateChanged(int newState, int oldState, boolean performedOnCallbackPool);

    void onScrollChange(View v, int newScrollX, int newScrollY, int oldScrollX, int oldScrollY);
}
