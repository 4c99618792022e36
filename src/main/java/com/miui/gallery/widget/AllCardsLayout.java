/*
 * Shows an entry card for the full card list: a title, a subtitle with the card count, and up to
 * three stacked cover images, and opens the all-cards screen when tapped. After inflation it looks
 * up the views, and shows the go-next label only on large or foldable screens. setCardCover works
 * out the count, lets updateCoverImageLoc choose which image views are visible and how they are
 * scaled, and then binds the first cover item of each leading card into those views through Glide.
 * setAlignStart should run before setCardCover, because the one-cover and two-cover layouts depend
 * on it.
 */
package com.miui.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.CardUtil;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.AllCardActivity;
import com.miui.gallery.ui.AllCardFragment;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;

public class AllCardsLayout extends RoundedLinearLayout implements View.OnClickListener {

    public TextView mGoNext;
    public TextView mTitle;
    public TextView mSubTitle;
    public RoundedImageView mCoverImgBottom;
    public RoundedImageView mCoverImgCenter;
    public RoundedImageView mCoverImgTop;
    /**
     * Image views that receive covers, in top, center, bottom order. updateCoverImageLoc rebuilds
     * the list to hold only the visible views, so its size limits how many covers get bound.
     */
    public List<RoundedImageView> mImageViewList = new ArrayList<>();
    /**
     * Maximum number of covers shown, matching the three cover image views.
     */
    public int mDisplayCount = 3;
    /**
     * When true, a one-cover or two-cover stack keeps the top view. Otherwise it keeps the bottom
     * views.
     */
    public boolean mIsAlignStart = false;

