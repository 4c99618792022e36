/*
 * Builds the gallery home screen on top of HomePageBase. It wires the camera/timeline switch
 * button, the local and cloud album entries and the empty-state view, and slides the top and
 * bottom panels out of view and back. Scroll collectors, page-transition collectors and selection
 * changes all end in translateByAnimation, where 2 slides panels out and 1 slides them in. The
 * camera view's last scroll state and the controller's mIsCameraViewNow flag decide which panels
 * move. A CloudNewFlagView follows the page: created in onCreate, retargeted in
 * reloadLayoutContent, and resumed or paused with the page.
 */
package com.miui.gallery.app;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.miui.gallery.anim.AnimationCollector;
import com.miui.gallery.cloud.CloudPage;
import com.miui.gallery.ui.DeviceGuide;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class HomePage extends HomePageBase {
    /**
     * Bottom menu. Its translationY is 0 while shown and the bottom menu drawable's height once
     * slid out, and the switch button checks for 0.
     */
    private View mBottomPanel;
    private CloudNewFlagView mCloudNewFlagView = new CloudNewFlagView();
    /**
     * Given to the appear collector and to entering transitions, so starting either one slides the
     * panels in.
     */
    private AnimationCollector.Listener mScrollIn = new AnimationCollector.SimpleListener() {
        public void onAnimationStart() {
            HomePage.this.translateByAnimation(1);
        }
    };
    /**
     * Counterpart of mScrollIn for the disappear collector and leaving transitions, sliding the
     * panels out.
     */
    private AnimationCollector.Listener mScrollOut = new AnimationCollector.SimpleListener() {
        public void onAnimationStart() {
            HomePage.this.translateByAnimation(2);
        }
    };
    private AnimationCollector mAnimationAppear = new AnimationCollector();
    private AnimationCollector mAnimationDisappear = new AnimationCollector();
    private View mTopPanel;

    /**
     * Empty listener, so the anonymous listeners in translateByAnimation only need to override
     * onAnimationEnd.
     */
    private class SimpleAnimationListener implements Animation.AnimationListener {
        private SimpleAnimationListener() {
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        Configuration configuration = this.mActivity.getResources().getConfiguration();
        reloadLayoutContent(configuration);
        refreshLayoutRelevantViews();
        initializeScrollAnimation();
        updatePrivacyModeVisibility();
        // create targets the same view that reloadLayoutContent already handed to setView.
        this.mCloudNewFlagView.create(findViewInPage(2131558503));
    }

    /**
     * The camera view gets both collectors so its scrolling drives the panel slides. The timeline
     * view is given the same pair when the user switches to it.
     */
    private void initializeScrollAnimation() {
        this.mAnimationAppear.addListener(this.mScrollIn);
        this.mAnimationDisappear.addListener(this.mScrollOut);
        getCameraView().setScrollAnimation(this.mAnimationAppear, this.mAnimationDisappear);
    }

    protected View getLocalNewFlag() {
        return findViewInPage(2131558516);
    }

    protected void refreshLayoutRelevantViews() {
        findViewInPage(2131558510).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is cleared only after translateByAnimation(2), because that method
                // moves the bottom panel only while mIsCameraViewNow is true. The slide runs only
                // when the bottom panel sits at translation 0, so a panel that is already out is
                // not animated twice.
                if (HomePage.this.getHomeViewController().mIsCameraViewNow) {
                    HomePage.this.getHomeViewController().change2View(true);
                    HomePage.this.getTimelineView().setScrollAnimation(HomePage.this.mAnimationAppear, HomePage.this.mAnimationDisappear);
                    if (!(HomePage.this.mBottomPanel == null || HomePage.this.mBottomPanel.getTranslationY() != 0.0f)) {
                        HomePage.this.translateByAnimation(2);
                    }
                    HomePage.this.getHomeViewController().setIsCameraViewNowFlag(false);
                    ((ImageView) HomePage.this.findViewInPage(2131558511)).setImageResource(2130837786);
                    return;
                }
                // Switching back to the camera view leaves the panels where they are.
                HomePage.this.getHomeViewController().change2View(false);
                ((ImageView) HomePage.this.findViewInPage(2131558511)).setImageResource(2130837787);
                HomePage.this.getHomeViewController().setIsCameraViewNowFlag(true);
            }
        });
        // Sync the switch icon with the current mode, using the same two images as the click
        // handler.
        ImageView switchBtn = (ImageView) findViewInPage(2131558511);
        if (getHomeViewController().mIsCameraViewNow) {
            switchBtn.setImageResource(2130837787);
        } else {
            switchBtn.setImageResource(2130837786);
        }
        this.mItemViewLocalAlbums = findViewInPage(2131558499);
        this.mItemViewCloudAlbums = findViewInPage(2131558502);
        this.mNoImageView = findViewInPage(2131558504);
        this.mBottomPanel = findViewInPage(2131558498);
        if (!getHomeViewController().mIsCameraViewNow) {
            // When the page opens in timeline mode, the panels slide out after 200 ms. The flag is
            // forced true around the call so that translateByAnimation also moves the bottom
            // panel, then set back to false.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HomePage.this.getHomeViewController().setIsCameraViewNowFlag(true);
                    HomePage.this.translateByAnimation(2);
                    HomePage.this.getHomeViewController().setIsCameraViewNowFlag(false);
                }
            }, 200);
        }
        this.mTopPanel = findViewInPage(2131558515);
        this.mTitleView = findViewInPage(2131558507);
        // Starts hidden. Transitions and updateCameraViewVisibility show it again when the camera
        // view is visible.
        this.mTitleView.setVisibility(View.GONE);
        this.mNoImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GalleryUtils.startCameraActivity(HomePage.this.getActivity());
            }
        });
        this.mItemViewLocalAlbums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HomePage.this.mActivity.getXiaomiAnalytics().trackEvent("首页_点击进手机图片");
                HomePage.this.startAlbumSetPage();
            }
        });
        this.mItemViewCloudAlbums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cloud page needs storage. Without it, a cancelable dialog with a single OK
                // button is shown instead. Otherwise the position repository is cleared and the
                // new state gets a copy of this page's data bundle.
                if (GalleryAppImpl.sIsStorageReady()) {
                    PositionRepository.getInstance(HomePage.this.mActivity).clear();
                    HomePage.this.mActivity.getXiaomiAnalytics().trackEvent("首页_点击云相册");
                    HomePage.this.mActivity.getStateManager().startState(CloudPage.class, new Bundle(HomePage.this.getData()));
                    return;
                }
                new AlertDialog.Builder(HomePage.this.mActivity.getAndroidContext()).setCancelable(true).setMessage(HomePage.this.mActivity.getAndroidContext().getString(2131362460)).setPositiveButton(android.R.string.ok, null).create().show();
            }
        });
        this.mCloudNewFlagView.resume();
        DeviceGuide.sGetInstance().refreshGuide();
    }

    /**
     * Returns null unless the page is entering with resume reason 1, or leaving while the state
     * manager is not paused. Entering shows the title when the camera view is VISIBLE (0) and uses
     * the appear duration. Leaving hides the title and uses the disappear duration. No scroll
     * listener is added when the last scroll state is 2, so the transition then moves no panels.
     */
    protected AnimationCollector getLayoutAnimationCollector(View view, Config.ConfigStrategy.TranstionDirection transstionDirection, boolean enterTransition) {
        AnimationCollector simpleAnimationCollector = null;
        if ((!enterTransition || getResumeReason() == 1) && (enterTransition || !this.mActivity.getStateManager().inPause())) {
            simpleAnimationCollector = new AnimationCollector();
            if (enterTransition) {
                if (getCameraView().getVisibility() == 0) {
                    this.mTitleView.setVisibility(View.VISIBLE);
                    this.mTitleView.findViewById(2131558510).setVisibility(ApplicationHelper.isTimeLineFeatureOpen() ? 0 : 8);
                }
                simpleAnimationCollector.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492871));
                if (getLastScrollAnimationState() != 2) {
                    simpleAnimationCollector.addListener(this.mScrollIn);
                }
            } else {
                if (getCameraView().getVisibility() == 0) {
                    this.mTitleView.setVisibility(View.GONE);
                }
                simpleAnimationCollector.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492872));
                if (getLastScrollAnimationState() != 2) {
                    simpleAnimationCollector.addListener(this.mScrollOut);
                }
            }
        }
        return simpleAnimationCollector;
    }

    private int getLastScrollAnimationState() {
        // Falls back to 1 when there is no camera view, so updateCameraViewVisibility then skips
        // its slide-in.
        return getCameraView() != null ? getCameraView().getLastScrollAnimatorState() : 1;
    }

    private void setLastScrollAnimationState(int lastScrollAnimatorState) {
        if (getCameraView() != null) {
            getCameraView().setLastScrollAnimatorState(lastScrollAnimatorState);
        }
    }

    protected void updateCameraViewVisibility(boolean isCameraViewVisible) {
        // Does nothing until the timeline feature is on or the camera data has finished loading.
        // The camera view and title get one visibility and the empty-state view the opposite one.
        if (ApplicationHelper.isTimeLineFeatureOpen() || getHomeViewController().getCameraDataAdapter().isLoadingDataCompleted()) {
            boolean visible;
            View cameraView = findViewInPage(2131558513);
            if (isCameraViewVisible) {
                visible = true;
            } else {
                visible = false;
            }
            cameraView.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.mTitleView.findViewById(2131558510).setVisibility(ApplicationHelper.isTimeLineFeatureOpen() ? View.VISIBLE : View.GONE);
            allViewSetVisibility(visible ? 0 : 1);
            this.mNoImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
            if (isCameraViewVisible) {
                // When the camera view is shown during selection mode, or with a scroll state
                // other than 1, the panels are placed at their slid-out offsets directly, without
                // animation. The bottom panel moves only in camera mode.
                if (getHomeViewController().mSelectionManager.inSelectionMode() || getLastScrollAnimationState() != 1) {
                    if (this.mTopPanel != null) {
                        this.mTopPanel.setTranslationY((float) (-getTopPanelHeight()));
                    }
                    if (this.mBottomPanel != null && getHomeViewController().mIsCameraViewNow) {
                        this.mBottomPanel.setTranslationY((float) getBottomMenuHeight());
                        return;
                    }
                    return;
                }
                return;
            } else if (getLastScrollAnimationState() != 1) {
                translateByAnimation(1);
                setLastScrollAnimationState(1);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Any value other than 1 or 2 does nothing. View animations only draw the motion, so the real
     * state is set separately. The top panel becomes GONE (out) or is reset to translation 0 and
     * made VISIBLE (in). The bottom panel's translationY is set when its animation ends, after
     * clearAnimation. Slide-out uses the top panel's measured height, while slide-in uses
     * getTopPanelHeight.
     */
    private void translateByAnimation(int visibility) {
        TranslateAnimation trans;
        if (2 == visibility) {
            if (this.mTopPanel != null) {
                trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-this.mTopPanel.getHeight()));
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492872));
                this.mTopPanel.startAnimation(trans);
                this.mTopPanel.setVisibility(View.GONE);
            }
            if (!(this.mBottomPanel == null || !getHomeViewController().mIsCameraViewNow)) {
                trans = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) getBottomMenuHeight());
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492872));
                trans.setAnimationListener(new SimpleAnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        HomePage.this.mBottomPanel.clearAnimation();
                        HomePage.this.mBottomPanel.setTranslationY((float) HomePage.this.getBottomMenuHeight());
                    }
                });
                this.mBottomPanel.startAnimation(trans);
            }
            // The empty-state view slides sideways by the screen width, and only while the camera
            // view is not visible.
            if (this.mNoImageView != null && !getHomeViewController().isCameraViewVisible()) {
                trans = new TranslateAnimation(0.0f, (float) (-getScreenWidth()), 0.0f, 0.0f);
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492872));
                this.mNoImageView.startAnimation(trans);
                this.mNoImageView.setVisibility(View.GONE);
            }
        } else if (1 == visibility) {
            if (this.mTopPanel != null) {
                trans = new TranslateAnimation(0.0f, 0.0f, (float) (-getTopPanelHeight()), 0.0f);
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492871));
                this.mTopPanel.setTranslationY(0.0f);
                this.mTopPanel.setVisibility(View.VISIBLE);
                this.mTopPanel.startAnimation(trans);
            }
            if (!(this.mBottomPanel == null || !getHomeViewController().mIsCameraViewNow)) {
                trans = new TranslateAnimation(0.0f, 0.0f, (float) getBottomMenuHeight(), 0.0f);
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492871));
                trans.setAnimationListener(new SimpleAnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        HomePage.this.mBottomPanel.clearAnimation();
                        HomePage.this.mBottomPanel.setTranslationY(0.0f);
                    }
                });
                // Reset before starting because the animation's offsets add to the current
                // translation. If translationY were still 120, the motion from 120 to 0 would be
                // drawn from 240 to 120.
                this.mBottomPanel.setTranslationY(0.0f);
                this.mBottomPanel.startAnimation(trans);
            }
            if (this.mNoImageView != null && !getHomeViewController().isCameraViewVisible()) {
                trans = new TranslateAnimation((float) (-getScreenWidth()), 0.0f, 0.0f, 0.0f);
                trans.setDuration((long) GalleryAppImpl.sGetAndroidContext().getResources().getInteger(2131492871));
                this.mNoImageView.setVisibility(View.VISIBLE);
                this.mNoImageView.startAnimation(trans);
            }
        }
    }

    /**
     * Acts only in camera mode. Entering selection disables the camera view's scroll animator and
     * slides the panels out. Leaving re-enables it and slides them in. With scroll state 2 the
     * animator setting still changes, but no slide runs.
     */
    public void updateTranslateView(boolean isEnterSelection) {
        boolean isScrollEnabled = true;
        if (getHomeViewController().mIsCameraViewNow) {
            int switchNum;
            if (isEnterSelection) {
                switchNum = 2;
            } else {
                switchNum = 1;
            }
            if (isEnterSelection) {
                isScrollEnabled = false;
            }
            if (getCameraView() != null) {
                getCameraView().enableScrollAnimator(isScrollEnabled);
            }
            if (getLastScrollAnimationState() != 2) {
                translateByAnimation(switchNum);
            }
        }
    }

    /**
     * Uses the drawable's intrinsic height, which is available before layout, unlike a measured
     * view height.
     */
    private int getBottomMenuHeight() {
        return GalleryAppImpl.sGetAndroidContext().getResources().getDrawable(2130837865).getIntrinsicHeight();
    }

    private int getTopPanelHeight() {
        return GalleryAppImpl.sGetAndroidContext().getResources().getDrawable(2130837620).getIntrinsicHeight();
    }

    public void onPause() {
        super.onPause();
        this.mCloudNewFlagView.pause();
    }

    public void onResume() {
        super.onResume();
        this.mCloudNewFlagView.resume();
    }

    protected void reloadLayoutContent(Configuration configuration) {
        // After the base class reloads the layout, point the badge at the newly found view so
        // later posted updates reach the current layout.
        super.reloadLayoutContent(configuration);
        View newFlagView = findViewInPage(2131558503);
        this.mCloudNewFlagView.setView(newFlagView);
    }
}
