/*
 * Shows one pager page of photos for a calendar date that updateMediaIds picks from the page
 * position's offset against the shared TodayOfYearManager's resumed index. The matching media ids
 * are joined into mMediaIds, and the base album fragment loads rows whose _id is in that set,
 * newest first. An empty mMediaIds, or the feature preference being off, switches the page to an
 * empty layout and hides the parent page's top view for this position. Recycler and spring-back
 * scrolling move the parent's top view and date picker buttons. A media ContentObserver and a
 * local broadcast refresh the data. A weakly referenced background job recounts pictures and
 * locations, and its handler writes mPicCount and mLocCount back and redraws.
 */
package com.miui.gallery.card.ui.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.SortBy;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.TodayOfYearUtils;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.AlbumDetailFragmentBase;
import com.miui.gallery.ui.ModernAlbumDetailFragment;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.DatePickerLayout;
import com.miui.gallery.widget.recyclerview.InterceptableRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import miuix.core.view.ViewCompatOnScrollChangeListener;
import miuix.navigator.app.NavigatorActivity;
import miuix.springback.view.SpringBackLayout;

/**
 * Each instance lives inside a TodayOfYearFragmentPage: onAttach casts getParentFragment to that
 * type, so any other host throws ClassCastException, and most scroll and visibility code calls
 * into mParentFragment.
 */
public class TodayOfYearFragment extends ModernAlbumDetailFragment {
    public FrameLayout mRootView;
    public final String TAG = "TodayOfYearFragment";
    public InterceptableRecyclerView mInterceptableRv;
    public Activity mActivity;
    public boolean mIsEmptyLayout;
    /**
     * Main-looper handler given to the ContentObserver, so onChange runs on the UI thread where it
     * touches views and the parent fragment.
     */
    public Handler mHandle = new Handler(Looper.getMainLooper());
    public boolean mNeedRefresh = false;
    public ContentObserver mMediaDataObserver;
    public View mFragmentContent;
    public View mFragmentEmpty;
    public TodayOfYearManager mManager;
    /**
     * Comma-joined media ids for mSelectedDate. An empty string means the page has no data, which
     * drives isCurrentPageHasData, the empty layout and the query argument.
     */
    public String mMediaIds;
    public String mSelectedDate;
    public String mTodayOfYear;
    /**
     * Pager index of this page; its difference from the manager's resumed index selects the date.
     */
    public int mPosition;
    public int mPicCount;
    public int mLocCount;
    /**
     * Current upward offset of the content, kept in step with the top view's negative y by both
     * scroll listeners and reset to 0 when the top view snaps back.
     */
    public int mScrollDistance;
    public SpringBackLayout springBackLayout;
    /**
     * Set by setPictureViewMode and cleared on the next zero-dy onScrolled, so a mode switch
     * resets the top view once.
     */
    public boolean mIsPictureModeChanged;
    /**
     * Set on configuration change so the next zero-dy onScrolled does not reset the top view.
     */
    public boolean mIsConfigurationChanged;
    public TodayOfYearFragmentPage mParentFragment;
    public TodayOfYearHandler mTodayofYearHandler;
    public TodayOfYearFunctionReceiver mReceiver;
    public TodayOfYearJob mJob;

