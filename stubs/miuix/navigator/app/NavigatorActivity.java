package miuix.navigator.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AppCompatActivity;
import miuix.navigator.Navigator;
import miuix.navigator.NavigatorImpl;
import miuix.navigator.NavigatorStrategy;
import miuix.navigator.adapter.CategoryAdapter;
import miuix.navigator.adapter.ListCategoryAdapter;
import miuix.navigator.navigatorinfo.NavigatorInfo;
import miuix.navigator.navigatorinfo.NavigatorInfoProvider;

/**
 * Stand-in for the vendor UI SDK's navigation activity. Its window holds the side navigation (the primary labels
 * of {@link #onCreatePrimaryNavigation} and the categories of {@link #onCreateOtherNavigation}, one row per item,
 * a tap navigates to the item's target) beside the content area ("miuix.content", container
 * {@code R.id.content_decor}) with the secondary content area ("miuix.secondaryContent", container
 * {@code R.id.secondary_content_decor}) laid over it. Each area is a host fragment whose child fragment manager
 * is its navigator's. The navigation mode comes from the strategy in {@link #getNavigatorInitArgs()}: the side
 * navigation shows in the modes with N (NC, NLC); a window whose smallest width is 600 dp or more is large.
 */
public class NavigatorActivity extends AppCompatActivity {
    private static final String TAG_CONTENT_HOST = "miuix:navigator:content";
    private static final String TAG_SECONDARY_HOST = "miuix:navigator:secondaryContent";

