/*
 * Hosts a horizontal pager of day pages that the date picker drives, and slides one shared header
 * view between pages as they change. The pager offers 5000 pages and opens at the middle one.
 * Swipes are turned off, so each move starts in onDatePickerChanged, which records the direction
 * in mScrolledToRight and smooth-scrolls by the picker's offset. When settling begins, the
 * page-change callback records whether the page being left and the target page have data and how
 * far each has scrolled, and on every scroll frame it uses these to place the header and decide
 * whether it shows. Per-page data flags are cached in dataMap, child pages are found through the
 * adapter's position map, and the selected position is saved with the instance state and restored
 * in onCreate.
 */
package com.miui.gallery.card.ui.detail;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.OriginalViewPager2;

import com.miui.gallery.R;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.widget.DatePickerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import miui.gallery.support.actionbar.ActionBarCompat;

import miuix.androidbasewidget.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import miuix.appcompat.app.Fragment;
import miuix.navigator.app.NavigatorActivity;
import miuix.viewpager2.widget.ViewPager2;

public class TodayOfYearFragmentPage extends OtherNavigatorBaseFragment {
    public Activity mActivity;
    public DatePickerLayout mDatePicker;
    public ViewPager2 mFragmentPager;
    public TodayOfYearManager mManager;
    public View mRootView;
    public TodayOfYearPagerAdapter mStateAdapter;
    public View mTopView;
    /**
     * Middle of the 5000 pages, so the pager can move about 2500 days either way. onCreate
     * replaces it with a restored position, and onPageScrolled compares against it.
     */
    public int INITIAL_POSITION = 2500;
    /**
     * Last selected page. onPageSelected reads it as the previous page to compute the day delta,
     * then overwrites it.
     */
    public int mPosition = 2500;
    /**
     * Cache of per-position data flags. A true entry is returned without asking the page again,
     * while a false one is re-checked in isPageHasData.
     */
    public Map<Integer, Boolean> dataMap = new HashMap();
    /**
     * Direction of the latest picker-driven move, set by onDatePickerChanged before scrolling
     * starts. In left-to-right layouts it is true for an offset of -1, in right-to-left ones for
     * +1. The callback reads it to pick the target page and the header's slide formula.
     */
    public boolean mScrolledToRight = false;
    /**
     * Values are captured once when settling starts and reused on every onPageScrolled frame of
     * that move.
     */
    public OriginalViewPager2.OnPageChangeCallback mPageChangeListener = new OriginalViewPager2.OnPageChangeCallback() {
        public int mCurrentPageScrollDistance;
        public boolean mIsCurrentPageHasData = false;
        public boolean mIsRtl;
        public boolean mIsTargetPageHasData = false;
        public int mTargetPageScrollDistance;
        public int mTargetPosition;

        // Two X formulas are used. One matches the left edge of the incoming page (width minus
        // offset moving forward in left-to-right, minus offset moving back, mirrored for
        // right-to-left). The other matches the page being left (minus offset forward, width minus
        // offset back). Example: moving forward in left-to-right with a 1080 px wide header, an
        // offset of 270 gives X 810 with the incoming page and -270 with the outgoing one.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageSelected has already moved mPosition to the target, so the step, taken with the
            // same direction rule as onPageScrollStateChanged, points back to the page being left.
            int step = 1;
            // The re-check below runs only when the target looked empty at settling time.
            if (!this.mIsTargetPageHasData) {
                if (this.mIsRtl) {
                    if (TodayOfYearFragmentPage.this.mScrolledToRight) {
                        step = -1;
                    }
                } else if (!TodayOfYearFragmentPage.this.mScrolledToRight) {
                    step = -1;
                }
                // Re-check the target page when the page being left is the initially shown one
                if (TodayOfYearFragmentPage.this.mPosition + step == TodayOfYearFragmentPage.this.INITIAL_POSITION) {
                    // The target's data flag was read when settling began and may have been false
                    // because its fragment was not ready. It is read again here, but only when the
                    // page being left is INITIAL_POSITION.
                    this.mIsTargetPageHasData = TodayOfYearFragmentPage.this.isPageHasData(this.mTargetPosition);
                }
            }
            if (this.mIsCurrentPageHasData && this.mIsTargetPageHasData) {
                // With both pages holding data, a nonzero offset moves the header, while a zero
                // offset can only hide it.
                if (positionOffsetPixels != 0) {
                    // Both pages are scrolled at least a header height, so the header travels with
                    // the incoming page.
                    if (this.mCurrentPageScrollDistance >= TodayOfYearFragmentPage.this.mTopView.getHeight() && this.mTargetPageScrollDistance >= TodayOfYearFragmentPage.this.mTopView.getHeight()) {
                        TodayOfYearFragmentPage.this.mTopView.setX((float) (this.mIsRtl ? TodayOfYearFragmentPage.this.mScrolledToRight ? positionOffsetPixels - TodayOfYearFragmentPage.this.mTopView.getWidth() : positionOffsetPixels : TodayOfYearFragmentPage.this.mScrolledToRight ? -positionOffsetPixels : TodayOfYearFragmentPage.this.mTopView.getWidth() - positionOffsetPixels));
                    } else if (this.mCurrentPageScrollDistance >= TodayOfYearFragmentPage.this.mTopView.getHeight()) {
                        // Only the page being left is scrolled that far, so the header is reset to
                        // the top and travels with the incoming page.
                        TodayOfYearFragmentPage.this.mTopView.setY(0.0f);
                        TodayOfYearFragmentPage.this.mTopView.setX((float) (this.mIsRtl ? TodayOfYearFragmentPage.this.mScrolledToRight ? positionOffsetPixels - TodayOfYearFragmentPage.this.mTopView.getWidth() : positionOffsetPixels : TodayOfYearFragmentPage.this.mScrolledToRight ? -positionOffsetPixels : TodayOfYearFragmentPage.this.mTopView.getWidth() - positionOffsetPixels));
                    } else if (this.mTargetPageScrollDistance >= TodayOfYearFragmentPage.this.mTopView.getHeight()) {
                        // Only the target is scrolled that far, so the header stays with the page
                        // being left.
                        TodayOfYearFragmentPage.this.mTopView.setX((float) (this.mIsRtl ? TodayOfYearFragmentPage.this.mScrolledToRight ? positionOffsetPixels : positionOffsetPixels - TodayOfYearFragmentPage.this.mTopView.getWidth() : TodayOfYearFragmentPage.this.mScrolledToRight ? TodayOfYearFragmentPage.this.mTopView.getWidth() - positionOffsetPixels : -positionOffsetPixels));
                    }
                } else if (this.mTargetPageScrollDistance > TodayOfYearFragmentPage.this.mTopView.getHeight()) {
                    // At zero offset, with the target scrolled past the header height, the header
                    // is reset to X 0 and hidden.
                    TodayOfYearFragmentPage.this.mTopView.setX(0.0f);
                    TodayOfYearFragmentPage.this.mTopView.setVisibility(View.GONE);
                }
            }
            // Only the page being left has data, so the header slides out with it using the
            // outgoing-page formula.
            if (this.mIsCurrentPageHasData && !this.mIsTargetPageHasData && positionOffsetPixels != 0) {
                TodayOfYearFragmentPage.this.mTopView.setX((float) (this.mIsRtl ? TodayOfYearFragmentPage.this.mScrolledToRight ? positionOffsetPixels : positionOffsetPixels - TodayOfYearFragmentPage.this.mTopView.getWidth() : TodayOfYearFragmentPage.this.mScrolledToRight ? TodayOfYearFragmentPage.this.mTopView.getWidth() - positionOffsetPixels : -positionOffsetPixels));
            }
            // Only the target has data. The header is made visible, placed at
            // the target's scroll offset, and slid in with the incoming page.
            if (!this.mIsCurrentPageHasData && this.mIsTargetPageHasData && positionOffsetPixels != 0) {
                if (TodayOfYearFragmentPage.this.mTopView.getVisibility() == View.GONE) {
                    TodayOfYearFragmentPage.this.mTopView.setVisibility(View.VISIBLE);
                }
                // Y is written only when its magnitude differs from the target's scroll distance,
                // which keeps the header at minus that distance, e.g. -320 for a target scrolled
                // 320 px.
                if (Math.abs(TodayOfYearFragmentPage.this.mTopView.getY()) != ((float) this.mTargetPageScrollDistance)) {
                    TodayOfYearFragmentPage.this.mTopView.setY((float) (-this.mTargetPageScrollDistance));
                }
                TodayOfYearFragmentPage.this.mTopView.setX((float) (this.mIsRtl ? TodayOfYearFragmentPage.this.mScrolledToRight ? positionOffsetPixels - TodayOfYearFragmentPage.this.mTopView.getWidth() : positionOffsetPixels : TodayOfYearFragmentPage.this.mScrolledToRight ? -positionOffsetPixels : TodayOfYearFragmentPage.this.mTopView.getWidth() - positionOffsetPixels));
            }
        }