    /**
     * The position is set on the field and also saved in the arguments, because after the system
     * recreates the fragment only the arguments survive and onCreate reads them back.
     */
    public static TodayOfYearFragment newInstance(int page) {
        TodayOfYearFragment fragment = new TodayOfYearFragment();
        fragment.setPosition(page);
        Bundle args = new Bundle();
        args.putInt("current_pos", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels with the current display
     * metrics. Returns 0 if the theme does not define it. Needs mActivity to be attached.
     */
    public int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    getResources().getDisplayMetrics());
        }
        return 0;
    }

    public final void resetContentHeight() {
        if (mActivity == null || mRootView == null) {
            return;
        }
        FrameLayout fragmentContent =
                (FrameLayout) mRootView.findViewById(R.id.fragment_content);
        if (fragmentContent != null) {
            // Posted to the view's queue so the new height is applied after the current layout
            // pass. Example: display height 2400 and action bar 132 give a content height of 2268.
            fragmentContent.post(() -> {
                ViewGroup.LayoutParams params = fragmentContent.getLayoutParams();
                int height = ScreenUtils.getCurDisplayHeight(mActivity) - getActionBarHeight();
                params.height = height;
                fragmentContent.setLayoutParams(params);
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentFragment = (TodayOfYearFragmentPage) getParentFragment();
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero field means either a fresh restore (fields reset) or a real page 0; reading the
        // argument is correct for both.
        if (mPosition == 0)
            mPosition = getArguments().getInt("current_pos");
        mManager = TodayOfYearManager.getInstance();
        mReceiver = new TodayOfYearFunctionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION");
        // Registered against mActivity here and unregistered with the same activity in onDestroy.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);
        mChoiceModeListener = new TodayOfYearChoiceModeListener();
        // Ids must exist before onInflateView, which reads mMediaIds to pick the layout and hide
        // the top view.
        if (TextUtils.isEmpty(mMediaIds)) {
            updateMediaIds();
        }
        registerDataObserver(getContext());
    }

    @Override
    public void setPictureViewMode(PictureViewMode mode) {
        super.setPictureViewMode(mode);
        // Returns to the top after the layout change. The flag lets the following zero-dy scroll
        // callback put the top view back at 0.
        mRecyclerView.smoothScrollToPosition(0);
        mIsPictureModeChanged = true;
    }

    @Override
    public String getAlbumName(String bucketId, String albumName, long secretAlbumId, long type) {
        return getResources().getString(R.string.today_of_year);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) super.onInflateView(inflater, container, savedInstanceState);
        mFragmentContent = mRootView.findViewById(R.id.grid);
        mFragmentEmpty = mRootView.findViewById(R.id.fragment_empty);
        // Counts come from the arguments when hosted in a NavigatorActivity and from the launching
        // intent's extras otherwise. A null bundle throws on getInt.
        Bundle bundle = (mActivity instanceof NavigatorActivity) ? getArguments() : mActivity.getIntent().getExtras();
        mIsEmptyLayout = TextUtils.isEmpty(mMediaIds) || GalleryPreferences.Assistant.isTodayOfYearFunctionOn();
        // Both counts default to 0 until the background count job replaces them.
        mPicCount = bundle.getInt("today_of_year_pic_count", 0);
        mLocCount = bundle.getInt("today_of_year_loc_count", 0);
        getAdapter().setViewMode(PictureViewMode.MICRO_THUMB, this);
        mRecyclerView.setFastScrollEnabled(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isCurrentPageHasData())
                    return;
                View view = mRecyclerView.getChildAt(0);
                if (dy != 0) {
                    // Offset of the first child above the padding top. Example: padding 300 and
                    // child y 100 give 200, so the top view moves to -200. A non-positive result
                    // falls back to the recycler's own scroll offset.
                    float targetY = mRecyclerView.getPaddingTop() - view.getY();
                    int y = (int) targetY;
                    if (y <= 0)
                        y = mRecyclerView.computeVerticalScrollOffset();
                    mParentFragment.updateTopViewY(-y);
                    mScrollDistance = y;
                } else {
                    // Resets the top view only for a picture-mode change that was not caused by a
                    // configuration change. Both flags are cleared after any zero-dy pass, so they
                    // act for one layout only.
                    if (!mIsConfigurationChanged && mIsPictureModeChanged) {
                        mParentFragment.updateTopViewY(0);
                        mScrollDistance = 0;
                    }
                    mIsPictureModeChanged = false;
                    mIsConfigurationChanged = false;
                }
                // Only scroll steps larger than 40px toggle the date picker buttons
                if (dy < -40) {
                    // Negative dy means the list moved toward its start. For example, dy of -60
                    // hides the buttons, while 25 only reaches the log branch.
                    mParentFragment.getDatePicker().hideButtonByAnim();
                } else if (dy > 40) {
                    mParentFragment.getDatePicker().showButtonByAnim(0);
                } else {
                    DefaultLogger.d(TAG, "scroll distance too small, ignore");
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the top view pushed below its origin (positive y), it
                // snaps back to 0 and the stored distance resets.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View topView = mParentFragment.getTopView();
                    if (topView.getY() > 0) {
                        topView.setY(0);
                        mScrollDistance = 0;
                    }
                }
            }
        });
        springBackLayout = mRootView.findViewById(R.id.spring_back_layout);
        springBackLayout.addOnScrollChangeListener(new ViewCompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isCurrentPageHasData()) {
                    return;
                }
                View view = mRecyclerView.getChildAt(0);
                if (view == null) {
                    return;
                }
                int headerTopH = (int) (mRecyclerView.getPaddingTop() - view.getY());
                if (scrollY != 0) {
                    mParentFragment.updateTopViewY(-headerTopH - scrollY);
                    mScrollDistance = headerTopH + scrollY;
                }
            }

            @Override
            public void onStateChanged(int newState, int oldState, boolean ended) {

            }
        });
        resetContentHeight();
        mInterceptableRv = mRootView.findViewById(R.id.grid);
        // The job and the handler hold only weak references, so a queued count does not keep a
        // destroyed fragment alive. Both are reused for every recount.
        mJob = new TodayOfYearJob(this);
        mTodayofYearHandler = new TodayOfYearHandler(this);
        // A page with no ids hides the parent's top view for its own position right away.
        if (TextUtils.isEmpty(mMediaIds)) {
            mParentFragment.updateTopViewVisibility(false, mPosition);
        }
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(List<Integer> mediaMetadataId, Configuration newConfig) {
        super.onConfigurationChanged(mediaMetadataId, newConfig);
        resetContentHeight();
        // Only the page the manager reports as resumed reacts. When it has data and cannot scroll
        // further down, the top view returns to 0 so it is not left offset after the size change.
        int current = TodayOfYearManager.getInstance().getResumedIndex();
        if (mPosition == current && isCurrentPageHasData() && !mRecyclerView.canScrollVertically(1)) {
            mParentFragment.updateTopViewY(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chooses the content or the empty layout without starting a recount.
        updateTodayOfYearContainer(false);
        if (savedInstanceState != null) {
            // After a restore the data is queried again so the adapter matches the current ids.
            reQuery();
        }
    }

    @Override
    public int getLayoutSource() {
        return R.layout.today_of_year_fragment;
    }

    @Override
    public boolean needPopFragment() {
        // Keeps this page from being popped by the base fragment.
        return false;
    }

    @Override
    public void finish() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed pages with ids redraw from the stored counts; empty pages hide the top view for
        // their position.
        if (isCurrentPageHasData()) {
            updateTodayOfYearUI();
        } else {
            mParentFragment.updateTopViewVisibility(false, mPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mActivity instanceof NavigatorActivity) {
            if (item.getItemId() == android.R.id.home) {
                if (isAdded() && isResumed()) {
                    // finish is overridden as a no-op, so the home item is consumed here without
                    // closing the page.
                    finish();
                }
                return true;
            } else {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final void registerDataObserver(Context context) {
        if (context == null) return;
        // Any change under the media URI, including descendants, recomputes the ids, tells the
        // parent whether this position has data, and reloads the query.
        mMediaDataObserver = new ContentObserver(mHandle) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                DefaultLogger.i(TAG, "media data changed, update info");
                updateMediaIds();
                mParentFragment.updatePageDataInfo(mPosition, !TextUtils.isEmpty(mMediaIds));
                reQuery();
            }
        };
        context.getContentResolver().registerContentObserver(GalleryContract.Media.URI_ALL, true, mMediaDataObserver);
    }

    public final void unregisterDataObserver(Context context) {
        if (context == null) return;
        // Called from onDestroy with the fragment's context; the field is nulled after
        // unregistering.
        context.getContentResolver().unregisterContentObserver(mMediaDataObserver);
        mMediaDataObserver = null;
    }

    public void updateRecycleViewPos() {
        if (mRecyclerView == null) {
            return;
        }
        View topView = mParentFragment.getTopView();
        // Scrolls back only when the top view has been pushed above its origin, meaning the list
        // is scrolled away from its start.
        if (topView != null && (topView.getY() < 0)) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public boolean isPageScrolling() {
        return mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    public int getScrollDistance() {
        return mScrollDistance;
    }

    public boolean isCurrentPageHasData() {
        return !TextUtils.isEmpty(mMediaIds);
    }

    public final void updateMediaIds() {
        // Example: position 5 with resumed index 3 gives offset 2, passed with the manager's day
        // of month to get the date. mTodayOfYear is the current year joined to that date with a
        // hyphen.
        int offset = mPosition - mManager.getResumedIndex();
        mSelectedDate = mManager.getTimeByOffset(mManager.getDayOfMonth(), offset);
        mTodayOfYear = TextUtils.join("-", Arrays.asList(DateUtils.getYear(System.currentTimeMillis()), mSelectedDate));
        mMediaIds = TextUtils.join(",", TodayOfYearUtils.getDayPicIdsByDate(getContext(), mSelectedDate, mTodayOfYear));
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Marks the change so the next zero-dy scroll callback keeps the top view where it is.
        mIsConfigurationChanged = true;
    }

    /**
     * Hides the date picker buttons while a selection action mode is open and shows them again
     * afterwards. Creation looks the view up without a null check, unlike destruction.
     */
    public class TodayOfYearChoiceModeListener extends AlbumDetailFragmentBase.AlbumDetailMultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DatePickerLayout datePickerLayout = mActivity.findViewById(R.id.date_picker);
            datePickerLayout.hideButton();
            return super.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            DatePickerLayout datePickerLayout = (DatePickerLayout) mActivity.findViewById(R.id.date_picker);
            if (datePickerLayout != null) {
                datePickerLayout.showButton();
            }
        }
    }

    @Override
    public void onExitActionMode() {
        super.onExitActionMode();
        View cardView = mParentFragment.getTopView();
        // Acts only when the card is visible, pushed above its origin, and the list cannot scroll
        // further down.
        if (cardView == null || cardView.getVisibility() != View.VISIBLE || cardView.getY() >= 0 || mRecyclerView.canScrollVertically(1)) {
            return;
        }
        mRecyclerView.post(() -> {
            View header = mRecyclerView.getChildAt(0);
            if (header == null) {
                return;
            }
            // Posted so the header position is read after the action mode's layout change. A
            // non-negative offset moves the top view directly by that amount.
            int digScroll = (int) (mRecyclerView.getPaddingTop() - header.getY());
            if (digScroll >= 0) {
                mParentFragment.updateTopViewY(-digScroll);
                return;
            }
            int[] array = new int[2];
            header.getLocationInWindow(array);
            // A negative offset means the header sits below the padding. The card is animated to
            // end just above it. Example: header window y 500 and card height 300 give
            // translationY 200.
            float targetY = array[1] - cardView.getHeight();
            DefaultLogger.d(TAG, "onExitActionMode: cardView targetY is " + targetY);
            cardView.animate().setDuration(200).translationY(targetY).start();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registrations from onCreate; the content observer is removed last with the
        // current context.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        if (mInterceptableRv != null) {
            mInterceptableRv.setAdapterDataObserver(null);
        }
        unregisterDataObserver(getContext());
    }

    @Override
    public String getSelection() {
        return "_id IN ?";
    }

    @Override
    public String[] getSelectionArgs() {
        // mMediaIds, the comma-joined id string, is bound as the only argument of the IN
        // selection.
        return new String[]{String.valueOf(mMediaIds)};
    }

    @Override
    public String getCurrentSortOrder() {
        // Newest items come first, by creation date.
        String sortByField = getSortByString(SortBy.CREATE_DATE);
        return sortByField + " DESC ";
    }

    @Override
    public void onDataLoaded(int dataCount) {
        super.onDataLoaded(dataCount);
        // A load with zero rows is treated as a removal, which clears the ids; any other count
        // counts as a change.
        updateStatus(dataCount == 0 ? UpdateReason.REMOVE : UpdateReason.CHANGED);
    }

    /**
     * Refreshes the container and starts a recount. When the page shows data and is still added,
     * it reports need_refresh both as the activity result and as a fragment result under
     * listenerRequestKey, using the same bundle.
     */
    public final void updateStatus(UpdateReason updateReason) {
        if (updateReason == UpdateReason.REMOVE) {
            clearMediaItem();
        }
        updateTodayOfYearContainer(true);
        if (mIsEmptyLayout || (!isAdded())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_refresh", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        mActivity.setResult(Activity.RESULT_OK, intent);
        getActivity().getSupportFragmentManager().setFragmentResult("listenerRequestKey", bundle);
    }

    public final void clearMediaItem() {
        // Empties the page locally and tells the parent this position has no data.
        mMediaIds = "";
        mParentFragment.updatePageDataInfo(mPosition, false);
    }

    public final void updateTodayOfYearContainer(boolean isFromMediaStoreChange) {
        // Empty when there are no ids or the feature preference is off. The parent's top view
        // visibility is only touched while this page is resumed.
        mIsEmptyLayout = TextUtils.isEmpty(mMediaIds) || !GalleryPreferences.Assistant.isTodayOfYearFunctionOn();
        if (mIsEmptyLayout) {
            updateTodayOfYearEmptyLayout();
        } else {
            updateTodayOfYearPicAndLocationNum(isFromMediaStoreChange);
        }
        if (isResumed()) {
            mParentFragment.updateTopViewVisibility(!mIsEmptyLayout, mPosition);
        }
    }

    public final void updateTodayOfYearEmptyLayout() {
        mFragmentContent.setVisibility(View.GONE);
        mFragmentEmpty.setVisibility(View.VISIBLE);
        TextView emptyText = mFragmentEmpty.findViewById(R.id.empty_today_of_year_text);
        // The empty message tells apart the feature being switched off from a date that simply has
        // no photos.
        boolean enable = GalleryPreferences.Assistant.isTodayOfYearFunctionOn();
        if (!enable) {
            emptyText.setText(R.string.today_of_year_function_closed_tip);
        } else {
            emptyText.setText(R.string.today_of_year_empty_tip);
        }
    }

    public final void updateTodayOfYearPicAndLocationNum(boolean isFromMediaStoreChange) {
        mFragmentContent.setVisibility(View.VISIBLE);
        mFragmentEmpty.setVisibility(View.GONE);
        // Only media-triggered updates start the count job; its result reaches TodayOfYearHandler.
        if (isFromMediaStoreChange) {
            // Recount pictures and locations in the background
            ThreadManager.getMiscPool().submit(mJob, mTodayofYearHandler);
        }
    }

    /**
     * Re-evaluates the layout when the feature switch broadcast arrives, without recounting.
     */
    public class TodayOfYearFunctionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION":
                    updateTodayOfYearContainer(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onDataLoaded passes only REMOVE or CHANGED, and only REMOVE makes updateStatus clear the
     * ids.
     */
    public enum UpdateReason {
        UPDATE,
        INSERT,
        REMOVE,
        CHANGED
    }

    /**
     * Returns the picture count from the launch bundle or the last count job, not the adapter's
     * row count.
     */
    public int getItemCount() {
        return mPicCount;
    }

    public int getLocCount() {
        return mLocCount;
    }

    /**
     * Driven by mPicCount rather than mMediaIds. The card and the top view visibility change only
     * while resumed, but the parent's page data info is updated every time.
     */
    public void updateTodayOfYearUI() {
        if (mPicCount == 0) {
            updateTodayOfYearEmptyLayout();
        } else {
            updateTodayOfYearPicAndLocationNum(false);
            if (isResumed()) {
                mParentFragment.updateTodayOfYearCard();
            }
        }
        if (isResumed()) {
            mParentFragment.updateTopViewVisibility(mPicCount != 0, mPosition);
        }
        mParentFragment.updatePageDataInfo(mPosition, mPicCount != 0);
    }

    /**
     * Runs off the main thread and reads the fragment's date fields there. It returns null when
     * the fragment is gone or detached, so no count is made for a dead page.
     */
    public static class TodayOfYearJob implements ThreadPool.Job<Pair<Integer, Integer>> {
        public WeakReference<TodayOfYearFragment> mRef;

        public TodayOfYearJob(TodayOfYearFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public Pair<Integer, Integer> run(ThreadPool.JobContext jc) {
            TodayOfYearFragment fragment = mRef == null ? null : mRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return null;
            }
            return TodayOfYearUtils.updateTodayOfYearPicAndLocationNum(fragment.getContext(), fragment.mSelectedDate, fragment.mTodayOfYear);
        }
    }

    /**
     * Ignores cancelled tasks and detached fragments. It stores the pair's first value as the
     * picture count and the second as the location count. A zero picture count clears the ids
     * before the UI redraw, so the page turns empty.
     */
    public static class TodayOfYearHandler extends FutureHandler<Pair<Integer, Integer>> {
        public WeakReference<TodayOfYearFragment> mRef;

        public TodayOfYearHandler(TodayOfYearFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(Future<Pair<Integer, Integer>> futureTask) {
            if (futureTask == null || futureTask.isCancelled()) {
                return;
            }
            TodayOfYearFragment fragment = mRef == null ? null : mRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            fragment.mPicCount = futureTask.get().first;
            fragment.mLocCount = futureTask.get().second;
            if (fragment.mPicCount == 0) {
                fragment.clearMediaItem();
            }
            fragment.updateTodayOfYearUI();
        }
    }
}
