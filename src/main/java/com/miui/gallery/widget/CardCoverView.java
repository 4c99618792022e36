package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.gallery.assistant.model.MediaFeatureItem;

import java.util.List;

/**
 * The cover of a story card: the view that a card list shows for one card. Subclasses inflate their layout in
 * initViews and set the cover image view. Written from its subclasses (AllCardsCardCoverView, GuideCardCoverView).
 */
public abstract class CardCoverView extends FrameLayout {
    public ImageView mCoverImageView;
    /** The card's cover items shown by this view. */
    public List<MediaFeatureItem> mMediaFeatureItems;
    /** Set from the layout's isBannerCard attribute: a banner keeps the height its parent gives. */
    public boolean mIsBannerCardView;
    /** The cover's size, when known; its height is the view's height. */
    public CoverItemInfo mCoverItemInfo;

    public CardCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public abstract void initViews(Context context, AttributeSet attrs);

    /**
     * The size of a card's cover: a height in dp (0 when unknown).
     */
    public static class CoverItemInfo {
        public final int mHeightDp;

        public CoverItemInfo(int heightDp) {
            mHeightDp = heightDp;
        }

        public int getHeight(Context context) {
            return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
        }
    }
}
