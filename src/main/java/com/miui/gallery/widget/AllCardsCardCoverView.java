/*
 * Measures a card cover so its size follows a width-to-height ratio set for each adapter position,
 * and falls back to the card's own height or a fixed dimension when no ratio is set. All instances
 * share one static height: the item at the start of each span row records its computed height, and
 * every ratio-measured item then measures with that height, so covers in one row line up.
 * setWHRatio must be called before layout, because it resets the shared height at a row start and
 * requests a new layout.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.card.ui.cardlist.CardCoverSizeUtil;

import java.util.ArrayList;

public class AllCardsCardCoverView extends CardCoverView {
    public float mWHRatio;
    public int mPosition;
    /**
     * Shared across all instances. It is written only by a view whose position is divisible by the
     * span count, and it is read by every view that measures with a ratio.
     */
    public static int sItemMeasureHeight;
    public AllCardsCardCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.allcards_card_cover_layout, this);
        mCoverImageView = (ImageView) findViewById(R.id.cover_image);
        mMediaFeatureItems = new ArrayList<>(5);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardCoverView);
            // Index 1 of the CardCoverView styleable is read as the banner flag, which defaults to
            // false when absent.
            mIsBannerCardView = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
    }

    public void setWHRatio(int position, float ratio) {
        mWHRatio = ratio;
        mPosition = position;
        // Resetting at the first position of a row clears the previous row's height before that
        // row measures again.
        if (position % CardCoverSizeUtil.getSpanCount() == 0) {
            sItemMeasureHeight = 0;
        }
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWHRatio > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int sizeWidth = widthSize;
            int sizeHeight = heightSize;
            int modeWidth = widthMode;
            int modeHeight = heightMode;
            if (widthMode == MeasureSpec.EXACTLY) {
                // For example, an exact width of 300 px with a ratio of 1.5 gives a height of 200
                // px.
                sizeHeight = (int) (widthSize / mWHRatio);
                if (mPosition % CardCoverSizeUtil.getSpanCount() == 0){
                    sItemMeasureHeight = sizeHeight;
                }
                modeHeight = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                sizeWidth = (int) (heightSize * mWHRatio);
                modeWidth = MeasureSpec.EXACTLY;
            }
            // The height passed here is the shared row height, not sizeHeight. A later item in a
            // row therefore takes the height that the row's first item computed, and gets 0 if
            // that item has not measured since the reset.
            super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                    MeasureSpec.makeMeasureSpec(sItemMeasureHeight, modeHeight));
        } else {
            int height = heightMeasureSpec;
            if (!mIsBannerCardView && mCoverItemInfo != null) {
                height = mCoverItemInfo.getHeight(getContext());
            }
            // A height of 0 falls back to the cards page's standard card height.
            if (height == 0) {
                height = getResources().getDimensionPixelSize(R.dimen.cards_page_card_height);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

}
