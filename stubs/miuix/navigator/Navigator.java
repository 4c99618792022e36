package miuix.navigator;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miuix.navigator.adapter.CategoryAdapter;
import miuix.navigator.app.NavigatorActivity;
import miuix.navigator.navigatorinfo.NavigatorInfo;

/**
 * Stand-in for the vendor UI SDK's navigator: the navigation of a {@link NavigatorActivity} (a side navigation
 * beside one content area, "miuix.content", and a secondary content area, "miuix.secondaryContent"). Each area
 * is a navigator with its tag and the fragment manager that fills it. The navigation pane itself is the
 * vendor's view: here it is closed and never overlays, so the navigator is in mode C (content only).
 */
public class Navigator {
    public static final String TAG_CONTENT = "miuix.content";
    public static final String TAG_SECONDARY_CONTENT = "miuix.secondaryContent";

    public enum Mode {
        C, NC, LC, NLC
    }

    /**
     * Told when the navigation pane opens or closes.
     */
    public interface NavigatorStateListener {
        default void onNavigationOpenBegin() {
        }

        default void onNavigationOpenFinish() {
        }

        default void onNavigationCloseBegin() {
        }

        default void onNavigationCloseFinish() {
        }

        default void onNavigationCloseCancel() {
        }
    }

    private final String mTag;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final Navigator mBase;
    private final Map<String, Navigator> mChildren = new LinkedHashMap<>();
    private final List<NavigatorStateListener> mStateListeners = new ArrayList<>();
    private final List<Category> mCategories = new ArrayList<>();
    private Mode mMode = Mode.C;
    private boolean mFocused;
    private int mSelectedTab;

    public Navigator(String tag, FragmentManager fragmentManager, int containerId, Navigator base) {
        mTag = tag;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mBase = base;
        if (base != null) {
            base.mChildren.put(tag, this);
        }
    }

    /**
     * The navigator of the activity that holds the fragment, or null outside a NavigatorActivity.
     */
    public static Navigator get(Fragment fragment) {
        Activity activity = fragment != null ? fragment.getActivity() : null;
        return activity instanceof NavigatorActivity ? ((NavigatorActivity) activity).getNavigator() : null;
    }

    public Navigator getBaseNavigator() {
        return mBase != null ? mBase.getBaseNavigator() : this;
    }

    public Navigator getByTag(String tag) {
        Navigator base = getBaseNavigator();
        if (tag == null || tag.equals(base.mTag)) {
            return base;
        }
        return base.mChildren.get(tag);
    }

    public String getTag() {
        return mTag;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public int getContainerId() {
        return mContainerId;
    }

    public Mode getNavigationMode() {
        return getBaseNavigator().mMode;
    }

    public void setNavigationMode(Mode mode) {
        getBaseNavigator().mMode = mode;
    }

    public boolean isNavigationOpen() {
        return false;
    }

    public boolean isNavigationOverlay() {
        return false;
    }

    public void requestFocus(boolean focus) {
        for (Navigator navigator : getBaseNavigator().mChildren.values()) {
            navigator.mFocused = false;
        }
        mFocused = focus;
    }

    public boolean isFocused() {
        return mFocused;
    }

    public void selectTab(int position) {
        getBaseNavigator().mSelectedTab = position;
    }

    public int getSelectedTab() {
        return getBaseNavigator().mSelectedTab;
    }

    /**
     * Hands the navigation to the info, which fills the navigator that it belongs to.
     */
    public boolean navigate(NavigatorInfo info) {
        return info != null && info.onNavigate(this);
    }

    public void addNavigatorStateListener(NavigatorStateListener listener) {
        List<NavigatorStateListener> listeners = getBaseNavigator().mStateListeners;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNavigatorStateListener(NavigatorStateListener listener) {
        getBaseNavigator().mStateListeners.remove(listener);
    }

    /**
     * The fragment no longer hears the navigator's events ({@link NavigatorFragmentListener}); this stand-in
     * hands those events to no fragment, so there is nothing to forget.
     */
    public void removeNavigatorFragmentListener(Fragment fragment) {
    }

    /**
     * The bottom tab bar of the navigation; the vendor draws it in the navigation pane, which this stand-in does
     * not show, so there is none.
     */
    public BottomTabView getBottomTabView() {
        return null;
    }

    /**
     * A new category of the side navigation (shown once added).
     */
    public Category newCategory(int id) {
        return new Category(id, this);
    }

    public void addCategory(Category category) {
        List<Category> categories = getBaseNavigator().mCategories;
        if (category != null && !categories.contains(category)) {
            categories.add(category);
        }
    }

    public List<Category> getCategories() {
        return getBaseNavigator().mCategories;
    }

    /**
     * A category of the side navigation: its id and the adapter that lists its items.
     */
    public static class Category {
        private final int mId;
        private final Navigator mNavigator;
        private CategoryAdapter<?> mAdapter;

        Category(int id, Navigator navigator) {
            mId = id;
            mNavigator = navigator;
        }

        public int getId() {
            return mId;
        }

        public void setAdapter(CategoryAdapter<?> adapter) {
            mAdapter = adapter;
            if (adapter != null) {
                adapter.setNavigator(mNavigator);
            }
        }

        public CategoryAdapter<?> getAdapter() {
            return mAdapter;
        }
    }
}
