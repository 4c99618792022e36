/*
 * Keeps HDR dimmer updates tied to the drawing of registered views. Each registered view gets a
 * bean, stored under its hashCode, and an OnDrawListener that calls HdrManager.updateHdrDimmer
 * with the view's corner settings whenever its tree draws. The refresh methods push the same
 * update on demand, either for every view or only for the three special-type entry views.
 * Unregistering detaches the listener but leaves the bean in place; release detaches all listeners
 * and empties the map; releaseSpecialView drops one view and resets its dim region to an empty
 * rectangle.
 */
package com.miui.gallery.ui.photoPage.hdr;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.gallery.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册和刷新是配对的，所有注册的 view 均保留引用
 */
public class HdrDimmerManager {

    /**
     * Keyed by View.hashCode(), so two views with equal hash codes share one slot and the second
     * one is never registered. Each bean holds a strong reference to its view until it is removed
     * from the map.
     */
    public final HashMap<Integer, HdrDimmerBean> mDimmerMap = new HashMap<>();


    public void registerDimmerView(View view, int cornerType, float cornerValue) {
        if (view == null) {
            return;
        }
        // Registering a view that is already in the map does nothing, so the view never gets a
        // second draw listener, even if its corner settings differ.
        if (!mDimmerMap.containsKey(view.hashCode())) {
            InnerDrawListener listener = new InnerDrawListener(view, cornerType, cornerValue);
            mDimmerMap.put(view.hashCode(), new HdrDimmerBean(view, cornerType, cornerValue, listener));
            // The listener is attached to whatever observer the view returns at this moment.
            view.getViewTreeObserver().addOnDrawListener(listener);
        }
    }

    public void refreshAllDimmerView() {
        for (Map.Entry<Integer, HdrDimmerBean> entry : mDimmerMap.entrySet()) {
            HdrDimmerBean dimmerBean = entry.getValue();
            if (dimmerBean == null) {
                continue;
            }
            HdrManager.getInstance().updateHdrDimmer(dimmerBean.view, dimmerBean.cornerType, dimmerBean.cornerValue);
        }
    }

    public void refreshSpecialTypeView() {
        for (Map.Entry<Integer, HdrDimmerBean> entry : mDimmerMap.entrySet()) {
            HdrDimmerBean dimmerBean = entry.getValue();
            if (dimmerBean == null) {
                continue;
            }
            // Only views carrying one of these three ids are refreshed here; all other registered
            // views are left as they are.
            if (dimmerBean.view != null && (
                    dimmerBean.view.getId() == R.id.special_type_enter_middle ||
                            dimmerBean.view.getId() == R.id.special_type_enter_right_left ||
                            dimmerBean.view.getId() == R.id.special_type_enter_right_right
            )) {
                HdrManager.getInstance().updateHdrDimmer(dimmerBean.view, dimmerBean.cornerType, dimmerBean.cornerValue);
            }

        }
    }

    /**
     * Only detaches the draw listener, from the observer the view returns now. The bean stays in
     * the map, so refreshAllDimmerView still updates the view until release or releaseSpecialView
     * removes it.
     */
    public void unregisterDimmerView(View view) {
        if (view == null) {
            return;
        }
        HdrDimmerBean dimmerBean = mDimmerMap.get(view.hashCode());
        if (dimmerBean != null && dimmerBean.drawListener != null) {
            view.getViewTreeObserver().removeOnDrawListener(dimmerBean.drawListener);
        }
    }


    public void release() {
        for (Map.Entry<Integer, HdrDimmerBean> entry : mDimmerMap.entrySet()) {
            HdrDimmerBean bean = entry.getValue();
            if (bean == null) {
                continue;
            }
            unregisterDimmerView(bean.view);
        }
        // The map is cleared after the loop, so it is not changed while it is being iterated.
        mDimmerMap.clear();
    }


    public void releaseSpecialView(View view, int cornerType, float cornerValue) {
        if (view == null) {
            return;
        }
        // With an empty map nothing is reset. With a non-empty map, even a view that was never
        // registered still gets its dim region reset below.
        if (mDimmerMap.size() <= 0) {
            return;
        }
        unregisterDimmerView(view);
        mDimmerMap.remove(view.hashCode());
        // A GONE or INVISIBLE view, or one with height 0, has its dimmer disabled rather than
        // enabled.
        boolean enable = view.getVisibility() == View.VISIBLE && view.getHeight() > 0;
        RectF dimRegion = new RectF(0, 0, 0, 0);
        // With cornerValue 12, corner type 1 passes (12, 12, 0, 0) after the rect and type 2
        // passes (12, 12, 12, 12). Type 0 sets no corners, and any other type leaves the dim
        // region untouched.
        if (cornerType == 1) {
            HdrUtils.setHdrDimRegion(view, dimRegion, enable, cornerValue, 0);
        } else if (cornerType == 2) {
            HdrUtils.setHdrDimRegion(view, dimRegion, enable, cornerValue, cornerValue);
        } else if (cornerType == 0) {
            HdrUtils.setHdrDimRegion(view, dimRegion, enable);
        }
    }

    public static class HdrDimmerBean {
        public View view;
        public int cornerType;
        public float cornerValue;
        public InnerDrawListener drawListener;

        public HdrDimmerBean(View view, int cornerType, float cornerValue, InnerDrawListener drawListener) {
            this.view = view;
            this.cornerType = cornerType;
            this.cornerValue = cornerValue;
            this.drawListener = drawListener;
        }
    }


    /**
     * InnerDrawListener
     * WeakReference：防内部类持有外部类的View泄漏
     */
    public static class InnerDrawListener implements ViewTreeObserver.OnDrawListener {

        public WeakReference<View> view;
        public int cornerType;
        public float cornerValue;

        public InnerDrawListener(View view, int cornerType, float cornerValue) {
            this.view = new WeakReference<>(view);
            this.cornerType = cornerType;
            this.cornerValue = cornerValue;
        }

        /**
         * Runs before each draw of the view tree, so the dimmer follows every frame drawn. Once
         * the view has been garbage-collected it does nothing.
         */
        @Override
        public void onDraw() {
            if (view == null) {
                return;
            }
            View innerView = view.get();
            if (innerView != null) {
                HdrManager.getInstance().updateHdrDimmer(innerView, cornerType, cornerValue);
            }
        }
    }


}
