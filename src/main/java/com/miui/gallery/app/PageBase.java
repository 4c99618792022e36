/*
 * Base class for gallery pages that draw into a GL root pane and hand most lifecycle, menu,
 * back-key and pinch-back work to a ViewController that the subclass supplies. onCreate builds the
 * optional static background and then the controller, so the methods that call mViewController
 * without a check rely on onCreate having run first; only the pinch-back methods test it for null.
 * The anonymous root pane lays out the background and controller, then stores a viewpoint matrix
 * centred on the pane in mMatrix. render applies that matrix to the canvas, and with eye control
 * on it first recomputes the matrix from the controller's eye point. onResume installs the same
 * root pane as the content pane each time the page comes back.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.data.Path;
import com.miui.gallery.settings.GallerySettings;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.PhotoView;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.StaticBackground;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.PerfLog;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public abstract class PageBase extends ActivityState implements
        ViewController.PageProvider, PhotoView.PinchBackTarget {

    /**
     * Null until onCreate assigns it from createViewController.
     */
    protected ViewController mViewController;
    /**
     * Used negated as the viewpoint depth in onLayout, so the eye sits this far in front of the
     * pane centre.
     */
    private static final float mUserDistance = GalleryUtils.meterToPixel(0.3f); // 300mm

    /**
     * Created and added to the root pane only when mNeedBackground is set; otherwise it stays null
     * and onLayout skips it.
     */
    protected StaticBackground mStaticBackground;
    protected GLView mRootPane = new GLView() {
        @Override
        protected void onLayout(
                boolean changed, float left, float top, float right, float bottom) {
            // Children are laid out in the pane's local coordinates, so the background spans from
            // 0,0 to the pane's own width and height.
            if (mNeedBackground) {
                mStaticBackground.layout(0, 0, right - left, bottom - top);
            }
            mViewController.onRootPaneLayout(changed, left, top, right, bottom);

            // The viewpoint is the pane centre: a pane laid out from 0 to 1080 wide and 0 to 1920
            // high gives cx 540 and cy 960.
            float cx = (right - left) / 2f;
            float cy = (bottom - top) / 2f;
            GalleryUtils.setViewPointMatrix(mMatrix, cx, cy, -mUserDistance);

            onLayoutRootView(left, top, right, bottom);
        }

        @Override
        public void render(GLCanvas canvas) {
            // The matrix multiply is bracketed by save and restore, so the transform affects only
            // this pane's subtree.
            canvas.save(4);
            // With eye control on, the layout-time matrix is overwritten each frame: x and y are
            // offset from the centre by the eye point, and its z replaces -mUserDistance.
            if (mViewController.useEyeControl()) {
                GalleryUtils.setViewPointMatrix(mMatrix,
                        (getWidth() / 2f) + mViewController.getEyePoint().x,
                        (getHeight() / 2f) + mViewController.getEyePoint().y,
                        mViewController.getEyePoint().z);
            }
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };

    /**
     * A 4x4 matrix in 16 floats, written by onLayout and render and read by multiplyMatrix.
     */
    private final float mMatrix[] = new float[16];

    /**
     * Tagged with the concrete subclass name, so each page type logs its lifecycle events under
     * its own name.
     */
    private final PerfLog.ILogEntry mPerfLogEntry = PerfLog.createLogEntry("PageBase", getClass().getName());

    /**
     * Hook run at the end of every root pane layout, after the background and controller are laid
     * out; does nothing by default.
     */
    protected void onLayoutRootView(float left, float top, float right, float bottom) {

    }

    protected abstract ViewController createViewController();

    @Override
    public Bundle providerGetData() {
        return getData();
    }

    /**
     * Intentionally does nothing here.
     */
    @Override
    public void providerFinishCurrentState() {
    }

    @Override
    public GalleryActivity providerGetActivity() {
        return mActivity;
    }

    @Override
    public GLView providerGetRootPane() {
        return mRootPane;
    }

    @Override
    public void providerSetViewLayout(SlotView view, boolean isSplitActionBar) {
        setViewLayout(view, isSplitActionBar);
    }

    /**
     * Calls ActivityState's handler directly, not this class's onBackPressed, which forwards to
     * the controller; that lets the controller fall back to default behaviour without looping.
     */
    @Override
    public boolean providerOnBackPressed() {
        return (super.onBackPressed());
    }

    /**
     * Opens the settings screen for the settings item; other items go to the superclass handler,
     * not back to the controller.
     */
    @Override
    public boolean providerOnItemSelected(MenuItem item) {
        Activity activity = mActivity.getAndroidActivity();
        switch (item.getItemId()) {
            case R.id.action_settings: {
                Intent intent = new Intent(activity, GallerySettings.class);
                startActivity(intent);
                return true;
            }
            default:
                return (super.onItemSelected(item));
        }
    }

    @Override
    public void providerOnSelectionModeChange(int mode) {
        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mViewController.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mViewController.onActionModeFinished(mode);
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        mPerfLogEntry.event("onCreate");
        mPerfLogEntry.event("verbose", "onCreate");
        // The picker activity sets these flags; the utils provider decides whether either one
        // calls for a black background.
        boolean getContent = data.getBoolean("get-content", false);
        boolean getAlbum = data.getBoolean("get-album", false);
        boolean useBlackBackground = ApplicationHelper.getUtilsProvider().useBlackBackground(getContent || getAlbum);
        if (mNeedBackground) {
            mStaticBackground = initEmptyStaticBackGround(useBlackBackground);
            mRootPane.addComponent(mStaticBackground);
        }
        // The controller is built after the background is added, and its onCreate receives the
        // same data and restore bundles.
        mViewController = createViewController();
        mViewController.onCreate(data, restoreState);
    }

    @Override
    protected boolean inflatePageView(int pageId, int layoutId) {
        boolean result = super.inflatePageView(pageId, layoutId);
        // After inflation, tells the controller whether the inflated page contains a view with id
        // root.
        checkPortraitView();
        return result;
    }

    @Override
    protected void onPageResume() {
        mPerfLogEntry.event("onPageResume");
        super.onPageResume();
        mViewController.onPageResume();
    }

    @Override
    protected void onPagePause() {
        mPerfLogEntry.event("onPagePause");
        super.onPagePause();
        mViewController.onPagePause();
    }

    @Override
    public void onResume() {
        mPerfLogEntry.event("onResume");
        mPerfLogEntry.event("verbose", "onResume");
        super.onResume();
        // The root pane is set as the content pane on every resume, before the controller's
        // onResume.
        setContentPane(mRootPane);
        mViewController.onResume();
    }

    @Override
    public void onPause() {
        mPerfLogEntry.event("onPause");
        super.onPause();
        mViewController.onPause();
    }

    @Override
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        mViewController.onPauseToTransparent();
    }

    @Override
    protected void onResumeToTransparent() {
        super.onResumeToTransparent();
        mViewController.onResumeToTransparent();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the superclass finishes destroying the state.
        mViewController.onDestroy();
        super.onDestroy();
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        return mViewController.onCreateActionBar(menu);
    }

    @Override
    protected void setTitleBar() {
        // In picker mode the title bar view is hidden if one exists, and nothing is set up when
        // none exists; otherwise the superclass sets up the title bar and then the controller.
        if (mActivity.getTitleBar() != null) {
            if (mViewController.isInPickerMode()) {
                mActivity.getTitleBar().getView().setVisibility(View.GONE);
            } else {
                super.setTitleBar();
                mViewController.setTitleBar();
            }
        } else if (!mViewController.isInPickerMode()) {
            super.setTitleBar();
            mViewController.setTitleBar();
        }
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        mViewController.onStateResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onBackPressed() {
        // The back key goes to the controller; it can reach the default through
        // providerOnBackPressed.
        return mViewController.onBackPressed();
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        return mViewController.onItemSelected(item);
    }

    @Override
    protected boolean shouldRemovePageLayoutRoot() {
        return true;
    }

    @Override
    protected void refreshLayoutRelevantData() {
        super.refreshLayoutRelevantData();
        // The old slot index is saved before reset so that reset does not lose it.
        mViewController.saveOldSlotIndex();
        mViewController.reset();
    }

    @Override
    public View getTitleView() {
        return null;
    }

    /**
     * Override this function for different views to updatePageView visibility if there is no content to
     * show
     */
    @Override
    public void updatePageViewVisibility(boolean isNoContent) {

    }

    @Override
    public void updateTranslateView(boolean inSelectionMode) {

    }

    /**
     * Returns null when the controller is missing or does not implement PinchBackTarget.
     */
    @Override
    public RectF getPinchTargetRect(Path path, int index) {
        return mViewController != null && mViewController instanceof PhotoView.PinchBackTarget
                ? ((PhotoView.PinchBackTarget) mViewController).getPinchTargetRect(path, index) : null;
    }

    @Override
    public void hide(Path path, int index) {
        if (mViewController != null && mViewController instanceof PhotoView.PinchBackTarget) {
            ((PhotoView.PinchBackTarget) mViewController).hide(path, index);
        }
    }

    @Override
    public void cancelHide() {
        if (mViewController != null && mViewController instanceof PhotoView.PinchBackTarget) {
            ((PhotoView.PinchBackTarget) mViewController).cancelHide();
        }
    }

    @Override
    public PageBaseStrategy getStrategy() {
        // Throws ClassCastException if the state's strategy is not a PageBaseStrategy.
        return (PageBaseStrategy) mActivityStateStrategy;
    }

    @Override
    public boolean allowItemAnimationWhenTransparent() {
        return mAllowItemAnimationWhenTransparent;
    }

    private void checkPortraitView() {
        View view = findViewInPage(R.id.root);
        mViewController.setHasPortraitView(view != null);
    }

    /**
     * Extends the state strategy with a gesture handler for slot views.
     */
    public interface PageBaseStrategy extends ActivityStateStrategy {
        public SlotView.GestureHandler getGestureHandler();
    }

}
