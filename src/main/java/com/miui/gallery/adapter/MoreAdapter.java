/*
 * Shows the list of "more" feature entries as rows in a RecyclerView, opening an entry on click
 * and showing a long-press menu over it. Data comes in two passes: fillMoreList first loads the
 * saved list synchronously, then a background job reloads it, and its handler passes the result to
 * handleFillDataList, which replaces, sorts and refreshes the list. A foreground event observer
 * subscribed in the constructor starts the same background reload when MORE module content
 * changes. destroy unsubscribes it and clears the activity and inflater. The job and handler hold
 * the adapter weakly, so a pending load does not keep it alive.
 */
package com.miui.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.ui.CreationItemLayout;
import com.miui.gallery.ui.CreationMoreFragment;
import com.miui.gallery.ui.featured.data.MoreData;
import com.miui.gallery.ui.featured.data.MoreItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.ui.featured.utils.FeaturedMenuHelper;
import com.miui.gallery.ui.mask.MaskLayerBuilder;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.FeatureMoreUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.support.drawable.CardDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miuix.cardview.HyperCardView;

public class MoreAdapter extends BaseRecyclerAdapter implements GalleryForegroundEventObserver.ModuleContentChangeListener {

    public FragmentActivity mActivity;

    /**
     * Set to null in destroy, so views must not be created after that.
     */
    public LayoutInflater mLayoutInflater;

    public final CreationMoreFragment mCreationMoreFragment;

    /**
     * Entries in display order; replaced as a whole by handleFillDataList and read by getItem and
     * getItemCount.
     */
    public final ArrayList<MoreData> mEntranceArrayList = new ArrayList<>();

