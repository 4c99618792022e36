/*
 * Places a card's title and description in one of six preset slots, chosen by a region number.
 * setCardData stores the card data and picks the region in one of three ways. With no positive
 * image id it uses a fixed bottom-center slot. It reuses a region already cached on the card data
 * if there is one, and otherwise looks the region up on a worker thread and applies it on the main
 * handler. showTitleText uses the region as an index into mTitleLytList, shows the top or bottom
 * container, and leaves only that slot visible. The text setters cache their strings, so a slot
 * chosen later still receives them.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.assistant.utils.AnalyticUtils;
import com.miui.gallery.card.AssistantCard;
import com.miui.gallery.card.ui.cardlist.CardCoverSizeUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class CardTitleLayoutView extends LinearLayout {
    public View mTopLyt;
    public View mLeftTopLyt;
    public TextView mLeftTopTitle;
    public TextView mLeftTopDesc;

    public View mTopCenterLyt;
    public TextView mTopCenterTitle;
    public TextView mTopCenterDesc;

    public View mRightTopLyt;
    public TextView mRightTopTitle;
    public TextView mRightTopDesc;

    public View mRightBottomLyt;
    public TextView mRightBottomTitle;
    public TextView mRightBottommDesc;

    public View mBottomCenterLyt;
    public TextView mBottomCenterTitle;
    public TextView mBottomCenterDesc;

    public View mLeftBottomLyt;
    public TextView mLeftBottomTitle;
    public TextView mLeftBottomDesc;

    /**
     * Filled with six slots in onFinishInflate; a region number is used directly as an index, so
     * the order of the adds decides which slot each region shows.
     */
    public List<TitleLayoutItem> mTitleLytList;

    public View mBottomLyt;

    /**
     * Null until showTitleText first runs; while it is null, the setters below only store their
     * values.
     */
    public TitleLayoutItem mUsedTitleLayout = null;
    /**
     * -1 means no slot has been chosen yet, and showTitleText then returns without touching any
     * view.
     */
    public int mTitleRegion = -1;

    /**
     * Kept so showTitleText can copy the latest title and description into whichever slot it
     * picks, even when they were set before the slot was known.
     */
    public String mTitleStr;
    public String mDescStr;

    public CardCoverSizeUtil.CardData mCardData;

    public CardTitleLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CardTitleLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTitleLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTopLyt = findViewById(R.id.card_title_top);
        mBottomLyt = findViewById(R.id.card_title_bottom);

        // Index 0 is left top, 1 top center, 2 right top, 3 right bottom, 4 bottom center and 5
        // left bottom; showTitleText treats 0 to 2 as the top row and 3 to 5 as the bottom row.
        mTitleLytList = new ArrayList<>();
        mLeftTopLyt = findViewById(R.id.left_top_title_layout);
        mLeftTopTitle = (TextView) findViewById(R.id.left_top_title);
        mLeftTopDesc = (TextView) findViewById(R.id.left_top_desc);
        mTitleLytList.add(new TitleLayoutItem(mLeftTopLyt, mLeftTopTitle, mLeftTopDesc));

        mTopCenterLyt = findViewById(R.id.top_center_title_layout);
        mTopCenterTitle = (TextView) findViewById(R.id.top_center_title);
        mTopCenterDesc = (TextView) findViewById(R.id.top_center_desc);
        mTitleLytList.add(new TitleLayoutItem(mTopCenterLyt, mTopCenterTitle, mTopCenterDesc));

        mRightTopLyt = findViewById(R.id.right_top_title_layout);
        mRightTopTitle = (TextView) findViewById(R.id.right_top_title);
        mRightTopDesc = (TextView) findViewById(R.id.right_top_desc);
        mTitleLytList.add(new TitleLayoutItem(mRightTopLyt, mRightTopTitle, mRightTopDesc));

        mRightBottomLyt = findViewById(R.id.right_bottom_title_layout);
        mRightBottomTitle = (TextView) findViewById(R.id.right_bottom_title);
        mRightBottommDesc = (TextView) findViewById(R.id.right_bottom_desc);
        mTitleLytList.add(new TitleLayoutItem(mRightBottomLyt, mRightBottomTitle, mRightBottommDesc));

        mBottomCenterLyt = findViewById(R.id.bottom_center_title_layout);
        mBottomCenterTitle = (TextView) findViewById(R.id.bottom_center_title);
        mBottomCenterDesc = (TextView) findViewById(R.id.bottom_center_desc);
        mTitleLytList.add(new TitleLayoutItem(mBottomCenterLyt, mBottomCenterTitle, mBottomCenterDesc));

        mLeftBottomLyt = findViewById(R.id.left_bottom_title_layout);
        mLeftBottomTitle = (TextView) findViewById(R.id.left_bottom_title);
        mLeftBottomDesc = (TextView) findViewById(R.id.left_bottom_desc);
        mTitleLytList.add(new TitleLayoutItem(mLeftBottomLyt, mLeftBottomTitle, mLeftBottomDesc));

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void generateUsedTitleFromCard(){
        // for card not implement this method
    }

    public final void generateUsedTitleFromCardData(final long coverImageId){
        DefaultLogger.d("CardTitleLayoutView","generateUsedTitleFromImage "+coverImageId );
        // Without a positive image id there is nothing to look up, so the bottom center slot
        // (index 4) is used; this choice is not written back to mCardData.
        if(coverImageId <= 0) {
            mTitleRegion = 4;
            showTitleText();
            return;
        }
        // has been generated
        if(mCardData != null && mCardData.getCardCoverTitleRegion() != -1){
            // A stored region other than -1 skips the lookup, so binding the same card data again
            // shows its slot at once.
            mTitleRegion = mCardData.getCardCoverTitleRegion();
            showTitleText();
            return;
        }
        // Captured so the main-thread callback can tell whether the view has since been given
        // other card data; the check compares references.
        final CardCoverSizeUtil.CardData cardData = mCardData;
        ThreadManager.execute(31, new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the resulting int reaches the main thread, where
                // every field and view update happens.
                final int imageRegion = AnalyticUtils.getImageRegion(coverImageId, AnalyticUtils.DataFetcherType.DATA_FETCHER_DB);
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been bound to other card data in the meantime.
                        if (mCardData != cardData) {
                            return;
                        }
                        // The constructor picks and caches the region, then run() shows it, both
                        // on the main thread.
                        new ShowTitleLytRunnable(imageRegion).run();
                    }
                });
            }
        });
    }

    /**
     * Built on the main thread once the region lookup is done, so the region is picked and cached
     * there before run() updates the view. Regions 0 to 2 shift by three: 0 becomes 3, 1
     * becomes 4 and 2 becomes 5. A region of 3 or more is used as it is and must stay within the
     * six entries of mTitleLytList.
     */
    public class ShowTitleLytRunnable implements Runnable{
        public ShowTitleLytRunnable(int imageRegion){
            DefaultLogger.i("CardTitleLayoutView","ShowTitleLytRunnable imageRegion="+imageRegion );
            if(imageRegion < 3 ){
                // regions 0-2 are moved to the matching bottom layout of the card
                mTitleRegion = (imageRegion+3)%mTitleLytList.size();
            } else {
                mTitleRegion = imageRegion;
            }
            if(mCardData != null){
                // Caching here lets a later bind of the same card data take the early return in
                // generateUsedTitleFromCardData.
                mCardData.setCardCoverTitleRegion(mTitleRegion);
            }

        }

        @Override
        public void run() {
            showTitleText();
        }
    }

    public void setCard(AssistantCard card){
        generateUsedTitleFromCard();

    }

    public void setCardData(CardCoverSizeUtil.CardData cardData, long imageId){
        mCardData =cardData;
        generateUsedTitleFromCardData(imageId);
    }

    public void setTitleText(String title){
        mTitleStr = title;
        // Until a slot exists, the title is only stored; showTitleText copies it in when it picks
        // the slot.
        if(mUsedTitleLayout == null){
            return;
        }
        mUsedTitleLayout.getLayout().setVisibility(View.VISIBLE);
        mUsedTitleLayout.getTitle().setText(mTitleStr);
    }

    public void setTitleVisible(int visible){
        if(mUsedTitleLayout == null){
            return;
        }
        mUsedTitleLayout.getLayout().setVisibility(View.VISIBLE);
        // Only the title view's visibility changes, and the value is not stored, so a slot picked
        // later by showTitleText does not receive it.
        mUsedTitleLayout.getTitle().setVisibility(visible);
    }

    public void setCardSubDesc(String desc){
        this.mDescStr = desc;
        if(mUsedTitleLayout == null){
            return;
        }
        mUsedTitleLayout.getLayout().setVisibility(View.VISIBLE);
        mUsedTitleLayout.getDesc().setText((mDescStr));
    }

    public void setDescVisible(int visible){
        if(mUsedTitleLayout == null){
            return;
        }
        mUsedTitleLayout.getLayout().setVisibility(View.VISIBLE);
        // Like setTitleVisible, this value is not stored and affects only the slot chosen at the
        // time of the call.
        mUsedTitleLayout.getDesc().setVisibility(visible);
    }


    /**
     * Groups a slot's container, title and description views so showTitleText can hide every slot
     * and fill exactly one.
     */
    public class TitleLayoutItem {
        public TextView mTitle;
        public TextView mDesc;
        public View mLayout;
        public TitleLayoutItem(View layout,TextView title,TextView desc) {
            this.mLayout = layout;
            this.mTitle = title;
            this.mDesc = desc;
        }
        public View getLayout(){
            return mLayout;
        }
        public TextView getTitle(){
            return mTitle;
        }
        public TextView getDesc(){
            return mDesc;
        }
    }
    public final void showTitleText(){
        if(mTitleRegion < 0)
            return;
        // The containers use INVISIBLE rather than GONE, so the hidden row keeps its space in the
        // layout.
        if(mTitleRegion <= 2){
            mTopLyt.setVisibility(VISIBLE);
            this.mBottomLyt.setVisibility(INVISIBLE);
        }else {
            mTopLyt.setVisibility(INVISIBLE);
            this.mBottomLyt.setVisibility(VISIBLE);
        }

        mUsedTitleLayout = mTitleLytList.get(mTitleRegion);
        // Every slot is hidden before the chosen one is shown, so changing region never leaves an
        // earlier slot visible.
        for (TitleLayoutItem titleLayoutItem: mTitleLytList){
            titleLayoutItem.getLayout().setVisibility(GONE);
        }
        mUsedTitleLayout.getLayout().setVisibility(VISIBLE);
        // The cached strings are reapplied here, so text set before the region was known appears
        // once the slot is chosen.
        mUsedTitleLayout.getTitle().setText(mTitleStr);
        mUsedTitleLayout.getDesc().setText(mDescStr);
    }


}
