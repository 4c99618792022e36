/*
 * Builds the baby-album form of the shared album detail group header by swapping the inherited
 * title text, end-info stub and select stub for new views, arranged as one horizontal row. The row
 * holds a weighted vertical column (title over end info) and, at its bottom end, the group select
 * control. The constructor wraps the two stubs in helpers that bindData and setCheckable later go
 * through, so a header must be fully constructed before it is bound. Binding sets the title,
 * writes the year-month and photo count joined by a divider drawable into the end info, and
 * presents that end info to accessibility services as plain text.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.RichTextUtil;

public class ShareAlbumBabyDetailGridHeaderItem extends ShareAlbumDetailGridHeaderItem {
    public ShareAlbumBabyDetailGridHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Front and back text sizes come from the same dimension, so both halves of the end-info
        // text render at one size.
        mFrontTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.baby_timeline_time_text_size);
        mBehindTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.baby_timeline_time_text_size);
        LinearLayout rootInfoLinearLayout = new LinearLayout(context);
        // The row uses RelativeLayout params aligned to the start edge, with margins taken from
        // the baby timeline dimensions.
        RelativeLayout.LayoutParams rootInfoLinearLayoutLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootInfoLinearLayoutLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.baby_timeline_time_margin_start));
        rootInfoLinearLayoutLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.baby_timeline_time_margin_top);
        rootInfoLinearLayoutLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.baby_timeline_time_margin_bottom);
        rootInfoLinearLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        rootInfoLinearLayout.setLayoutParams(rootInfoLinearLayoutLayoutParams);
        rootInfoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout childInfoLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams childInfoLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1 in the horizontal row, the text column takes all spare width, which pushes
        // the select control to the end edge.
        childInfoLinearLayoutLayoutParams.weight = 1;
        childInfoLinearLayout.setLayoutParams(childInfoLinearLayoutLayoutParams);
        childInfoLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // The inherited view is detached before its field is reassigned, so the old title view
        // does not stay in the hierarchy next to the new one.
        removeView(mStartInfo);
        mStartInfo = new TextView(context);
        LinearLayout.LayoutParams startInfo = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStartInfo.setLayoutParams(startInfo);
        mStartInfo.setId(R.id.start_info);
        mStartInfo.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mStartInfo.setTextAppearance(R.style.Gallery_TextAppearance_List_GroupHeader_BabyAlbumTitleForm);
        removeView(mEndInfo);
        // A ViewStub that inflates the end-info layout lazily; EndInfoHelper below wraps it.
        mEndInfo = new ViewStub(context, R.layout.baby_album_time_line_end_info);
        LinearLayout.LayoutParams endInfoLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEndInfo.setLayoutParams(endInfoLayoutParams);
        mEndInfo.setId(R.id.end_info);
        removeView(selectGroupOrNotStub);
        selectGroupOrNotStub = new ViewStub(context, R.layout.time_line_select);
        selectGroupOrNotStub.setId(R.id.select_stub);
        // The inflated view keeps the same id as the stub, so a lookup by select_stub finds the
        // control both before and after inflation.
        selectGroupOrNotStub.setInflatedId(R.id.select_stub);
        LinearLayout.LayoutParams selectGroupOrNotStubLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom|end gravity lines the select control up with the bottom of the text column rather
        // than the title.
        selectGroupOrNotStubLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        selectGroupOrNotStubLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.timeline_time_margin));
        selectGroupOrNotStubLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.timeline_time_margin));
        selectGroupOrNotStub.setLayoutParams(selectGroupOrNotStubLayoutParams);
        // The order of addView calls sets the layout: title above end info, then the column before
        // the select control.
        childInfoLinearLayout.addView(mStartInfo);
        childInfoLinearLayout.addView(mEndInfo);
        rootInfoLinearLayout.addView(childInfoLinearLayout);
        rootInfoLinearLayout.addView(selectGroupOrNotStub);
        // Both stubs already have parents at this point, which a ViewStub needs before it can
        // inflate.
        mEndInfoHelper = new TimeLineGridHeaderItem.EndInfoHelper(mEndInfo);
        mSelectGroupOrNot = new TimeLineGridHeaderItem.SelectGroupHelper(getContext(), selectGroupOrNotStub);
        addView(rootInfoLinearLayout);
        if (!BaseBuildUtil.isLargeScreenIndependentOrientation()) {
            int orientation = getContext().getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void bindData(String groupTitle, String day, String yearmonth, int pos, int groupHeaderCount) {
        // The count drives plural selection below: with 3, the quantity string picks the plural
        // form for 3 and formats 3 into it.
        groupCount = groupHeaderCount;
        // Joins yearmonth and the formatted photo count with the info_divider drawable between
        // them, sized by mFrontTextSize.
        CharSequence text = RichTextUtil.splitLongTextWithDrawableWithoutFormat(getContext(), yearmonth, mFrontTextSize,
                getResources().getQuantityString(R.plurals.share_album_detail_photo_count, groupCount, groupCount), R.drawable.info_divider);
        // Height is forced to wrap content on every bind so the header fits its title and end
        // info; layout params must already exist here.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
        mStartInfo.setText(groupTitle);
        // A null result leaves whatever end text was set before unchanged.
        if (text != null) {
            mEndInfoHelper.setText(text);
        }
        if(mEndInfoHelper!=null){
            // The helper's end-info view is read directly, since the accessibility delegate has to
            // be set on that TextView.
            TextView textView = mEndInfoHelper.mEndInfo;
            if(textView!=null){
                // Present the end info as plain, non-clickable text to accessibility services
                ViewCompat.setAccessibilityDelegate(textView, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        // Super fills in the default node first, and the click actions it may have
                        // added are stripped afterward.
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                        info.setClickable(false);
                        info.setLongClickable(false);
                        // Reporting the class as TextView makes services announce the node as text
                        // rather than as a control.
                        info.setClassName(TextView.class.getName());
                    }
                });
            }
        }
    }

    @Override
    public void setCheckable(boolean shouldShowCheck) {
        // The group select helper created in the constructor handles whether the check control is
        // shown.
        mSelectGroupOrNot.setCheckable(shouldShowCheck);
    }
}