    public MoreAdapter(FragmentActivity activity, CreationMoreFragment creationMoreFragment) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity.getApplicationContext());
        mCreationMoreFragment = creationMoreFragment;
        // The subscription lasts until destroy is called.
        GalleryEventBus.getInstance().subscribeForegroundEvent(mDataObserver);
    }

    /**
     * Instance field initializers run before the constructor body, so this observer already exists
     * when the constructor subscribes it.
     */
    public final GalleryForegroundEventObserver mDataObserver = new GalleryForegroundEventObserver.Builder().withModule(IGalleryEventContract.Module.MORE)
            .onModuleContentChanged(MoreAdapter.this).build();

    @Override
    public MoreData getItem(int position) {
        // An out-of-range position gives null rather than an exception.
        if (position < 0 || position >= mEntranceArrayList.size()) {
            return null;
        }
        return mEntranceArrayList.get(position);
    }

    public final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickUtils treats as a double click are dropped, so one entry is not
            // opened twice.
            if (ClickUtils.isDoubleClick()) {    //非同一次点击事件
                return;
            }

            // The entry is read from the view tag set in onBindViewHolder, which lets one listener
            // object serve every row.
            MoreData moreData = (MoreData) v.getTag();
            if (moreData != null) {
                FeatureMoreUtil.jump(mActivity, moreData);
            }
        }
    };

    public final View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View itemView) {
            itemView.requestFocus();
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);// send accessibility event for TalkBack
            MoreData moreData = (MoreData) itemView.getTag();
            // Wraps the single pressed entry in a MoreItemData, the form the menu helper takes.
            List<MoreData> list = new ArrayList<>();
            list.add(moreData);
            MoreItemData data = new MoreItemData();
            data.setData(list);

            boolean addCardDrawable = false;

            Drawable originalDrawable = itemView.getBackground();

            /**
             * 因为一般来说创作相关的View都叠在一个有圆角和阴影的cardView上，所以针对本身情况给长按时的背景添加一个Drawable。
             * 长按期间，拦截此Layout滑动事件，防止左右滑动更多fragment
             */
            if (itemView.getParent() != null && itemView.getParent().getParent() instanceof HyperCardView
                    && mCreationMoreFragment != null && !mCreationMoreFragment.isLayoutScroll()) {
                // The highlight drawable copies the card's default background color and radius, so
                // the pressed row matches its enclosing HyperCardView.
                addCardDrawable = true;
                HyperCardView parent = (HyperCardView) itemView.getParent().getParent();
                CardDrawable cardDrawable = new CardDrawable(new CardDrawable.CardState(),
                        itemView.getResources());
                cardDrawable.setCardBackgroundColor(parent.getCardBackgroundColor().getDefaultColor());
                cardDrawable.setRadiusAndRoundMode((int) parent.getRadius(), 1);
                // The original background is kept in a view tag so that onDismiss can put it back.
                itemView.setTag(R.id.original_background, originalDrawable);
                itemView.setBackground(cardDrawable);
            }

            // While the layout is scrolling no menu is shown, but the long press is still consumed
            // by returning true.
            if (mCreationMoreFragment != null && !mCreationMoreFragment.isLayoutScroll()) {
                // Copied into an effectively final local so the anonymous listener can capture it.
                boolean finalAddCardDrawable = addCardDrawable;
                FeaturedMenuHelper.showLongPressMenu(mCreationMoreFragment, itemView, MultiItemType.MORE, 0, data, new MaskLayerBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShow() {
                        if (itemView.getParent() != null) {
                            // While the menu is shown the parent may not intercept touches;
                            // onDismiss lifts this again.
                            itemView.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    @Override
                    public void onDismiss() {
                        if (itemView.getParent() != null) {
                            itemView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // The background is restored only when this press replaced it.
                        if (finalAddCardDrawable) {
                            Drawable originalDrawable = (Drawable) itemView.getTag(R.id.original_background);
                            itemView.setBackground(originalDrawable);
                        }
                    }
                });
            }

            return true;
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mLayoutInflater.inflate(R.layout.more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Requires the root of more_item to be a CreationItemLayout; otherwise the cast throws
        // ClassCastException.
        CreationItemLayout itemLayout = ((CreationItemLayout) holder.itemView);
        itemLayout.bindData(mActivity, getItem(position));

        MoreData data = getItem(position);
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(mItemClickListener);
        holder.itemView.setOnLongClickListener(mItemLongClickListener);
        // Example: with three items, position 0 gets the first-item background, 2 the last-item
        // one and 1 the normal one; with a single item, position 0 takes the first-item background
        // because that branch is tested first.
        if (position == 0) {
            itemLayout.setBackgroundResource(R.drawable.creation_more_first_item_bg_drawable);
        } else if (position == getItemCount() - 1) {
            itemLayout.setBackgroundResource(R.drawable.creation_more_last_item_bg_drawable);
        } else {
            itemLayout.setBackgroundResource(R.drawable.creation_more_normal_item_bg_drawable);
        }
    }

    @Override
    public int getItemCount() {
        return mEntranceArrayList.size();
    }

    /**
     * 刷新窗口所有的功能icon
     */
    public void resetEntranceList(String from) {
        fillMoreList();
    }

    public final void fillMoreList() {
        //首先同步获取上次排序
        final ArrayList<MoreData> list = new ArrayList<>();
        // The synchronous load on the calling thread shows the saved list at once; a result that
        // isValid rejects is skipped, so the current list is kept until the async result arrives.
        list.addAll(FeatureMoreUtil.getMoreDataListSync());
        if (BaseMiscUtil.isValid(list)) {
            handleFillDataList(list);
        }

        // 再异步获取
        ThreadManager.getMiscPool().submit(new MoreDataGetJob(this), new MoreDataGetFutureHandler(this));
    }

    @Override
    public void onModuleContentChange(IGalleryEventContract.Module module) {
        DefaultLogger.i("MoreAdapter", "onModuleEvent " + module);
        // Events for other modules are only logged.
        if (module == IGalleryEventContract.Module.MORE) {
            //刷新
            ThreadManager.getMiscPool().submit(new MoreDataGetJob(this), new MoreDataGetFutureHandler(this));
        }
    }

    public static class MoreDataGetFutureHandler extends FutureHandler<ArrayList<MoreData>> {
        /**
         * Weak, so a queued result does not keep the adapter reachable; if the adapter is
         * collected, the result is dropped.
         */
        public final WeakReference<MoreAdapter> outerRef;

        public MoreDataGetFutureHandler(MoreAdapter moreAdapter) {
            outerRef = new WeakReference<>(moreAdapter);
        }

        @Override
        public void onPostExecute(Future<ArrayList<MoreData>> future) {
            // The result is applied only while the adapter is still reachable; a null list from
            // future.get() is then ignored by handleFillDataList.
            if (future != null && outerRef.get() != null) {
                outerRef.get().handleFillDataList(future.get());
            }
        }
    }

    public static class MoreDataGetJob implements ThreadPool.Job<ArrayList<MoreData>> {
        public final WeakReference<MoreAdapter> outerRef;

        public MoreDataGetJob(MoreAdapter moreAdapter) {
            outerRef = new WeakReference<>(moreAdapter);
        }

        @Override
        public ArrayList<MoreData> run(ThreadPool.JobContext jc) {
            ArrayList<MoreData> list = new ArrayList<>();

            // If the adapter is already gone, an empty list is returned without loading.
            if (outerRef.get() != null) {
                list.addAll(FeatureMoreUtil.getMoreDataList(false, null, false));
            }
            return list;
        }
    }

    public final void handleFillDataList(ArrayList<MoreData> moreDataList) {
        // null is ignored, but an empty list does clear the entries.
        if (moreDataList == null) {
            return;
        }
        DefaultLogger.i("MoreAdapter", "handleFillMediaEditorList onPostExecute " + moreDataList.size());

        // Clearing and then adding keeps the same list object, and the sort runs on this copy, so
        // the caller's list keeps its order.
        mEntranceArrayList.clear();
        mEntranceArrayList.addAll(moreDataList);
        FeatureMoreUtil.sortMoreList(mEntranceArrayList);
        notifyDataSetChanged();
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * After this call the adapter must not create or bind views; it also stops event updates and
     * calls release on the shared FeaturedMenuHelper instance.
     */
    public void destroy() {
        mActivity = null;
        mLayoutInflater = null;
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(mDataObserver);
        FeaturedMenuHelper.INSTANCE.release();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry that moves after a reload or sort gets a
        // different id.
        return position;
    }
}
