/*
 * Adapter positions run as an optional guide slot, then the cards of mDataList, then an optional
 * footer. getItemViewType and getCard both shift by the guide count so that positions map onto
 * list indexes. The fragment sets the list, the guide flag and the footer, but within this class
 * only setFooter with notify and updateConfig refresh the view, so after updateDataList or
 * setShowGuideView the caller must notify. A cover binds its title and first cover photo, and a
 * tap opens the story only while the lifecycle is at least STARTED.
 */
package com.miui.gallery.card.ui.cardlist;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.story.all.router.StoryRouterUtil;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardUtil;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.widget.AllCardsCardCoverView;
import com.miui.gallery.widget.GuideCardCoverView;

import java.util.List;

/**
 * The list of story cards of the all-cards page: the guide card first while the story function is off, then a
 * cover per card (its first cover photo and its title; a tap opens the story), then the load-more footer once the
 * page sets one. The footer spans a whole row (view type 2). Written from its caller, AllCardFragment.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CARD = 0;
    public static final int TYPE_GUIDE = 1;
    public static final int TYPE_FOOTER = 2;

    private final Fragment mFragment;
    /**
     * Checked on each tap, so a cover tapped while the page is stopped opens nothing.
     */
    private final Lifecycle mLifecycle;
    private List<Card> mDataList;
    private boolean mShowGuideView;
    /**
     * Counted as the last item only while set; this one view object becomes the footer holder's
     * item view.
     */
    private View mFooter;

    public CardAdapter(Fragment fragment, Lifecycle lifecycle) {
        mFragment = fragment;
        mLifecycle = lifecycle;
    }

    public List<Card> getDataList() {
        return mDataList;
    }

    public void updateDataList(List<Card> cards) {
        mDataList = cards;
    }

    public int getDataItemSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setShowGuideView(boolean show) {
        mShowGuideView = show;
    }

    public void setFooter(View footer, boolean notify) {
        mFooter = footer;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** The span count or the cover sizes changed: the covers are laid out again. */
    public void updateConfig() {
        notifyDataSetChanged();
    }

    /**
     * Drops the list and footer without notifying; getItemCount then counts only the guide slot,
     * if shown.
     */
    public void destroy() {
        mDataList = null;
        mFooter = null;
    }

    private int getGuideCount() {
        return mShowGuideView ? 1 : 0;
    }

    /**
     * position includes the guide slot: with the guide shown, position 1 is mDataList index 0.
     * Callers must pass a card position.
     */
    public Card getCard(int position) {
        return mDataList.get(position - getGuideCount());
    }

    @Override
    public int getItemCount() {
        // With the guide shown, 5 cards and a footer, there are 7 items.
        return getGuideCount() + getDataItemSize() + (mFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getGuideCount()) {
            return TYPE_GUIDE;
        }
        // With the guide shown and 3 cards, positions 1 to 3 are cards and position 4 is the
        // footer.
        return position < getGuideCount() + getDataItemSize() ? TYPE_CARD : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            view = mFooter;
            // The footer may still sit in an earlier holder's parent; a view can have only one
            // parent, so it is detached before reuse.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else if (viewType == TYPE_GUIDE) {
            view = new GuideCardCoverView(parent.getContext(), null);
            // The guide card's tap opens the gallery settings.
            view.setOnClickListener(v -> IntentUtil.enterGallerySetting(v.getContext()));
        } else {
            view = new AllCardsCardCoverView(parent.getContext(), null);
        }
        // Every kind spans the full width of its column and takes its own height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guide and footer carry no per-position data; their content is set when they are created.
        if (getItemViewType(position) != TYPE_CARD) {
            return;
        }
        Card card = getCard(position);
        AllCardsCardCoverView cover = (AllCardsCardCoverView) holder.itemView;
        TextView title = cover.findViewById(R.id.title);
        title.setText(card.getTitle());
        List<MediaFeatureItem> items = card.getCoverMediaFeatureItems();
        if (BaseMiscUtil.isValid(items)) {
            MediaFeatureItem item = items.get(0);
            // Holders are recycled, so the cover's item list is replaced on each bind rather than
            // appended to.
            cover.mMediaFeatureItems.clear();
            cover.mMediaFeatureItems.addAll(items);
            DownloadType type = CardUtil.getDownloadType();
            // Prefers the thumbnail, then the original, then the micro thumbnail.
            String path = !TextUtils.isEmpty(item.getThumbnailPath()) ? item.getThumbnailPath()
                    : !TextUtils.isEmpty(item.getOriginPath()) ? item.getOriginPath() : item.getMicroThumbnailPath();
            // Items with local flag 0 also get a cloud download URI built from their id; other
            // items get none.
            Uri downloadUri = item.getLocalFlag() == 0 ? CloudUriAdapter.getDownloadUri(item.getId()) : null;
            BindImageHelper.bindImage(path, downloadUri, type, cover.mCoverImageView, GlideOptions.largeThumbOf());
        }
        // Set again on each bind so the listener captures this position's card; a tap also needs
        // the fragment to be attached to an activity.
        cover.setOnClickListener(v -> {
            if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED) && mFragment.getActivity() != null) {
                StoryRouterUtil.launchDetailPage(mFragment.getActivity(), card.getRowId(), v);
            }
        });
    }
}
