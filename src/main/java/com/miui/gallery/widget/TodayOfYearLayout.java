/*
 * A card view that shows today's month and day and, while the assistant preference is on, loads
 * "that year today" info on a background pool. `onFinishInflate` binds the child views and calls
 * `refreshTodayOfYearInfo`. If the feature is off, the card enters CLOSED. Otherwise
 * `TodayOfYearJob` is submitted, and `TodayOfYearHandler` stores the result and calls
 * `setImageRes`, which picks NO_PHOTO, NO_ADDRESS or NORMAL. `updateTodayOfYearState` restyles the
 * location text only when the state changes. A click opens settings when the card is CLOSED,
 * otherwise it jumps to the detail page through the fragment set by `setFragment`.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.TodayOfYearItemInfo;
import com.miui.gallery.card.scenario.TodayOfYearUtils;
import com.miui.gallery.card.ui.cardlist.AssistantPageFragment2;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.assistant.CommonUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;

public class TodayOfYearLayout extends RoundedLinearLayout implements View.OnClickListener {
    /**
     * Tracking key sent on every click that passes the double-click check.
     */
    public final String tip = "403.8.6.1.21065";

    /**
     * Caps both the count requested from the job and the items `setImageRes` iterates.
     */
    public final int COUNT = 2;

    public TextView mDateOfYear;
    public ImageView mImageTop;
    public ImageView mImageBottom;
    public TextView mLocationTxt;
    public String mLocationStr;
    public TodayOfYearJob mJob;
    public TodayOfYearHandler mHandler;

    /**
     * Starts null, so the first `updateTodayOfYearState` call always differs and triggers
     * `showLocationData`.
     */
    public TodayOfYearState mState = null;
    public TodayOfYearUtils.TodayOfYearInfo mTodayOfYearInfo;
    public AssistantPageFragment2 mFragment;

    /**
     * Set by the handler for any non-cancelled result, including a null one.
     */
    public boolean mIsLoadImageSucceed = false;


    public static class TodayOfYearJob implements ThreadPool.Job<TodayOfYearUtils.TodayOfYearInfo> {
        public int mCount;

        public TodayOfYearJob(int count) {
            this.mCount = count;
        }

        @Override
        public TodayOfYearUtils.TodayOfYearInfo run(ThreadPool.JobContext jc) {
            // Runs on the misc pool and asks for at most `mCount` items for today's date.
            return TodayOfYearUtils.getTodayOfYearInfoByToday(GalleryApp.sGetAndroidContext(), mCount);
        }
    }

    /**
     * Holds the layout weakly, so a pending result does not keep a discarded layout reachable. If
     * the layout has been collected, the result is dropped.
     */
    public static class TodayOfYearHandler extends FutureHandler<TodayOfYearUtils.TodayOfYearInfo> {
        public WeakReference<TodayOfYearLayout> mRef;

        public TodayOfYearHandler(TodayOfYearLayout layout) {
            this.mRef = new WeakReference<TodayOfYearLayout>(layout);
        }

        @Override
        public void onPostExecute(Future<TodayOfYearUtils.TodayOfYearInfo> future) {
            if (future == null || future.isCancelled()) {
                return;
            }
            if (mRef == null) {
                return;
            }
            TodayOfYearLayout layout = mRef.get();
            if (layout == null) {
                return;
            }

            // The stored info is what `onClick` later reads for item ids and counts.
            layout.mIsLoadImageSucceed = true;
            layout.mTodayOfYearInfo = future.get();
            layout.setImageRes(future.get());
        }
    }

    public enum TodayOfYearState {
        CLOSED, NO_PHOTO, NO_ADDRESS, NORMAL
    }

    public TodayOfYearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodayOfYearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDateOfYear = (TextView) findViewById(R.id.date_of_year);
        mImageTop = (ImageView) findViewById(R.id.that_year_image_top);
        mImageBottom = (ImageView) findViewById(R.id.that_year_image_bottom);
        mLocationTxt = (TextView) findViewById(R.id.location_title);
        setOnClickListener(this);
        // Runs after the views are found, because the refresh paths write to `mDateOfYear` and
        // `mLocationTxt`.
        refreshTodayOfYearInfo();

        Folme.useAt(this).touch().handleTouchOf(this);

        // In right-to-left layouts the bottom image's offset and its 15 degree tilt are mirrored.
        // Example: an offset of 12 px becomes -12 px, and the rotation becomes -15.
        boolean isRtL = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? true : false;

        float translationX = getResources().getDimensionPixelOffset(R.dimen.assistant_today_of_year_image_bottom_translationX)
                * (isRtL ? -1 : 1);

        mImageBottom.setTranslationX(translationX);
        mImageBottom.setRotation(15f * (isRtL ? -1 : 1));
    }

    private void setImageRes(TodayOfYearUtils.TodayOfYearInfo info) {
        mImageTop.setBackground(getResources().getDrawable(R.drawable.today_of_year_image_bg));
        mImageBottom.setBackground(getResources().getDrawable(R.drawable.today_of_year_image_bg));

        List<TodayOfYearItemInfo> itemInfos = null;
        if (info != null) {
            itemInfos = info.getItemInfo();
        }
        // Null info or an invalid item list falls back to the default images. NO_PHOTO is set only
        // while the feature is on, so a CLOSED state set earlier is kept.
        if (info == null || !BaseMiscUtil.isValid(itemInfos)) {
            mImageTop.setImageResource(R.drawable.today_of_year_image_default);
            mImageBottom.setImageResource(R.color.assistant_today_of_year_image_default_bg);
            if (GalleryPreferences.Assistant.isTodayOfYearFunctionOn()) {
                updateTodayOfYearState(TodayOfYearState.NO_PHOTO);
            }
            return;
        }

        for (int i = 0; i < COUNT && i < itemInfos.size(); i++) {
            TodayOfYearItemInfo itemInfo = itemInfos.get(i);
        }
        // `TextUtils.isEmpty` treats a null `mLocationStr` as empty, which gives NO_ADDRESS.
        updateTodayOfYearState(TextUtils.isEmpty(mLocationStr) ? TodayOfYearState.NO_ADDRESS : TodayOfYearState.NORMAL);

    }

    @Override
    public void onClick(View v) {
        // A double click is dropped before tracking, so it is neither counted nor acted on.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        TrackController.trackClick(tip);
        if (TodayOfYearState.CLOSED == mState) {
            IntentUtil.enterGallerySetting(getContext());
        } else if (mTodayOfYearInfo != null) {
            List<String> list = mTodayOfYearInfo.getItemIds();
            // A null id list is replaced by an empty one before joining. Ids are joined with
            // commas, e.g. a and b become "a,b".
            if (list == null) {
                list = new ArrayList<>();
            }
            // Requires `setFragment` to have been called, because `mFragment` is dereferenced
            // here.
            FragmentJumpUtil.gotoThatYearTodayPageForResult(1215, mFragment, mFragment.getRequestDataLauncher(), TextUtils.join(",", list), mTodayOfYearInfo.getPicCount(), mTodayOfYearInfo.getLocCount());
        }
    }

    public void setFragment(AssistantPageFragment2 fragment) {
        mFragment = fragment;
    }

    public void refreshTodayOfYearInfo() {
        refreshTodayOfYearImg();
        refreshTodayOfYearDate();
    }

    public void refreshTodayOfYearDate() {
        if (mDateOfYear == null) {
            return;
        }
        // The month value is increased by one and both parts are zero-padded. Example: month 0 and
        // day 5 give "01/05".
        mDateOfYear.setText(String.format("%02d", DateUtils.getMonth(DateUtils.getCurrentTimeMillis()) + 1) + "/" + String.format("%02d", DateUtils.getDayOfMonth(DateUtils.getCurrentTimeMillis())));
    }

    public final void refreshTodayOfYearImg() {
        if (!GalleryPreferences.Assistant.isTodayOfYearFunctionOn()) {//停用历史上的今天
            // CLOSED is set before `setImageRes(null)`, and because the feature is off, that call
            // leaves the state unchanged.
            updateTodayOfYearState(TodayOfYearState.CLOSED);
            setImageRes(null);
        } else {//激活历史上的今天
            // The job and handler are created once and reused by every later refresh.
            if (mJob == null) {
                mJob = new TodayOfYearJob(COUNT);
            }
            if (mHandler == null) {
                mHandler = new TodayOfYearHandler(this);
            }
            ThreadManager.getMiscPool().submit(mJob, mHandler);
        }
    }

    public final void updateTodayOfYearState(TodayOfYearState state) {
        // Repeating the same state skips restyling entirely.
        if (mState != state) {
            mState = state;
            showLocationData();
        }
    }

    public final void showLocationData() {
        if (TodayOfYearState.CLOSED == mState) {
            // The relative "end" slot puts the arrow after the text and mirrors it in
            // right-to-left layouts.
            mLocationTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_today_of_year_go_next, 0);
            mLocationTxt.setTextColor(getResources().getColor(R.color.assistant_today_of_year_location_salient_text_color));
            // The dimension is already in pixels, so `COMPLEX_UNIT_PX` applies it without further
            // scaling.
            mLocationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.assistant_today_of_year_location_salient_text_size));
            mLocationTxt.setText(R.string.assistant_today_of_year_function_closed_tip);
            mLocationTxt.setCompoundDrawablePadding(CommonUtil.dpToPx(4));
        } else if (TodayOfYearState.NO_ADDRESS == mState || TodayOfYearState.NO_PHOTO == mState) {
            mLocationTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_today_of_year_recent, 0, 0, 0);
            mLocationTxt.setTextColor(getResources().getColor(R.color.assistant_today_of_year_location_text_color));
            mLocationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.assistant_today_of_year_location_text_size));
            mLocationTxt.setText(R.string.assistant_today_of_year_function_no_address_tip);
            mLocationTxt.setCompoundDrawablePadding(CommonUtil.dpToPx(6));
        } else if (TodayOfYearState.NORMAL == mState) {
            mLocationTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_today_of_year_location, 0, 0, 0);
            mLocationTxt.setTextColor(getResources().getColor(R.color.assistant_today_of_year_location_text_color));
            mLocationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.assistant_today_of_year_location_text_size));
            mLocationTxt.setCompoundDrawablePadding(CommonUtil.dpToPx(6));
            // NORMAL is the only state that shows `mLocationStr` itself.
            mLocationTxt.setText(mLocationStr);
        }
    }
}
