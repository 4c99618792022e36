/*
 * Shows a paged grid of story cards that come from CardManager, loading each page on a background
 * pool and refreshing the adapter on the main thread. onInflateView builds the RecyclerView,
 * registers observers and starts the first loadMoreCard call. Each result reaches
 * LoadMoreCardHandler, which updates the paging flags and calls updateCardList. updateCardList
 * debounces refreshes through mRunnable, which copies CardManager's loaded cards into the adapter.
 * Card observer callbacks, the story-switch broadcast and an adapter holding fewer than 20 data
 * items also feed this same refresh or load path, and they share the flags mIsLoading, mHasMore,
 * mLoadFinished and mIsFirstLoad.
 */
package com.miui.gallery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.ui.cardlist.CardAdapter;
import com.miui.gallery.card.ui.cardlist.CardCoverSizeUtil;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.ThemeUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.LoadMoreLayout;
import com.miui.gallery.widget.TakePicButton;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miui.gallery.support.actionbar.ActionBarCompat;

import miuix.navigator.app.NavigatorActivity;

public class AllCardFragment extends BaseFragment {
    /**
     * Start and end padding of the RecyclerView, applied to both sides; updateConfiguration
     * recomputes it for the current orientation.
     */
    public int mRecyclerViewPadding;
    public LinearLayout mRootView;
    public GalleryRecyclerView mRecyclerView;
    public LoadMoreLayout mLoadMoreLayout;
    /**
     * Set while a page request is pending, so scroll and observer triggers cannot start a second
     * concurrent load; LoadMoreCardHandler clears it.
     */
    public boolean mIsLoading = false;
    /**
     * Set once a page comes back with fewer than 20 cards (or null); it unlocks the real scroll
     * range and the load-complete footer state.
     */
    public boolean mLoadFinished;
    /**
     * Cleared after the last short page, which turns every later loadMoreCard call into a no-op.
     */
    public boolean mHasMore = true;
    /**
     * Lets a full first page attach the footer; later full pages skip that step.
     */
    public boolean mIsFirstLoad = true;
    public WrapContentGridLayoutManager mLayoutManager;
    public GridItemDecoration mDecoration;
    public CardAdapter mAdapter;
    public CreativityFunctionSwitchReceiver mReceiver;

    public View mSpringBackView;
    /**
     * Milliseconds. Each updateCardList call removes the pending mRunnable before reposting it, so
     * several changes within this window collapse into one refresh.
     */
    public static int CARD_CHANGED_RUNNABLE_DELAY = 300;
    public ImageView mEmptyIcon;

    /**
     * Registered as the RecyclerView scroll-to-bottom callback; loadMoreCard ignores it while a
     * load is running or when no pages remain.
     */
    public final Runnable mScrollToBottomListener = () -> AllCardFragment.this.loadMoreCard();

