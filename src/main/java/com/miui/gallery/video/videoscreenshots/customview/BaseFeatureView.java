package com.miui.gallery.video.videoscreenshots.customview;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class BaseFeatureView extends FrameLayout {

    public int mOriginFlags = -1;

    /**
     * Held weakly so this view does not keep a finished activity alive.
     */
    public WeakReference<Activity> mActWr;
    public boolean mIsShowing = false;

    public BaseFeatureView(Context context) {
        super(context);
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            mActWr = new WeakReference<Activity>(activity);
        }
    }

    /**
     * is show in context
     * @return boolean
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * invoke when feature view is need to show
     *
     */
    public void showView(){
        mIsShowing = true;
        customWindowStyle(mActWr.get());
    }

    /**
     * invoke when feature view is need to hide
     */
    public void hideView(){
        mIsShowing = false;
        restoreWindowStyle(mActWr.get());
    }

    /**
     * 状态重置.
     */
    public void initView(){
        removeAllViews();
    }


    /**
     * recover window style
     * @param act context
     */
    public void restoreWindowStyle(Activity act) {
        // Restores any saved value of zero or more, so only -1 (never shown) leaves the
        // window as it is.
        if(mOriginFlags >= 0){
            act.getWindow().getDecorView().setSystemUiVisibility(mOriginFlags);
        }
    }

    /**
     * custom show window style
     * @param act context
     */
    public void customWindowStyle(Activity act) {
        // Saves the current system UI flags so hideView can put them back later.
        mOriginFlags = act.getWindow().getDecorView().getSystemUiVisibility();
    }
}
