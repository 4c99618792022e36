/*
 * Hosts a single page that lists entrances inside a card and picks its content from a page type.
 * The type comes from the fragment arguments or the host intent. onCreate reads that type and
 * installs the padding policy. onInflateView builds the views, sets the title and picks one of two
 * adapters. Padding and configuration callbacks then keep the card's side margins in step with the
 * policy's dp value. Accessibility focus is pushed to the action bar's up button on first resume
 * and whenever option menu views are added. A scroll listener keeps a flag that callers read
 * through isLayoutScroll.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.CreationAdapter;
import com.miui.gallery.adapter.MoreAdapter;
import com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment;
import com.miui.gallery.util.AccessibilityUtils;
import com.miui.gallery.util.BaseScreenUtil;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.assistant.CommonUtil;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.Fragment;
import miuix.cardview.HyperCardView;
import miuix.container.ExtraPaddingPolicy;
import miuix.core.view.ViewCompatOnScrollChangeListener;
import miuix.flexible.template.StandardButtonGalleryTemplate;
import miuix.flexible.template.StandardTemplateWithNoLineFeed;
import miuix.flexible.template.TemplateFactory;
import miuix.navigator.app.NavigatorActivity;
import miuix.springback.view.SpringBackLayout;

public class CreationMoreFragment extends OtherNavigatorBaseFragment {
    public View mRootView;
    public View mScrollView;
    public CreationAdapter mCreationAdapter;
    public MoreAdapter mMoreAdapter;

    public GalleryRecyclerView mRecyclerView;
    public SpringBackLayout mSpringBackLayout;
    public HyperCardView mHyperCardView;
    public boolean layoutScroll = false;
    /**
     * onCreate hands this same policy to the base class, and updateLayoutParams reads it again, so
     * the card margins use the value the policy reports.
     */
    public ExtraPaddingPolicy mPolicy = new ExtraPaddingPolicy.Builder()
            .setThresholds(420, 800)
            .setPaddingsDp(20, 32, 40)
            .setWidthLimitedThreshold(1100)
            .create();
    /**
     * Stays null if neither source supplies it; then no adapter is created and no title is set.
     */
    public String mType;
    /**
     * Makes onResume push accessibility focus only once per fragment instance.
     */
    public boolean mIsFirst = true;

    static {
        // Runs once when the class loads; an IllegalArgumentException from registration is only
        // logged, so class initialisation still succeeds.
        try {
            TemplateFactory.registerTemplate("standard_button_gallery", StandardButtonGalleryTemplate.class);
            TemplateFactory.registerTemplate("standard_template_with_no_line_feed", StandardTemplateWithNoLineFeed.class);
        } catch (IllegalArgumentException e) {
            Log.e("CreationMoreFragment", "registerTemplateError:", e);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority: if a bundle exists but lacks the key, mType is null and the
        // intent is not consulted.
        if (getArguments() != null) {
            mType = getArguments().getString("page_type");
        } else if (getActivity() != null){
            mType = getActivity().getIntent().getStringExtra("page_type");
        }
        setExtraPaddingPolicy(mPolicy);
        setExtraHorizontalPaddingEnable(true);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.creation_more_fragment, container, false);

        mSpringBackLayout = mRootView.findViewById(R.id.spring_back_layout);
        mRecyclerView = mRootView.findViewById(R.id.creation_list);
        mRecyclerView.setSpringEnabled(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mScrollView = mRootView.findViewById(R.id.scroll_view);
        mHyperCardView = mRootView.findViewById(R.id.card_view);

        // Must come after the view lookups, because initActionBar reads mType and
        // mSpringBackLayout.
        initActionBar();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setFocusableInTouchMode(true);
        mRecyclerView.setSpringEnabled(false);
        mRecyclerView.setOnItemClickListener(null);
        // Only "creation" and "more" get an adapter; any other type leaves the list empty and both
        // adapter fields null, which the later null checks rely on.
        if ("creation".equals(mType)) {
            mCreationAdapter = new CreationAdapter((AppCompatActivity) mActivity);
            mCreationAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(mCreationAdapter);
            mCreationAdapter.resetEntranceList(mType);
        } else if ("more".equals(mType)) {
            mMoreAdapter = new MoreAdapter((AppCompatActivity) mActivity, this);
            mRecyclerView.setAdapter(mMoreAdapter);
            mMoreAdapter.resetEntranceList(mType);
        }

        // Passing true forces the margins to be applied on first layout, whatever the policy's
        // padding value.
        updateLayoutParams(true);
        return mRootView;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        addScrollListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View getCompatInsertView() {
        return null;
    }

    @Override
    public void onContentInsetChanged(Rect insets) {
        super.onContentInsetChanged(insets);
        // Insets can arrive before inflation or after the fragment is detached, so those cases are
        // ignored.
        if (mScrollView == null || !isAdded() || mActivity == null) {
            return;
        }
        // Applies the left, top and right insets while keeping the existing bottom padding.
        mScrollView.setPadding(insets.left, insets.top, insets.right, mScrollView.getPaddingBottom());
        // Without full-screen gesture navigation, the bottom inset moves into the card's bottom
        // margin plus the item padding dimension; under gesture navigation the margin is left as
        // it is.
        if (!BaseScreenUtil.isFullScreenGestureNav(mActivity)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHyperCardView.getLayoutParams();
            params.bottomMargin = insets.bottom + ResourceUtils.getDimentionPixelsSize(R.dimen.creation_more_item_padding_start_bottom);
            mHyperCardView.setLayoutParams(params);
        }
    }

    @Override
    public boolean enableActionBarBlur() {
        return true;
    }

    /**
     * On a NavigatorActivity it sets the title and background through the fragment's action bar;
     * otherwise it only adjusts TalkBack traversal on the activity's bar.
     */
    private void initActionBar() {
        if (mActivity instanceof NavigatorActivity) {
            if (getActionBar() != null) {
                if ("creation".equals(mType)) {
                    getActionBar().setTitle(R.string.operation_produce);
                } else if ("more".equals(mType)) {
                    getActionBar().setTitle(R.string.more);
                }
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.journey_story_list_bg_color)));
            }
        } else {
            // This branch casts the host to AppCompatActivity, so a host that is neither kind
            // would fail here.
            ActionBar actionBar = ((AppCompatActivity) mActivity).getAppCompatActionBar();
            if (actionBar == null) {
                return;
            }
            // When TalkBack is on, traversal order is set in both directions so the action bar is
            // read before the spring-back content.
            if (AccessibilityUtils.isTalkBackEnabled(mActivity)) {
                View actionbarView = actionBar.getActionBarView();
                if (actionbarView != null && mSpringBackLayout != null) {
                    mSpringBackLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    actionbarView.setAccessibilityTraversalBefore(mSpringBackLayout.getId());
                    mSpringBackLayout.setAccessibilityTraversalAfter(actionbarView.getId());
                }
            }
        }
    }

    @Override
    public void onOptionsMenuViewAdded(Menu oldMenuView, Menu newMenuView) {
        super.onOptionsMenuViewAdded(oldMenuView, newMenuView);
        setUpViewAccessibilty();
    }

    @Override
    public Fragment getChildFragment() {
        return this;
    }

    /**
     * Only acts inside a NavigatorActivity with an action bar; it makes the up button focusable
     * and announces it as focused.
     */
    private void setUpViewAccessibilty() {
        if (!(mActivity instanceof NavigatorActivity) || getActionBar() == null) {
            return;
        }
        View actionBarView = getActionBar().getActionBarView();
        if (actionBarView != null) {
            View up = actionBarView.findViewById(R.id.up);
            // if user has accessibility focus, never force focus the up view back
            if (up != null && !up.isAccessibilityFocused() && up.isShown()) {
                up.setFocusable(true);
                // Posting sends the focus event on a later message-loop pass instead of inside the
                // current callback.
                up.post(() -> up.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED));
            }
        }
    }
    /**
     * With isConfigChanged false, margins change only when the policy reports more than 40 dp. For
     * example, 32 dp is skipped, while true with 32 dp sets start and end margins to dpToPx(32).
     */
    public final void updateLayoutParams(Boolean isConfigChanged) {
        if (mHyperCardView == null) {
            return;
        }
        // The work is posted, so the policy value is read later, and the view field is checked
        // again when the runnable actually runs.
        mHyperCardView.post(new Runnable() {
            @Override
            public void run() {
                if (mHyperCardView == null) {
                    return;
                }
                int extraPadding = mPolicy.getExtraPaddingDp();
                if (isConfigChanged || extraPadding > 40) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHyperCardView.getLayoutParams();
                    int paddingPx = CommonUtil.dpToPx(extraPadding);
                    layoutParams.setMarginStart(paddingPx);
                    layoutParams.setMarginEnd(paddingPx);
                    mHyperCardView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void onExtraPaddingChanged(int extraPadding) {
        super.onExtraPaddingChanged(extraPadding);
        // Passes false, so a padding change alone resizes the margins only for values above 40 dp.
        updateLayoutParams(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change always re-applies the margins.
        updateLayoutParams(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            setUpViewAccessibilty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each inflation creates at most one adapter, so either field may be null here.
        if (mCreationAdapter != null) {
            mCreationAdapter.destroy();
        }
        if (mMoreAdapter != null) {
            mMoreAdapter.destroy();
        }
    }

    /**
     * Results go only to the creation adapter; on a "more" page they are dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCreationAdapter != null) {
            mCreationAdapter.handleActivityResult(requestCode, resultCode, data);
        }
    }
    private void addScrollListener() {
        if (getView() == null) {
            return;
        }

        SpringBackLayout springBackLayout = getView().findViewById(R.id.spring_back_layout);
        springBackLayout.addOnScrollChangeListener(new ViewCompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll change marks the layout as scrolling until the state callback clears
                // it.
                layoutScroll = true;
            }

            @Override
            public void onStateChanged(int oldState, int state, boolean fromUser) {
                // Only a state of 0 clears the flag; every other reported state leaves it true.
                if (state == 0) {
                    layoutScroll = false;
                }
            }
        });
    }
    /**
     * True from the first scroll change until the next state-0 callback; false before any scroll.
     */
    public boolean isLayoutScroll() {
        return layoutScroll;
    }
}
