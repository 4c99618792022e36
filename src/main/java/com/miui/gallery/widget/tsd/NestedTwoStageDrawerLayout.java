package com.miui.gallery.widget.tsd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-stage drawer over a page's content (the all photos page's): a frame around the content that tells its
 * listeners its state. It holds no drawer content, so it stays {@link DrawerState#CLOSE}: a listener hears so
 * when it is added.
 */
public class NestedTwoStageDrawerLayout extends FrameLayout implements INestedTwoStageDrawer {
    private final List<InestedScrollerStateListener> mListeners = new ArrayList<>();
    private final DrawerState mState = DrawerState.CLOSE;

    public NestedTwoStageDrawerLayout(Context context) {
        super(context);
    }

    public NestedTwoStageDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addScrollerStateListener(InestedScrollerStateListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        listener.onScrollerStateChanged(mState, 0);
    }
}