    public AllCardsLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AllCardsLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.all_time_title);
        mSubTitle = (TextView) findViewById(R.id.all_time_subtitle);
        mGoNext = (TextView) findViewById(R.id.all_time_go_next);
        mCoverImgBottom = findViewById(R.id.all_time_cover_img_bottom);
        mCoverImgCenter = findViewById(R.id.all_time_cover_img_center);
        mCoverImgTop = findViewById(R.id.all_time_cover_img_top);
        // The initial order is top, center, bottom; updateCoverImageLoc later rebuilds the list in
        // the same order.
        mImageViewList.add(mCoverImgTop);
        mImageViewList.add(mCoverImgCenter);
        mImageViewList.add(mCoverImgBottom);

        mGoNext.setVisibility(isNeedShowGoNext() ? VISIBLE : GONE);
        setOnClickListener(this);
        Folme.useAt(this).touch().handleTouchOf(this);
    }

    /**
     * On tablets, a smallest width at or above the big-screen standard shows the label only in
     * portrait, and a smaller width needs at least the fold standard. On other devices the label
     * shows only on foldables that are at least as wide as the fold standard. Called from
     * onFinishInflate, so it uses the configuration at that moment.
     */
    public final boolean isNeedShowGoNext() {
        Configuration configuration = getResources().getConfiguration();
        int smallWidth = configuration.smallestScreenWidthDp;
        DefaultLogger.i("AllCardsLayout", "isNeedShowGoNext smallWidth:" + smallWidth);
        if (BuildUtil.isTablet()) {
            if (smallWidth >= BaseBuildUtil.BIG_SCREEN_DEVICE_STANDARD) {
                return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            } else {
                return smallWidth >= BaseBuildUtil.FOLD_SCREEN_DEVICE_STANDARD;
            }
        } else {
            return BaseBuildUtil.isFoldableDevice() &&
                    smallWidth >= BaseBuildUtil.FOLD_SCREEN_DEVICE_STANDARD;
        }
    }

    public void setAlignStart(boolean status) {
        mIsAlignStart = status;
    }

    public void setCardCover(List<Card> cardList) {
        // A null or empty list shows the empty description and the empty cover stack.
        if (!BaseMiscUtil.isValid(cardList)) {
            setAllCardsCount(0);
            return;
        }
        // Below 20 known cards, the size of the passed list is shown; from 20 up, the larger of
        // the manager's count and the list size is shown. For example, a manager count of 35 with
        // a list of 10 shows 35, while a manager count of 12 with a list of 10 shows 10.
        if (CardManager.getInstance().getAllCardsCount() < 20) {
            setAllCardsCount(cardList.size());
        } else {
            setAllCardsCount(Math.max(CardManager.getInstance().getAllCardsCount(), cardList.size()));
        }
        //需固定位数展示
        List<Card> cardListTemp = new ArrayList<>();
        // Copies at most mDisplayCount cards, so a list of five yields its first three.
        cardListTemp.addAll(cardList.subList(0, Math.min(mDisplayCount, cardList.size())));
        // The loop is bounded by both lists, because setAllCardsCount has just rebuilt
        // mImageViewList to hold only the visible views.
        for (int index = 0; index < cardListTemp.size() && index < mImageViewList.size(); index++) {
            Card card = cardListTemp.get(index);
            List<MediaFeatureItem> mediaFeatureItems = card.getCoverMediaFeatureItems();
            // A card without cover items is skipped, and its image view is not bound here.
            if (!BaseMiscUtil.isValid(mediaFeatureItems)) {
                continue;
            }
            MediaFeatureItem item = mediaFeatureItems.get(0);
            long fileLength = item.getFileSize();
            DownloadType type = CardUtil.getDownloadType();
            String path = getImagePath(item, type);
            Uri downloadUri = getDownloadUri(item.getLocalFlag(), item.getId());
            // Using the file size as the signature makes Glide treat a changed file size as a new
            // cache entry. The target size comes from the top cover view's current width and
            // height.
            RequestOptions options = GlideOptions.largeThumbOf().clone().signature(
                    new ObjectKey(fileLength)).override(getOptionWidth(), getOptionHeight());
            bindImageView(mImageViewList.get(index), path, downloadUri, type, options);
        }
    }

    public final void bindImageView(ImageView imageView, String path, Uri downloadUri,
                               DownloadType downloadType, RequestOptions options) {
        BindImageHelper.bindImage(path, downloadUri, downloadType, imageView, options,
                false, true);
    }

    /**
     * Both option dimensions come from the top view, so every cover is requested at that size
     * whatever its own view's scale.
     */
    private int getOptionWidth() {
        return mCoverImgTop.getWidth();
    }

    private int getOptionHeight() {
        return mCoverImgTop.getHeight();
    }

    /**
     * Prefers the path that matches the download type, then falls back. ORIGIN tries origin, then
     * thumbnail, then micro; THUMBNAIL tries thumbnail, then origin, then micro; any other type
     * tries micro, then origin, then thumbnail. The last fallback is returned even when it is
     * empty, and a null item yields an empty string.
     */
    public final String getImagePath(MediaFeatureItem mediaFeatureItem, DownloadType type) {
        String path = "";
        if (mediaFeatureItem != null) {
            String origin = mediaFeatureItem.getOriginPath();
            String thumbnail = mediaFeatureItem.getThumbnailPath();
            String micro = mediaFeatureItem.getMicroThumbnailPath();
            if (type == DownloadType.ORIGIN) {
                path = TextUtils.isEmpty(origin) ? (!TextUtils.isEmpty(thumbnail) ? thumbnail : micro) : origin;
            } else if (type == DownloadType.THUMBNAIL) {
                path = TextUtils.isEmpty(thumbnail) ? (!TextUtils.isEmpty(origin) ? origin : micro) : thumbnail;
            } else {
                path = TextUtils.isEmpty(micro) ? (!TextUtils.isEmpty(origin) ? origin : thumbnail) : micro;
            }
        }
        return path;
    }

    public final Uri getDownloadUri(int localFlag, long id) {
        // A local flag of 0 gets a cloud download uri for the item id; any other flag gets null.
        return localFlag == 0 ? CloudUriAdapter.getDownloadUri(id) : null;
    }

    /**
     * A count of 0 or less shows the empty description. Otherwise the plural string uses the count
     * both to pick the plural form and as the formatted argument. The cover layout then gets the
     * count capped at mDisplayCount, so a count of 7 lays out 3 covers.
     */
    private void setAllCardsCount(int allCardsCount) {
        if (allCardsCount <= 0) {
            mSubTitle.setText(R.string.all_story_empty_desc);
        } else {
            String subTitle = getResources().getQuantityString(R.plurals.all_story_count_desc,
                    allCardsCount, allCardsCount);
            mSubTitle.setText(subTitle);
        }
        updateCoverImageLoc(Math.min(mDisplayCount, allCardsCount));
    }

    /**
     * Counts of 0 and 3 show all three views, with vertical scales of 1, 0.82 and 0.64 from top to
     * bottom. Count 3 adds stroke foregrounds, while count 0 puts the empty background in the top
     * view and clears the other two. Count 2 keeps two views and count 1 keeps one, chosen by
     * mIsAlignStart. Any other value leaves the views unchanged and only rebuilds the list.
     */
    public final void updateCoverImageLoc(int count) {
        mImageViewList.clear();
        if (count == 0 || count == 3) {
            mCoverImgBottom.setVisibility(View.VISIBLE);
            mCoverImgBottom.setScaleY(0.64f);
            mCoverImgCenter.setVisibility(View.VISIBLE);
            mCoverImgCenter.setScaleY(0.82f);
            mCoverImgTop.setVisibility(View.VISIBLE);
            mCoverImgTop.setScaleY(1f);
            if (count == 3) {
                mCoverImgTop.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_fg_with_stroke));
                mCoverImgCenter.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_center_fg_with_stroke));
                mCoverImgBottom.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_bottom_fg_with_stroke));
            } else {
                mCoverImgTop.setImageResource(R.drawable.all_card_empty_bg);
                mCoverImgTop.setForeground(null);
                mCoverImgCenter.setImageDrawable(null);
                mCoverImgCenter.setForeground(null);
                mCoverImgBottom.setForeground(null);
                mCoverImgBottom.setImageDrawable(null);
            }
        } else if (count == 2) {
            // Aligned to start, the top and center views remain, with the top view at full scale.
            // Otherwise the center and bottom views remain, and the center view takes the
            // full-scale front role and the front foreground.
            if (mIsAlignStart) {
                mCoverImgBottom.setVisibility(View.GONE);
                mCoverImgCenter.setVisibility(View.VISIBLE);
                mCoverImgCenter.setScaleY(0.82f);
                mCoverImgTop.setVisibility(View.VISIBLE);
                mCoverImgTop.setScaleY(1f);
                mCoverImgTop.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_fg_with_stroke));
                mCoverImgCenter.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_center_fg_with_stroke));

            } else {
                mCoverImgTop.setVisibility(View.GONE);
                mCoverImgCenter.setVisibility(View.VISIBLE);
                mCoverImgCenter.setScaleY(1f);
                mCoverImgBottom.setVisibility(View.VISIBLE);
                mCoverImgBottom.setScaleY(0.82f);
                mCoverImgCenter.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_fg_with_stroke));
                mCoverImgBottom.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_center_fg_with_stroke));
            }
        } else if (count == 1) {
            if (mIsAlignStart) {
                mCoverImgBottom.setVisibility(View.GONE);
                mCoverImgCenter.setVisibility(View.GONE);
                mCoverImgTop.setVisibility(View.VISIBLE);
                mCoverImgTop.setScaleY(1f);
                // Alpha is reset to 1 only in the single-cover cases.
                mCoverImgTop.setAlpha(1f);
                mCoverImgTop.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_fg_with_stroke));
            } else {
                mCoverImgTop.setVisibility(View.GONE);
                mCoverImgCenter.setVisibility(View.GONE);
                mCoverImgBottom.setVisibility(View.VISIBLE);
                mCoverImgBottom.setScaleY(1f);
                mCoverImgBottom.setAlpha(1f);
                mCoverImgBottom.setForeground(getResources().getDrawable(R.drawable.today_of_year_image_fg_with_stroke));
            }
        }
        // The list is rebuilt from visibility, top to bottom, so setCardCover binds cards in that
        // order and only to the views that are shown.
        mImageViewList.clear();
        if (mCoverImgTop.getVisibility() == VISIBLE) {
            mImageViewList.add(mCoverImgTop);
        }
        if (mCoverImgCenter.getVisibility() == VISIBLE) {
            mImageViewList.add(mCoverImgCenter);
        }
        if (mCoverImgBottom.getVisibility() == VISIBLE) {
            mImageViewList.add(mCoverImgBottom);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(), AllCardActivity.class);
        // Navigation needs an Activity, taken from the base context of a ContextThemeWrapper. For
        // any other context the click is ignored.
        if (getContext() instanceof ContextThemeWrapper) {
            Context context = ((ContextThemeWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                FragmentJumpUtil.navigateByAutoNavInfo(1216,
                        intent, new Bundle(), AllCardFragment.class, getContext(), (Activity) context);
            }
        }
    }
}
