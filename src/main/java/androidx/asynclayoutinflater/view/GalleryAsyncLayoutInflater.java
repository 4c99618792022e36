package androidx.asynclayoutinflater.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.ui.album.main.utils.factory.IViewCreator;

/**
 * The gallery's asynchronous layout inflater: layouts are inflated on one background thread with a clone of the
 * context's inflater whose factory asks the view creator first. Inflating ahead loads the layout's view classes and
 * resources before the page needs them.
 */
public class GalleryAsyncLayoutInflater {
    private static final String TAG = "GalleryAsyncLayoutInflater";

    private static HandlerThread sThread;

    private final LayoutInflater mInflater;
    private final Handler mHandler;

    public GalleryAsyncLayoutInflater(Context context, IViewCreator viewCreator) {
        mInflater = LayoutInflater.from(context).cloneInContext(context);
        mInflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                return viewCreator == null ? null : viewCreator.onCreateView(parent, name, ctx, attrs);
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        mHandler = new Handler(getSharedLooper());
    }

    private static synchronized Looper getSharedLooper() {
        if (sThread == null) {
            sThread = new HandlerThread(TAG);
            sThread.start();
        }
        return sThread.getLooper();
    }

    /** Queues the inflation of a layout; a failure is logged, the page inflates it again when it needs it. */
    public void inflate(int resId, ViewGroup parent, boolean attachToRoot) {
        mHandler.post(() -> {
            try {
                mInflater.inflate(resId, parent, attachToRoot);
            } catch (RuntimeException e) {
                Log.w(TAG, "Failed to inflate " + resId + " in the background", e);
            }
        });
    }
}