        // The picker is told the day delta, new minus old position (e.g. 2501 - 2500 = 1), before
        // mPosition is overwritten; swapping these two steps would always give 0. The null check
        // covers selections delivered before mDatePicker is assigned in onInflateView.
        @Override
        public void onPageSelected(int position) {
            if (TodayOfYearFragmentPage.this.mDatePicker != null) {
                TodayOfYearFragmentPage.this.mDatePicker.updateDayView(TodayOfYearFragmentPage.this.mManager.updateDate(position - TodayOfYearFragmentPage.this.mPosition, position));
            }
            TodayOfYearFragmentPage.this.mPosition = position;
        }

        // State 2 (settling) records the move, and state 0 (idle) settles the header on the page
        // that ended up selected. Other states are ignored.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state != 0) {
                if (state == 2) {
                    boolean towardPrevious = false;
                    this.mIsRtl = ScreenUtils.isRtl(TodayOfYearFragmentPage.this.getContext());
                    int currentPosition = TodayOfYearFragmentPage.this.mPosition;
                    // True means moving toward the lower position: left-to-right with
                    // mScrolledToRight true, or right-to-left with it false. Example: in
                    // left-to-right, a picker offset of -1 at 2500 gives a target of 2499.
                    if (this.mIsRtl ? !TodayOfYearFragmentPage.this.mScrolledToRight : TodayOfYearFragmentPage.this.mScrolledToRight) {
                        towardPrevious = true;
                    }
                    // The target is always one page away, whatever offset the picker reported.
                    this.mTargetPosition = towardPrevious ? currentPosition - 1 : currentPosition + 1;
                    this.mIsCurrentPageHasData = TodayOfYearFragmentPage.this.isPageHasData(TodayOfYearFragmentPage.this.mPosition);
                    this.mIsTargetPageHasData = TodayOfYearFragmentPage.this.isPageHasData(this.mTargetPosition);
                    TodayOfYearFragment currentChildFragment = TodayOfYearFragmentPage.this.mStateAdapter.getChildFragment(TodayOfYearFragmentPage.this.mPosition);
                    TodayOfYearFragment targetChildFragment = TodayOfYearFragmentPage.this.mStateAdapter.getChildFragment(this.mTargetPosition);
                    // Distances are stored as magnitudes, and a page whose fragment is not in the
                    // adapter map counts as 0.
                    this.mCurrentPageScrollDistance = currentChildFragment == null ? 0 : Math.abs(currentChildFragment.getScrollDistance());
                    this.mTargetPageScrollDistance = targetChildFragment == null ? 0 : Math.abs(targetChildFragment.getScrollDistance());
                    // When exactly one page has data, visibility is left as it is here and
                    // onPageScrolled handles it.
                    if (!this.mIsCurrentPageHasData && !this.mIsTargetPageHasData) {
                        if (TodayOfYearFragmentPage.this.mTopView != null) {
                            TodayOfYearFragmentPage.this.mTopView.setVisibility(View.GONE);
                        }
                    } else if (this.mIsCurrentPageHasData && this.mIsTargetPageHasData) {
                        TodayOfYearFragmentPage.this.mTopView.setVisibility(View.VISIBLE);
                    }
                    // When the page being left is scrolled partway under the header, more than 0
                    // but less than its height, the child is asked to adjust its list before the
                    // move.
                    if (!(currentChildFragment == null || this.mCurrentPageScrollDistance <= 0 || this.mCurrentPageScrollDistance >= TodayOfYearFragmentPage.this.mTopView.getHeight())) {
                        currentChildFragment.updateRecycleViewPos();
                    }
                }
            } else if (TodayOfYearFragmentPage.this.mTopView != null) {
                // At rest, a page with data scrolled beyond the header height gets the header
                // pinned at minus that distance and X 0, while a smaller distance leaves the
                // header where it is. A page without data hides it.
                if (TodayOfYearFragmentPage.this.isPageHasData(TodayOfYearFragmentPage.this.mPosition)) {
                    int scrollDistance = TodayOfYearFragmentPage.this.mStateAdapter.getChildFragment(TodayOfYearFragmentPage.this.mPosition).getScrollDistance();
                    if (scrollDistance > TodayOfYearFragmentPage.this.mTopView.getHeight()) {
                        TodayOfYearFragmentPage.this.mTopView.setY((float) (-scrollDistance));
                        TodayOfYearFragmentPage.this.mTopView.setX(0.0f);
                    }
                } else {
                    TodayOfYearFragmentPage.this.mTopView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Adapter for the 5000 day pages. It remembers each page fragment by position so the host can
     * reach a page's state without going through the fragment manager.
     */
    public class TodayOfYearPagerAdapter extends FragmentStateAdapter {
        /**
         * Position-to-page map filled by createFragment and onBindViewHolder. Entries are not
         * removed here.
         */
        public Map<Integer, TodayOfYearFragment> mFragments = new HashMap();

        @Override // miuix.androidbasewidget.adapter.FragmentStateAdapter
        public long getItemId(int position) {
            return (long) position;
        }

        public TodayOfYearPagerAdapter(androidx.fragment.app.Fragment fragment) {
            super(fragment);
        }

        @Override // miuix.androidbasewidget.adapter.FragmentStateAdapter
        public int getItemCount() {
            return 5000;
        }

        /**
         * Creates the page for a position and records it in mFragments, replacing any earlier
         * entry for that position.
         */
        @Override // miuix.androidbasewidget.adapter.FragmentStateAdapter
        public androidx.fragment.app.Fragment createFragment(int position) {
            TodayOfYearFragment fragment = TodayOfYearFragment.newInstance(position);
            this.mFragments.put(Integer.valueOf(position), fragment);
            return fragment;
        }

        /**
         * Returns null for positions with no recorded fragment.
         */
        public TodayOfYearFragment getChildFragment(int position) {
            return this.mFragments.get(Integer.valueOf(position));
        }

        /**
         * After the base binding, looks up the page by the tag "f" plus the position, which equals
         * its item id here. It is added only when the position has no entry yet, so pages bound
         * without passing through createFragment can still be found.
         */
        @Override // miuix.androidbasewidget.adapter.FragmentStateAdapter
        public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
            androidx.fragment.app.Fragment mFragment = TodayOfYearFragmentPage.this.getChildFragmentManager().findFragmentByTag("f" + position);
            if (!this.mFragments.containsKey(Integer.valueOf(position))) {
                this.mFragments.put(Integer.valueOf(position), (TodayOfYearFragment) mFragment);
            }
        }
    }

    /**
     * The only argument set is the today_of_year_sort flag, always true.
     */
    public static TodayOfYearFragmentPage newInstance() {
        Bundle args = new Bundle();
        TodayOfYearFragmentPage fragment = new TodayOfYearFragmentPage();
        args.putBoolean("today_of_year_sort", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A saved position (-1 when absent) replaces both mPosition and INITIAL_POSITION. The manager
     * is set to that day with a zero offset before the base class runs.
     */
    @Override
    public void onCreate(Bundle b) {
        this.mManager = TodayOfYearManager.getInstance();
        if (b != null) {
            int tempPos = b.getInt("selected_position", -1);
            this.mPosition = tempPos == -1 ? this.mPosition : tempPos;
            this.INITIAL_POSITION = this.mPosition;
            this.mManager.updateDate(0, this.mPosition);
        }
        super.onCreate(b);
    }

    @Override // miuix.appcompat.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.today_of_year_lyt, container, false);
        this.mFragmentPager = (ViewPager2) this.mRootView.findViewById(R.id.view_pager);
        this.mStateAdapter = new TodayOfYearPagerAdapter(this);
        this.mFragmentPager.setAdapter(this.mStateAdapter);
        // The callback is registered before the jump below, so the jump can reach onPageSelected;
        // mDatePicker is still null then and is skipped.
        this.mFragmentPager.registerOnPageChangeCallback(this.mPageChangeListener);
        // Jumps without animation to the saved or default position.
        this.mFragmentPager.setCurrentItem(this.mPosition, false);
        this.mDatePicker = (DatePickerLayout) this.mRootView.findViewById(R.id.date_picker);
        DatePickerLayout datePickerLayout = this.mDatePicker;
        TodayOfYearManager todayOfYearManager = this.mManager;
        // Sets the picker's day for the current position with a zero offset.
        datePickerLayout.updateDayView(todayOfYearManager.updateDate(0, this.mPosition));
        // Swiping is off, so pages change only through onDatePickerChanged.
        this.mFragmentPager.setUserInputEnabled(false);
        this.mDatePicker.addObserver(new Observer() {
            @Override // java.util.Observer
            public final void update(Observable observable, Object arg) {
                TodayOfYearFragmentPage.this.onDatePickerChanged(observable, arg);
            }
        });
        this.mTopView = this.mRootView.findViewById(R.id.top_view_detail_today_of_year);
        Activity activity = this.mActivity;
        // Inside a navigator activity, the root is pushed below the action bar and status bar, and
        // the action bar gets its title.
        if (activity instanceof NavigatorActivity) {
            setRootViewMargin();
            if (getActionBar() != null) {
                getActionBar().setTitle(R.string.today_of_year);
            }
            ActionBarCompat.setResizable(this, false);
        }
        return this.mRootView;
    }

    /* Moves the pager by the day offset reported by the date picker when no scroll is in progress. */
    public final void onDatePickerChanged(Observable o, Object arg) {
        // A picker change that arrives while the pager is not idle, or while the current page
        // reports it is scrolling, is dropped, not queued. The current page must be in the adapter
        // map for this check.
        if (this.mFragmentPager.getScrollState() == 0 && !this.mStateAdapter.getChildFragment(this.mFragmentPager.getCurrentItem()).isPageScrolling()) {
            Integer index = (Integer) arg;
            this.mScrolledToRight = index.intValue() == (ScreenUtils.isRtl(getContext()) ? 1 : -1);
            ViewPager2 viewPager2 = this.mFragmentPager;
            // Smooth-scrolls by the offset, which triggers the settling record in the page-change
            // callback.
            viewPager2.setCurrentItem(viewPager2.getCurrentItem() + index.intValue(), true);
        }
    }

    /**
     * Re-reads the start and end margin from resources so the new configuration's value applies.
     * The layout's params must be LinearLayout params.
     */
    @Override // miuix.appcompat.app.Fragment
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View mainLayout = this.mRootView.findViewById(R.id.view_detail_today_of_year_lyt);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        lp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_margin_start_and_end));
        lp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_margin_start_and_end));
        mainLayout.setLayoutParams(lp);
    }

    /**
     * Top margin is action bar height plus status bar height, e.g. 144 + 72 = 216 px. The root
     * must already carry FrameLayout params.
     */
    public void setRootViewMargin() {
        if (this.mRootView != null) {
            int topMargin = getActionBarHeight() + getStatusBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mRootView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            this.mRootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or returns 0 when the theme does not define
     * it.
     */
    public int getActionBarHeight() {
        TypedValue actionBarValue = new TypedValue();
        if (this.mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarValue, true)) {
            return TypedValue.complexToDimensionPixelSize(actionBarValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The saved position is read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_position", this.mPosition);
    }

    /**
     * The manager is nulled after release so a second onDestroy does not destroy it twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mManager != null) {
            this.mManager.destroy();
            this.mManager = null;
        }
    }

    /**
     * Places the header at the given Y, first making it visible if it was gone.
     */
    public void updateTopViewY(int pos) {
        View view = this.mTopView;
        if (view != null) {
            if (view.getVisibility() == View.GONE) {
                this.mTopView.setVisibility(View.VISIBLE);
            }
            this.mTopView.setY((float) pos);
        }
    }

    public View getTopView() {
        return this.mTopView;
    }

    /**
     * Changes apply only to the page currently shown; reports from other positions are ignored.
     */
    public void updateTopViewVisibility(boolean isShow, int position) {
        if (position == this.mFragmentPager.getCurrentItem()) {
            View view = this.mTopView;
            if (view != null) {
                view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Builds two lines shaped as "label, two spaces, count, unit": the label is small and muted,
     * the count and unit are large or bold and highlighted. Counts default to 0 when no current
     * page exists.
     */
    public void updateTodayOfYearCard() {
        // Example: a label of 6 chars and a count of 12 give the label 0..6, the gap 6..8, the
        // count 8..10, and the unit from 10 to 10 plus its length. The location line uses the same
        // arithmetic.
        int locCount;
        if (this.mActivity != null) {
            int size = 0;
            if (getCurrentFragment() != null) {
                size = getCurrentFragment().getItemCount();
            }
            String photoNum = this.mActivity.getResources().getString(R.string.today_of_year_photo_num);
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
            mSpannableStringBuilder.append(photoNum, 0, photoNum.length());
            mSpannableStringBuilder.append("  ");
            mSpannableStringBuilder.append(String.valueOf(size));
            mSpannableStringBuilder.append(getResources().getQuantityString(R.plurals.today_of_year_photo_num_unit, size));
            int endIndex = 0 + photoNum.length();
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.detail_today_of_year_text_size_small)), 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#8B6D1F")), 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int startIndex = endIndex + 2;
            // The two-space gap gets its own size span, so the margin dimension sets its width.
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_to_text_margin_start)), endIndex, startIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int start = startIndex;
            int countEnd = startIndex + String.valueOf(size).length();
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_size_large)), start, countEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB00")), start, countEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, countEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_size_small)), countEnd, countEnd + getResources().getQuantityString(R.plurals.today_of_year_photo_num_unit, size).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB00")), countEnd, countEnd + getResources().getQuantityString(R.plurals.today_of_year_photo_num_unit, size).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), countEnd, countEnd + getResources().getQuantityString(R.plurals.today_of_year_photo_num_unit, size).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) this.mRootView.findViewById(R.id.today_of_year_pic_num_tv)).setText(mSpannableStringBuilder);
            // The builder is emptied and reused for the location line.
            mSpannableStringBuilder.clear();
            mSpannableStringBuilder.clearSpans();
            if (getCurrentFragment() != null) {
                locCount = getCurrentFragment().getLocCount();
            } else {
                locCount = 0;
            }
            String locationNum = this.mActivity.getResources().getString(R.string.today_of_year_location_num);
            mSpannableStringBuilder.append(locationNum, 0, locationNum.length());
            mSpannableStringBuilder.append("  ");
            mSpannableStringBuilder.append(String.valueOf(locCount));
            mSpannableStringBuilder.append(getResources().getQuantityString(R.plurals.today_of_year_location_num_unit, locCount));
            int locEndIndex = 0 + locationNum.length();
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_size_small)), 0, locEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#8B6D1F")), 0, locEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int locStartIndex = locEndIndex + 2;
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_to_text_margin_start)), locEndIndex, locStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_size_large)), locStartIndex, String.valueOf(locCount).length() + locStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB00")), locStartIndex, String.valueOf(locCount).length() + locStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), locStartIndex, String.valueOf(locCount).length() + locStartIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.detail_today_of_year_text_size_small)), locStartIndex + String.valueOf(locCount).length(), locStartIndex + String.valueOf(locCount).length() + getResources().getQuantityString(R.plurals.today_of_year_location_num_unit, locCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB00")), locStartIndex + String.valueOf(locCount).length(), locStartIndex + String.valueOf(locCount).length() + getResources().getQuantityString(R.plurals.today_of_year_location_num_unit, locCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), locStartIndex + String.valueOf(locCount).length(), locStartIndex + String.valueOf(locCount).length() + getResources().getQuantityString(R.plurals.today_of_year_location_num_unit, locCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) this.mRootView.findViewById(R.id.today_of_year_loc_num_tv)).setText(mSpannableStringBuilder);
        }
    }

    public DatePickerLayout getDatePicker() {
        return this.mDatePicker;
    }

    @Override // com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment
    public Fragment getChildFragment() {
        return this;
    }

    /**
     * Returns a cached true directly; otherwise it asks the page and caches its answer. With no
     * page in the adapter map it returns false and caches nothing, so a later call can still find
     * data.
     */
    public final boolean isPageHasData(int position) {
        boolean fragmentHasData = this.dataMap.getOrDefault(Integer.valueOf(position), false).booleanValue();
        if (!fragmentHasData) {
            TodayOfYearFragment fragment = this.mStateAdapter.getChildFragment(position);
            if (fragment != null) {
                fragmentHasData = fragment.isCurrentPageHasData();
                this.dataMap.put(Integer.valueOf(position), Boolean.valueOf(fragmentHasData));
            }
        }
        return fragmentHasData;
    }

    /**
     * Lets a caller set a page's flag directly, including replacing a cached true with false,
     * which isPageHasData never does.
     */
    public void updatePageDataInfo(int position, boolean isPageHasData) {
        Map<Integer, Boolean> map = this.dataMap;
        if (map != null) {
            map.put(Integer.valueOf(position), Boolean.valueOf(isPageHasData));
        }
    }

    /**
     * Null when the shown position has no recorded fragment.
     */
    public final TodayOfYearFragment getCurrentFragment() {
        return this.mStateAdapter.getChildFragment(this.mFragmentPager.getCurrentItem());
    }
}