    private NavigatorImpl mNavigator;
    private FrameLayout mContent;
    private RecyclerView mNavigationView;
    private final List<ListCategoryAdapter.Item> mLabels = new ArrayList<>();
    private final ListCategoryAdapter mLabelAdapter = new ListCategoryAdapter(mLabels,
            new CategoryAdapter.EditConfig(false, false));
    private NavigatorStrategy mStrategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Side by side with nothing to align: a baseline pass would measure the content unbounded first, and its
        // pages would be laid out at that passing width on every pass.
        root.setBaselineAligned(false);
        mNavigationView = new RecyclerView(this);
        mNavigationView.setId(View.generateViewId());
        mNavigationView.setLayoutManager(new LinearLayoutManager(this));
        root.addView(mNavigationView, new LinearLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.MATCH_PARENT));
        mContent = new FrameLayout(this);
        mContent.setId(android.R.id.custom);
        FrameLayout contentHost = new FrameLayout(this);
        contentHost.setId(View.generateViewId());
        FrameLayout secondaryHost = new FrameLayout(this);
        secondaryHost.setId(View.generateViewId());
        mContent.addView(contentHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContent.addView(secondaryHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mContent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FragmentManager fm = getSupportFragmentManager();
        HostFragment content = (HostFragment) fm.findFragmentByTag(TAG_CONTENT_HOST);
        HostFragment secondary = (HostFragment) fm.findFragmentByTag(TAG_SECONDARY_HOST);
        if (content == null || secondary == null) {
            content = HostFragment.newInstance(com.miui.gallery.R.id.content_decor);
            secondary = HostFragment.newInstance(com.miui.gallery.R.id.secondary_content_decor);
            fm.beginTransaction()
                    .replace(contentHost.getId(), content, TAG_CONTENT_HOST)
                    .replace(secondaryHost.getId(), secondary, TAG_SECONDARY_HOST)
                    // Back pops the secondary content's back stack first.
                    .setPrimaryNavigationFragment(secondary)
                    .commitNow();
        }
        mNavigator = new NavigatorImpl("miuix.navigation", fm, mContent.getId());
        new Navigator(Navigator.TAG_CONTENT, content.getChildFragmentManager(), com.miui.gallery.R.id.content_decor, mNavigator).requestFocus(true);
        FragmentManager secondaryFm = secondary.getChildFragmentManager();
        new Navigator(Navigator.TAG_SECONDARY_CONTENT, secondaryFm, com.miui.gallery.R.id.secondary_content_decor, mNavigator);
        // The content shows again once the secondary content's back stack is empty.
        final HostFragment contentFragment = content;
        secondaryFm.addOnBackStackChangedListener(() -> {
            if (secondaryFm.getBackStackEntryCount() == 0) {
                Fragment shown = contentFragment.getChildFragmentManager().findFragmentByTag(Navigator.TAG_CONTENT);
                if (shown != null && shown.getView() != null) {
                    shown.getView().setVisibility(View.VISIBLE);
                }
            }
        });

        Bundle initArgs = getNavigatorInitArgs();
        mStrategy = initArgs == null ? null : initArgs.getParcelable("miuix:navigatorStrategy");
        applyMode(getResources().getConfiguration());

        onCreatePrimaryNavigation(mNavigator, savedInstanceState);
        onCreateOtherNavigation(mNavigator, savedInstanceState);
        mLabelAdapter.setNavigator(mNavigator);
        List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> adapters = new ArrayList<>();
        adapters.add(mLabelAdapter);
        for (Navigator.Category category : mNavigator.getCategories()) {
            if (category.getAdapter() != null) {
                adapters.add(category.getAdapter());
            }
        }
        mNavigationView.setAdapter(new androidx.recyclerview.widget.ConcatAdapter(adapters));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyMode(newConfig);
    }

    private void applyMode(Configuration config) {
        Navigator.Mode mode = mStrategy == null ? Navigator.Mode.C
                : mStrategy.getMode(config.smallestScreenWidthDp >= 600,
                config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mNavigator.setNavigationMode(mode);
        mNavigationView.setVisibility(mode == Navigator.Mode.NC || mode == Navigator.Mode.NLC ? View.VISIBLE : View.GONE);
    }

    /** The side navigation keeps clear of a bar that lies over the content, as the content's panes do. */
    @Override
    public void onContentInsetChanged(android.graphics.Rect contentInset) {
        super.onContentInsetChanged(contentInset);
        mNavigationView.setPadding(0, contentInset.top, 0, contentInset.bottom);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Navigator getNavigator() {
        return mNavigator;
    }

    /**
     * The host of the content area, or null before it is there.
     */
    public Fragment getNavHostFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_HOST);
    }

    /**
     * The side navigation's list (the labels, then each category's items).
     */
    public RecyclerView getNavigationView() {
        return mNavigationView;
    }

    /**
     * The init arguments of the navigator (its strategy under "miuix:navigatorStrategy").
     */
    public Bundle getNavigatorInitArgs() {
        return null;
    }

    public void onCreatePrimaryNavigation(Navigator navigator, Bundle savedInstanceState) {
    }

    public void onCreateOtherNavigation(Navigator navigator, Bundle savedInstanceState) {
    }

    /**
     * A primary label of the side navigation, which navigates to the target.
     */
    public void newLabel(String title, int iconRes, NavigatorInfo info) {
        ListCategoryAdapter.Item item = new ListCategoryAdapter.Item(title, iconRes);
        item.setNavigatorInfo(info);
        mLabels.add(item);
    }

    /**
     * A new item at the end of a category's list.
     */
    public ListCategoryAdapter.Item newListItem(List<ListCategoryAdapter.Item> list, String title, int iconRes) {
        ListCategoryAdapter.Item item = new ListCategoryAdapter.Item(title, iconRes);
        list.add(item);
        return item;
    }

    /**
     * The targets of the bottom tabs by navigation id; none here.
     */
    public NavigatorInfoProvider getBottomTabMenuNavInfoProvider() {
        return null;
    }

    /**
     * The menu of the bottom tabs (0: none). The vendor shows it on a regular window; this stand-in draws no
     * bottom tabs.
     */
    public int getBottomTabMenu() {
        return 0;
    }

    /**
     * The option menu of the navigation pane (0: none); not drawn here.
     */
    public int getNavigationOptionMenu() {
        return 0;
    }

    /**
     * The fragment that holds one area's container; its child fragment manager fills it.
     */
    public static class HostFragment extends Fragment {
        static HostFragment newInstance(int containerId) {
            HostFragment fragment = new HostFragment();
            Bundle args = new Bundle();
            args.putInt("container", containerId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(requireArguments().getInt("container"));
            return view;
        }
    }
}
