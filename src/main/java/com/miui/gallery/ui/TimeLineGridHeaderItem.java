package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.gallery.R;

/**
 * The header of a timeline group (written from its subclasses): a start text (the date, often with the place)
 * at the start, an end text that is inflated the first time it has something to show, and the group's select
 * control, shown in choice mode.
 */
public class TimeLineGridHeaderItem extends RelativeLayout {
    /** The text that a cluster gives a group without a place. */
    public static final String STRING_NULL = "null";

    public TextView mStartInfo;
    public ViewStub mEndInfo;
    public ViewStub selectGroupOrNotStub;
    public EndInfoHelper mEndInfoHelper;
    public SelectGroupHelper mSelectGroupOrNot;
    public int mFrontTextSize;
    public int mBehindTextSize;

    public TimeLineGridHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrontTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        mBehindTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        int margin = getResources().getDimensionPixelSize(R.dimen.timeline_time_margin);

        mStartInfo = new TextView(context);
        mStartInfo.setId(R.id.start_info);
        mStartInfo.setTextAppearance(R.style.Gallery_TextAppearance_List_GroupHeader);
        mStartInfo.setSingleLine(true);
        mStartInfo.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        LayoutParams startParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startParams.addRule(ALIGN_PARENT_START);
        startParams.addRule(CENTER_VERTICAL);
        startParams.setMarginStart(margin);
        addView(mStartInfo, startParams);

        selectGroupOrNotStub = new ViewStub(context, R.layout.time_line_select);
        selectGroupOrNotStub.setId(R.id.select_stub);
        selectGroupOrNotStub.setInflatedId(R.id.select_stub);
        LayoutParams selectParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectParams.addRule(ALIGN_PARENT_END);
        selectParams.addRule(CENTER_VERTICAL);
        selectParams.setMarginEnd(margin);
        addView(selectGroupOrNotStub, selectParams);

        mEndInfo = new ViewStub(context, R.layout.time_line_time_and_location);
        mEndInfo.setId(R.id.end_info);
        LayoutParams endParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        endParams.addRule(START_OF, R.id.select_stub);
        endParams.addRule(CENTER_VERTICAL);
        endParams.setMarginEnd(margin);
        addView(mEndInfo, endParams);

        mEndInfoHelper = new EndInfoHelper(mEndInfo);
        mSelectGroupOrNot = new SelectGroupHelper(context, selectGroupOrNotStub);
    }

    /** Binds the start text and the end text (none: the end text stays hidden); the select control in choice mode. */
    public void bindData(CharSequence primaryInfo, CharSequence secondaryInfo, boolean canShowSelectedButton) {
        mStartInfo.setText(primaryInfo);
        mEndInfoHelper.setText(secondaryInfo);
        mSelectGroupOrNot.show(canShowSelectedButton && mSelectGroupOrNot.isInChoiceMode());
    }

    /** As {@link #bindData(CharSequence, CharSequence, boolean)} for the group at the position. */
    public void bindData(CharSequence primaryInfo, CharSequence secondaryInfo, int position, boolean canShowSelectedButton) {
        setTag(R.id.start_info, position);
        bindData(primaryInfo, secondaryInfo, canShowSelectedButton);
    }

    /** Shows (in choice mode) or hides the group's select control. */
    public void setCheckable(boolean shouldShowCheck) {
        mSelectGroupOrNot.setCheckable(shouldShowCheck);
    }

    /** Whether the group's select control reads "selected" (all the group's items are checked). */
    public void setChecked(boolean checked) {
        mSelectGroupOrNot.setChecked(checked);
    }

    /** The click on the group's select control (checks or unchecks the group). */
    public void setCheckableListener(View.OnClickListener listener) {
        mSelectGroupOrNot.setOnClickListener(listener);
    }

    /** The end text: inflated from its stub the first time that it has text, hidden when it has none. */
    public static class EndInfoHelper {
        public final ViewStub mStub;
        public TextView mEndInfo;

        public EndInfoHelper(ViewStub stub) {
            mStub = stub;
        }

        public void setText(CharSequence text) {
            boolean empty = text == null || text.length() == 0;
            if (mEndInfo == null) {
                if (empty) {
                    return;
                }
                mEndInfo = (TextView) mStub.inflate();
            }
            mEndInfo.setText(text);
            mEndInfo.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    /** The group's select control: inflated from its stub when choice mode first shows it. */
    public static class SelectGroupHelper {
        private final Context mContext;
        private final ViewStub mStub;
        private TextView mSelect;
        private boolean mChoiceMode;
        private boolean mChecked;
        private View.OnClickListener mListener;

        public SelectGroupHelper(Context context, ViewStub stub) {
            mContext = context;
            mStub = stub;
        }

        /** Whether the page is in choice mode (the last {@link #setCheckable} call). */
        public boolean isInChoiceMode() {
            return mChoiceMode;
        }

        public void setCheckable(boolean checkable) {
            mChoiceMode = checkable;
            show(checkable);
        }

        private void show(boolean checkable) {
            if (mSelect == null) {
                if (!checkable) {
                    return;
                }
                mSelect = (TextView) mStub.inflate();
                mSelect.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                mSelect.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClick(v);
                    }
                });
                refresh();
            }
            mSelect.setVisibility(checkable ? View.VISIBLE : View.GONE);
        }

        public void setChecked(boolean checked) {
            mChecked = checked;
            refresh();
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mListener = listener;
        }

        private void refresh() {
            if (mSelect != null) {
                mSelect.setText(mChecked ? mContext.getString(R.string.custom_select_title_deselect_all) : mContext.getString(R.string.custom_select_title_select_all));
                mSelect.setSelected(mChecked);
            }
        }
    }
}
