package com.miui.gallery.util.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Glide's request manager for a view, when its page is still there to load into. */
public class GlideRequestManagerHelper {

    private GlideRequestManagerHelper() {
    }

    /** The request manager of the view's page; null when the view is null or its activity is finishing or gone. */
    public static RequestManager safeGet(View view) {
        if (view == null) {
            return null;
        }
        Activity activity = activityOf(view.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        return Glide.with(view);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