    public final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Keeps requesting pages while the list holds fewer than 20 data items, so a short
            // screen still fills; the mHasMore guard in loadMoreCard ends the chain after the last
            // page.
            if (mAdapter.getDataItemSize() < 20) {
                loadMoreCard();
            }
        }
    };

    /**
     * Every card event funnels into the debounced updateCardList; only an addition asks for the
     * delayed refresh.
     */
    public final CardManager.CardObserver mCardObserver = new CardManager.CardObserver() {
        @Override
        public void onCardsToShow(List<Card> cards) {
            updateCardList(false);
        }

        @Override
        public void onCardAdded(int position, Card card) {
            updateCardList(true);
        }

        @Override
        public void onCardDeleted(int position, Card card) {
            updateCardList(false);
        }

        @Override
        public void onCardUpdated(int position, Card card) {
            updateCardList(false);
            // Notifies right away, and mRunnable notifies again when it runs.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity instanceof NavigatorActivity) {
            ThemeUtils.setFragmentTheme(this);
        }

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives longer than
        // the view.
        mReceiver = new CreativityFunctionSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miui.gallery.action.SWITCH_STORY_FUNCTION");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.all_card_page_fragment, container, false);
        mSpringBackView = mRootView.findViewById(R.id.all_cards_page_spring_back);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        // The span count comes from CardCoverSizeUtil and is read again on each configuration
        // change.
        mLayoutManager = new WrapContentGridLayoutManager(mActivity, CardCoverSizeUtil.getSpanCount());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mDecoration = new GridItemDecoration(mActivity.getResources().getDimensionPixelSize(R.dimen.cards_page_horizon_space),
                getResources().getDimensionPixelSize(R.dimen.cards_page_vertical_space));
        mRecyclerView.addItemDecoration(mDecoration);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        MiscUtil.setRecyclerViewScrollToBottomListener(mRecyclerView, mScrollToBottomListener);

        mAdapter = new CardAdapter(this, getLifecycle());
        // Registered here and removed in onDestroy before the adapter is destroyed.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        // Inflated with the RecyclerView as parent only for layout params, not attached;
        // LoadMoreCardHandler later passes it to setFooter. It must exist before loadMoreCard,
        // which calls startLoad on it.
        mLoadMoreLayout = (LoadMoreLayout) inflater.inflate(R.layout.load_more_layout, mRecyclerView, false);
        TakePicButton takePicButton = (TakePicButton) mRootView.findViewById(R.id.take_pic_button);
        takePicButton.setCardBackgroundColor(getContext().getResources().getColor(R.color.media_type_icon_color));
        takePicButton.setCardElevation(0f);

        mEmptyIcon = mRootView.findViewById(R.id.empty_icon);
        // The guide view shows while the story function is off; mRunnable repeats this check so a
        // switch broadcast updates it.
        if (!GalleryPreferences.Assistant.isStoryFunctionOn()) {
            mAdapter.setShowGuideView(true);
        } else {
            mAdapter.setShowGuideView(false);
        }
        mRecyclerView.setAdapter(mAdapter);
        CardManager.getInstance().registerObserver(mCardObserver);
        // Runs after the adapter is set because the span lookup and updateConfig both use
        // mAdapter.
        updateConfiguration(this.getResources().getConfiguration());
        loadMoreCard();
        if (mActivity instanceof NavigatorActivity) {
            setRootViewMargin();
            getActionBar().setTitle(R.string.all_story_title);
            ActionBarCompat.setResizable(this, false);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        }
        // Drops any pending refresh so mRunnable cannot touch the adapter after it is destroyed.
        ThreadManager.getMainHandler().removeCallbacks(mRunnable);
        CardManager.getInstance().unregisterObserver(mCardObserver);
        TimeMonitor.cancelTimeMonitor("403.8.0.1.13765");

        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
            mAdapter.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfiguration(newConfig);
    }

    private void updateConfiguration(Configuration configuration) {
        // Wider than tall counts as landscape, where the cards are centred. Example: screen 2400
        // px and cover 1200 px gives (2400-1200)/2 = 600, then the larger of that and minPadding;
        // a cover wider than the screen gives a negative value, so minPadding wins.
        if (configuration.screenWidthDp > configuration.screenHeightDp) {
            int screenHorizontal = ScreenUtils.getScreenHorizontal(getContext());
            int cardCoverWidth = getResources().getDimensionPixelOffset(R.dimen.card_cover_width_land);
            int minPadding = getResources().getDimensionPixelOffset(R.dimen.card_cover_land_min_padding);
            mRecyclerViewPadding = Math.max(minPadding, (screenHorizontal - cardCoverWidth) / 2);
            DefaultLogger.d("AllCardFragment", "updateConfiguration => screenHorizontal is %d, minPadding is %d, realPadding is %d",
                    screenHorizontal, minPadding, mRecyclerViewPadding);
        } else {
            mRecyclerViewPadding = getResources().getDimensionPixelOffset(R.dimen.card_cover_padding);
        }

        // Null when a configuration change arrives before the view exists; only the padding value
        // is stored then.
        if (mRecyclerView != null) {
            int dividerHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.card_divider_height);
            mRecyclerView.setPaddingRelative(mRecyclerViewPadding, 0, mRecyclerViewPadding, getResources().getDimensionPixelOffset(R.dimen.safe_distance_bottom));
            mLayoutManager.setSpanCount(CardCoverSizeUtil.getSpanCount());
            // The lookup reads getSpanCount at query time, so full-row items follow the new span
            // count.
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 2 spans the whole row
                    return mAdapter.getItemViewType(position) == 2
                            ? mLayoutManager.getSpanCount() : 1;
                }
            });
            mDecoration.setHorizSpace(mActivity.getResources().getDimensionPixelSize(R.dimen.cards_page_horizon_space));
            mDecoration.setVertiSpace(mActivity.getResources().getDimensionPixelSize(R.dimen.cards_page_vertical_space));
            if (mAdapter != null && mAdapter.getDataList() != null) {
                mAdapter.updateConfig();
            }
            // Forces getItemOffsets to run again with the updated spacing values.
            mRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Debounces all refreshes onto the main handler, so at most one mRunnable is pending at a
     * time.
     */
    public final void updateCardList(boolean isAddCard) {
        ThreadManager.getMainHandler().removeCallbacks(mRunnable);
        // Delay the refresh only when a card is added to a non-empty list
        int delayMillis = isAddCard && mAdapter.getDataItemSize() != 0? CARD_CHANGED_RUNNABLE_DELAY : 0;
        ThreadManager.getMainHandler().postDelayed(mRunnable, delayMillis);
    }

    /**
     * Rebuilds the adapter contents from CardManager's loaded cards; it always runs on the main
     * handler.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            List<Card> list = CardManager.getInstance().getLoadedCard();
            // Copies the list so the adapter never holds CardManager's own list; a null result
            // becomes an empty list.
            list = list == null ? new ArrayList<>() : new ArrayList<>(list);
            final List<Card> dataList = mAdapter.getDataList();

            if (!GalleryPreferences.Assistant.isStoryFunctionOn()) {
                mAdapter.setShowGuideView(true);
            } else {
                mAdapter.setShowGuideView(false);
            }

            mAdapter.updateDataList(list);

            // Hides the spring-back view when the adapter has nothing to show.
            if (mAdapter.getItemCount() > 0) {
                mSpringBackView.setVisibility(View.VISIBLE);
            } else {
                mSpringBackView.setVisibility(View.GONE);
            }

            mAdapter.notifyDataSetChanged();
            // Posted so these steps run after the notify pass. Once loading has finished, the
            // footer switches to its complete state and the time monitor records the data item
            // count.
            ThreadManager.getMainHandler().post(()-> {
                mRecyclerView.invalidateItemDecorations();
                if (mLoadFinished) {
                    mLoadMoreLayout.setLoadComplete();
                    TimeMonitor.trackTimeMonitor("403.8.0.1.13765", mAdapter.getDataItemSize());
                }
            });
        }
    };

    public final void loadMoreCard() {
        // Both guards together mean at most one request is in flight, and none after the final
        // page.
        if (mIsLoading || !mHasMore) {
            return;
        }

        DefaultLogger.d("AllCardFragment", "loadMoreCard");
        mIsLoading = true;
        mLoadMoreLayout.startLoad();
        // CardManager.loadMoreCard runs on the misc pool; its result goes to
        // LoadMoreCardHandler.onPostExecute.
        ThreadManager.getMiscPool().submit(s -> CardManager.getInstance()
                .loadMoreCard(), new LoadMoreCardHandler(this));
    }

    /**
     * Holds the fragment weakly, so a pending load does not keep it alive; results that arrive
     * after the fragment is detached are dropped.
     */
    public static class LoadMoreCardHandler extends FutureHandler<List<Card>> {
        public final WeakReference<AllCardFragment> mRef;

        public LoadMoreCardHandler(AllCardFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPostExecute(Future<List<Card>> future) {
            AllCardFragment fragment = mRef.get();
            if (fragment == null || !fragment.isAdded() || fragment.mActivity == null) {
                return;
            }

            List<Card> cards = future.get();
            // 20 is the page-size test. Example: a first page of 20 attaches the footer; a later
            // page of 7 marks loading finished, and because 27 loaded cards is more than 20, the
            // footer is set again. A first page of only 12 leaves no footer.
            if(cards != null && cards.size() >= 20) {
                if (fragment.mIsFirstLoad) {
                    fragment.mAdapter.setFooter(fragment.mLoadMoreLayout, true);
                }
            } else {
                fragment.mLoadFinished = true;
                List<Card> allCards = CardManager.getInstance().getLoadedCard();
                if (allCards != null && allCards.size() > 20) {
                    fragment.mAdapter.setFooter(fragment.mLoadMoreLayout, true);
                }

                fragment.mHasMore = false;
            }

            // The refresh is scheduled before the flags are cleared. Passing true delays it by
            // CARD_CHANGED_RUNNABLE_DELAY when the list already has items.
            fragment.updateCardList(true);
            fragment.mIsLoading = false;
            fragment.mIsFirstLoad = false;
        }
    }

    /**
     * Refreshes the list, and with it the guide-view state, when the story function switch is
     * broadcast locally.
     */
    public class CreativityFunctionSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.miui.gallery.action.SWITCH_STORY_FUNCTION")) {
                updateCardList(false);
            }
        }
    }

    /**
     * Spaces grid items. Half the vertical space goes above and below each item, so two rows end
     * up a full space apart.
     */
    public class GridItemDecoration extends RecyclerView.ItemDecoration {
        public int mHorizSpace;
        public int mVertiSpace;

        public GridItemDecoration(int horizSpace, int vertiSpace) {
            mHorizSpace = horizSpace;
            mVertiSpace = vertiSpace;
        }

        public void setHorizSpace(int horizSpace) {
            mHorizSpace = horizSpace;
        }

        public void setVertiSpace(int vertiSpace) {
            mVertiSpace = vertiSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Assumes the RecyclerView uses a GridLayoutManager.
            int count = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
            int position = parent.getChildLayoutPosition(view);
            outRect.bottom = mVertiSpace / 2;
            outRect.top = mVertiSpace / 2;

            // A single column gets no horizontal offsets.
            if (count == 1) {
                return;
            }
            // Column index from layout position. Example with 3 spans in LTR: position 0 gets
            // right = h/2, position 1 gets both sides, position 2 gets left = h/2. In RTL the
            // first and last columns swap sides.
            int order = (position) % count;
            if (order == 0) {
                if (BaseMiscUtil.isRTLDirection()) {
                    outRect.left = mHorizSpace / 2;
                } else {
                    outRect.right = mHorizSpace / 2;
                }
            } else if (order == count - 1) {
                if (BaseMiscUtil.isRTLDirection()) {
                    outRect.right = mHorizSpace / 2;
                } else {
                    outRect.left = mHorizSpace / 2;
                }
            } else {
                outRect.left = mHorizSpace / 2;
                outRect.right = mHorizSpace / 2;
            }
        }
    }

    /**
     * Grid layout manager whose reported vertical scroll range depends on mLoadFinished.
     */
    public class WrapContentGridLayoutManager extends GridLayoutManager {
        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public int computeVerticalScrollRange(RecyclerView.State state) {
            // Report an unbounded range until every card has been loaded
            if (mLoadFinished) {
                return super.computeVerticalScrollRange(state);
            } else {
                // Until loading finishes, the scroll range is Integer.MAX_VALUE rather than the
                // measured content height.
                return Integer.MAX_VALUE;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pushes the root below the status bar and action bar. The cast requires the root's parent to
     * give it FrameLayout params.
     */
    public void setRootViewMargin() {
        if (mRootView == null) {
            return;
        }
        int actionBarHeight = getActionBarHeight();
        int statusBarHeight = getStatusBarHeight();
        int topMargin = statusBarHeight + actionBarHeight;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        mRootView.setLayoutParams(layoutParams);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or returns 0 when the theme lacks
     * it.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Looks up the platform status_bar_height dimension by name; an id of 0 means it was not
     * found, and the height stays 0.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
