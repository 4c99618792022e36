/*
 * Builds a storage-explorer page state that inflates the explorer layout under the action bar and
 * pads it below the title height. It also supplies a GL root pane that draws an optional static
 * background through a perspective view-point matrix. The root pane is created with the object, so
 * onCreate can add the background to it, and onResume installs it as the content pane.
 */
package com.miui.gallery.app;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.miui.gallery.R;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.StaticBackground;
import com.miui.gallery.util.GalleryUtils;

class  StorageExplorerPageBase extends ActivityState {

    private View mPathContainer;
    private View mListContainer;

    private StaticBackground mStaticBackground;

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);

        // mNeedBackground is inherited; onLayout checks it again before touching
        // mStaticBackground.
        if (mNeedBackground) {
            mStaticBackground = initEmptyStaticBackGround(false);
            mRootPane.addComponent(mStaticBackground);
        }

        inflatePageView(R.id.action_bar, R.layout.activity_state_storage_explorer);

        mPathContainer = findViewInPage(R.id.path_container);
        mListContainer = findViewInPage(R.id.list_container);

        final int titleHeightWhole =
                Config.AlbumSetPageConfig.get(getActivity()).getTitleViewHeight(getActivity());
        // Top padding keeps the path and list clear of the title area.
        mPageLayoutRoot.setPadding(0, titleHeightWhole, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setContentPane(mRootPane);
    }

    @Override
    protected void translateByAnimation(Animation anim, boolean isTranslate) {
        // Both containers share one animation so they move together.
        mPathContainer.startAnimation(anim);
        mListContainer.startAnimation(anim);
    }

    private final GLView mRootPane = new GLView() {
        private final float[] mMatrix = new float[16];
        private final float USER_DISTANCE_METER = GalleryUtils.meterToPixel(0.3f);

        @Override
        protected void onLayout(
                boolean changeSize, float left, float top, float right, float bottom) {
            if (mNeedBackground) {
                mStaticBackground.layout(0, 0, right - left, bottom - top);
            }
            // The view point sits at the pane center, 0.3 m in pixels in front of it, and is
            // recomputed on every layout.
            GalleryUtils.setViewPointMatrix(mMatrix,
                    (right - left) / 2f, (bottom - top) / 2f, -USER_DISTANCE_METER);
        }

        @Override
        public void render(GLCanvas canvas) {
            // Children render under the multiplied matrix; restore undoes it for whatever draws
            // next.
            canvas.save(4);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }
    };
}
