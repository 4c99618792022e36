/*
 * A frame holds one AndroidX ViewPager2 that fills it and passes each call on to that pager. Each
 * page-change listener is wrapped in an AndroidX callback, and the wrapper is kept in a map keyed
 * by the listener, so unregistering removes that same wrapper. A null listener, or one that is
 * already registered, is ignored.
 */
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor UI SDK's copy of AndroidX ViewPager2 (which it can extend, where AndroidX's is
 * final): a frame that holds an AndroidX {@link ViewPager2} filling it and hands every call to it.
 */
public class OriginalViewPager2 extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = ViewPager2.SCROLL_STATE_IDLE;
    public static final int SCROLL_STATE_DRAGGING = ViewPager2.SCROLL_STATE_DRAGGING;
    public static final int SCROLL_STATE_SETTLING = ViewPager2.SCROLL_STATE_SETTLING;
    public static final int ORIENTATION_HORIZONTAL = ViewPager2.ORIENTATION_HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = ViewPager2.ORIENTATION_VERTICAL;

    /**
     * What a page change tells its listener, as AndroidX's callback does.
     */
    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private final ViewPager2 mPager;
    private final Map<OnPageChangeCallback, ViewPager2.OnPageChangeCallback> mCallbacks = new HashMap<>();

    public OriginalViewPager2(Context context) {
        this(context, null);
    }

    public OriginalViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginalViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager2(context);
        mPager.setId(generateViewId());
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager2 getPager() {
        return mPager;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mPager.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mPager.getAdapter();
    }

    public void setOrientation(int orientation) {
        mPager.setOrientation(orientation);
    }

    public void setOffscreenPageLimit(int limit) {
        mPager.setOffscreenPageLimit(limit);
    }

    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mPager.setCurrentItem(item, smoothScroll);
    }

    public void setPageTransformer(ViewPager2.PageTransformer transformer) {
        getPager().setPageTransformer(transformer);
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public int getScrollState() {
        return mPager.getScrollState();
    }

    public void setUserInputEnabled(boolean enabled) {
        mPager.setUserInputEnabled(enabled);
    }

    public boolean isUserInputEnabled() {
        return mPager.isUserInputEnabled();
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        if (callback == null || mCallbacks.containsKey(callback)) {
            return;
        }
        ViewPager2.OnPageChangeCallback delegate = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                callback.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                callback.onPageScrollStateChanged(state);
            }
        };
        mCallbacks.put(callback, delegate);
        mPager.registerOnPageChangeCallback(delegate);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        ViewPager2.OnPageChangeCallback delegate = mCallbacks.remove(callback);
        if (delegate != null) {
            mPager.unregisterOnPageChangeCallback(delegate);
        }
    }
}
