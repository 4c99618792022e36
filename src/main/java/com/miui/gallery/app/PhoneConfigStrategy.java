/*
 * Default phone ConfigStrategy: the spec revision hooks change nothing, title heights come from
 * dimension resources, photo details open in a DetailsDialog, and page transitions depend on the
 * state's type, id and resume reason. overridePendingTransition asks getLayoutAnimationDirection
 * for a direction and maps LEFT_IN or RIGHT_IN to matching page-out and page-in animations. For
 * NO_TRANSITION it passes two null animations to the state.
 */
package com.miui.gallery.app;

import android.content.Context;
import android.content.res.Configuration;

import com.miui.gallery.R;
import com.miui.gallery.anim.AnimationUtils;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.cloud.CloudAlbumSetView;
import com.miui.gallery.ui.AlbumSetViewBase;
import com.miui.gallery.ui.DetailsBaseWindow;
import com.miui.gallery.ui.DetailsDialog;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.SlotView;

/**
 * strategy:This class contains the default code
 */

public class PhoneConfigStrategy implements Config.ConfigStrategy {

    @Override
    public void revisedAlbumsetPageSpec(SlotView.Spec spec, SlotView.Spec specLand, boolean isCloudPage) {
        // hook code
    }

    @Override
    public void revisedAlbumsetPageLabelSpec(AlbumSetViewBase.AlbumSetLabelSpecBase labelSpec) {
        //hook code
    }

    @Override
    public void revisedCloudAlbumsetPageLabelSpec(CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec) {
        // for cloud version to replace CloudAlbumSetLabelSpec
    }

    @Override
    public void revisedAlbumPageSpec(SlotView.Spec spec) {
        // hook code
    }

    /**
     * Returns the unit count it was given, leaving the album page layout as computed.
     */
    @Override
    public int revisedAlbumPageUnitCount(SlotView.Spec spec, float majorLength, float minorLength, int oldUnitCount) {
        //hook code
        return oldUnitCount;
    }

    @Override
    public boolean allowParentClipTopPaddingForSlowView() {
        return true;
    }

    @Override
    public int getHomePageTitleViewHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.home_page_title_view_layout_height);
    }

    @Override
    public int getHomePageScrollLimitTop(Context context, int orientation) {
        // Landscape limits the scroll top to the home page title height; any other orientation
        // returns 0.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? getHomePageTitleViewHeight(context) : 0;
    }

    @Override
    public int getAlbumPageTitleViewHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.time_line_page_title_view_layout_height);
    }

    @Override
    public int getAdditionalPaddingForCameraViewTitle() {
        return 0;
    }

    @Override
    public int getAdditionalPaddingForTimelineViewTitle() {
        return 0;
    }

    @Override
    public int getAlbumSetPageTitleViewHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.master_all_page_title_view_layout_height);
    }

    @Override
    public DetailsBaseWindow createPhotoPageDetailWindow(GalleryActivity activity, DetailsHelper.DetailsSource detailsSource) {
        return new DetailsDialog(activity, detailsSource);
    }

    /**
     * Both animations stay null unless the direction is LEFT_IN or RIGHT_IN, and null is passed on
     * as is.
     */
    @Override
    public void overridePendingTransition(ActivityState state) {
        CanvasAnimation animOut = null;
        CanvasAnimation animIn = null;

        TranstionDirection direction = getLayoutAnimationDirection(state);
        if (direction == TranstionDirection.LEFT_IN) {
            animOut = AnimationUtils.pageLeftOut(state.getActivity());
            animIn = AnimationUtils.pageLeftIn(state.getActivity());
        } else if (direction == TranstionDirection.RIGHT_IN) {
            animOut = AnimationUtils.pageRightOut(state.getActivity());
            animIn = AnimationUtils.pageRightIn(state.getActivity());
        }

        state.overridePendingTransition(animIn, animOut);
    }

    @Override
    public TranstionDirection getLayoutAnimationDirection(ActivityState state) {
        // Only PageBase states animate; AlbumPageBase states are excluded as well.
        if (!(state instanceof PageBase)) {
            return TranstionDirection.NO_TRANSITION;
        }

        if (state instanceof AlbumPageBase) {
            return TranstionDirection.NO_TRANSITION;
        }

        int id = state.getId();
        int reason = state.getResumeReason();
        // The photo page slides in from the left only when the resume reason is 1 and the previous
        // state was the album merge or timeline page. In every other photo page case there is no
        // transition.
        if (id == R.id.photopage) {
            int lastId = state.getGalleryActivity().getStateManager().getLastStateId();
            if (reason == 1
                    && (lastId == R.id.albummergepage || lastId == R.id.timelinepage)) {
                return TranstionDirection.LEFT_IN;
            }
        } else if (reason == 0) {
            return TranstionDirection.RIGHT_IN;
        }

        return TranstionDirection.NO_TRANSITION;
    }

    @Override
    public boolean useShadowDrawable() {
        return true;
    }

}
