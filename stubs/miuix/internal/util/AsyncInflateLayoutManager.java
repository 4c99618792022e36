package miuix.internal.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor UI SDK's layout pre-inflater: it inflates each layout when asked, from the parent's
 * context (the vendor one keeps views inflated ahead on a worker thread).
 */
public class AsyncInflateLayoutManager {
    private static final AsyncInflateLayoutManager INSTANCE = new AsyncInflateLayoutManager();

    private AsyncInflateLayoutManager() {
    }

    public static AsyncInflateLayoutManager getInstance() {
        return INSTANCE;
    }

    public View inflateViewById(int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
    }

    /** Drops the views kept ahead; none are kept here. */
    public void release() {
    }
}
